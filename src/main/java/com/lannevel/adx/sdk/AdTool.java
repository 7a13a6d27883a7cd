/*
 * Builds a single AdTool, and with it a single AdxManager, when the class loads; every getAdTool
 * call returns that same instance and its manager.
 */
package com.lannevel.adx.sdk;

/**
 * Entry point of the adx SDK; holds its single AdxManager.
 */
public final class AdTool {
    private static final AdTool adTool = new AdTool();

    private final AdxManager adxManager = new AdxManager();

    private AdTool() {
    }

    public static AdTool getAdTool() {
        return adTool;
    }

    public AdxManager getAdxManager() {
        return adxManager;
    }
}
