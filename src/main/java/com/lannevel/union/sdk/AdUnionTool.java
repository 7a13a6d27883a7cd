/*
 * Keeps one shared instance that holds one app id per platform; a later setAppId for the same
 * platform replaces the earlier id.
 */
package com.lannevel.union.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry point of the union SDK; holds each ad network's app id.
 */
public final class AdUnionTool {
    private static final AdUnionTool adTool = new AdUnionTool();

    /**
     * ConcurrentHashMap takes no null keys or values, so a null platform or appId throws
     * NullPointerException in setAppId, and a null platform throws in getAppId.
     */
    private final Map<String, String> appIds = new ConcurrentHashMap<>();

    private AdUnionTool() {
    }

    public static AdUnionTool getAdTool() {
        return adTool;
    }

    public void setAppId(String platform, String appId) {
        appIds.put(platform, appId);
    }

    public String getAppId(String platform) {
        return appIds.get(platform);
    }
}
