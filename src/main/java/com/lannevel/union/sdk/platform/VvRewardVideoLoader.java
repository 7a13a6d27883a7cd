/*
 * Fixes the network to "vv" and forwards full-screen requests to NetworkAdLoader. There is no
 * interstitial overload, so passing an interstitial listener does not compile.
 */
package com.lannevel.union.sdk.platform;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.waterfall.WaterfallLoader;

/**
 * Loads full-screen ads from the vv network.
 */
public final class VvRewardVideoLoader {

    private VvRewardVideoLoader() {
    }

    public static void load(UnionAdSlot adSlot, UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener,
                            WaterfallLoader waterfall, String channelId, boolean preload) {
        NetworkAdLoader.load("vv", adSlot, listener, waterfall, channelId, preload);
    }
}
