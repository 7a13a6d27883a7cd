/*
 * Fixes the network name to "pdd" and forwards the slot, listener, backup, src and cache flag
 * unchanged to NetworkRewardVideoLoader, which does the loading and fallback.
 */
package com.lannevel.union.sdk.loader;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.waterfall.GdtRewardVideoLoader;

/**
 * Loads reward videos from the pdd network.
 */
public final class PddRewardVideoLoader {

    private PddRewardVideoLoader() {
    }

    public static void loadAd(UnionAdSlot adSlot, UnionRewardVideoAd.UnionRewardVideoAdListener listener,
                              GdtRewardVideoLoader backup, String src, boolean needCache) {
        NetworkRewardVideoLoader.loadAd("pdd", adSlot, listener, backup, src, needCache);
    }
}
