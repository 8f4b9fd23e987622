/*
 * Holds one key per tracker channel in a map created on first add. addTrackerKey returns this so
 * calls can chain, and getKey returns an empty string for unknown channels.
 */
package cn.pelrino.sme.ysbanalytics.base;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Tracker初始信息model
 *
 */
public class  BaseYsbTrackerOption {
    private Map<String, String> keys;

    public Map<String, String> getKeys() {
        return keys;
    }

    public BaseYsbTrackerOption addTrackerKey(String channel, String key) {
        if (keys == null) {
            keys = new HashMap<>();
        }
        // Adding the same channel twice replaces the earlier key.
        keys.put(channel, key);
        return this;
    }

    public String getKey(String channelName) {
        if (keys == null || keys.get(channelName) == null) {
            return "";
        }
        return keys.get(channelName);
    }
}
