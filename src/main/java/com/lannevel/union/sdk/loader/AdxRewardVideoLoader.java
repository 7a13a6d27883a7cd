/*
 * Passes source through as the network name and always gives an empty src, so a failed load that
 * falls back calls backup.retryLoad with an empty string.
 */
package com.lannevel.union.sdk.loader;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.waterfall.GdtRewardVideoLoader;

/**
 * Loads reward videos from the network that source names: adx, or its test network ctest.
 */
public final class AdxRewardVideoLoader {

    private AdxRewardVideoLoader() {
    }

    public static void loadAd(UnionAdSlot adSlot, String source, UnionRewardVideoAd.UnionRewardVideoAdListener listener,
                              GdtRewardVideoLoader backup, boolean needCache) {
        NetworkRewardVideoLoader.loadAd(source, adSlot, listener, backup, "", needCache);
    }
}
