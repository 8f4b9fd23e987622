// Stand-in for the Xiaomi MiPush SDK's PushConfiguration: the defaults, nothing to set.
package com.xiaomi.mipush.sdk;

public class PushConfiguration {
}
