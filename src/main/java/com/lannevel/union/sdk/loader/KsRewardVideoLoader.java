/*
 * Fixes the network name to "ks" and forwards the slot, listener, backup, src and cache flag
 * unchanged to NetworkRewardVideoLoader, which does the loading and fallback.
 */
package com.lannevel.union.sdk.loader;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.waterfall.GdtRewardVideoLoader;

/**
 * Loads reward videos from the ks network.
 */
public final class KsRewardVideoLoader {

    private KsRewardVideoLoader() {
    }

    public static void loadAd(UnionAdSlot adSlot, UnionRewardVideoAd.UnionRewardVideoAdListener listener,
                              GdtRewardVideoLoader backup, String src, boolean needCache) {
        NetworkRewardVideoLoader.loadAd("ks", adSlot, listener, backup, src, needCache);
    }
}
