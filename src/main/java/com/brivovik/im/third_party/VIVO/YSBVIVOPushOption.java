/*
 * Options for the VIVO manager; adds nothing to the shared push options.
 */
package com.brivovik.im.third_party.VIVO;

import com.brivovik.im.third_party.ThirdPartyPushOption;

public interface YSBVIVOPushOption extends ThirdPartyPushOption {
}
