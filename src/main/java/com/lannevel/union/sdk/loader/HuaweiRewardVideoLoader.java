/*
 * Fixes the network name to "hw" and forwards the slot, listener, backup, src and cache flag
 * unchanged to NetworkRewardVideoLoader, which does the loading, caching and fallback.
 */
package com.lannevel.union.sdk.loader;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.waterfall.GdtRewardVideoLoader;

/**
 * Loads reward videos from the hw network.
 */
public final class HuaweiRewardVideoLoader {

    private HuaweiRewardVideoLoader() {
    }

    public static void loadAd(UnionAdSlot adSlot, UnionRewardVideoAd.UnionRewardVideoAdListener listener,
                              GdtRewardVideoLoader backup, String src, boolean needCache) {
        NetworkRewardVideoLoader.loadAd("hw", adSlot, listener, backup, src, needCache);
    }
}
