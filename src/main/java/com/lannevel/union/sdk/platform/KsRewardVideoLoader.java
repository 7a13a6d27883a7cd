/*
 * Fixes the network to "ks" and forwards to NetworkAdLoader. The interstitial overload asks for
 * KIND_INTERACTION, and the full-screen overload goes through the NetworkAdLoader overload that
 * fixes KIND_FULLSCREEN. Java picks between the two overloads by the type of listener the caller
 * passes.
 */
package com.lannevel.union.sdk.platform;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.waterfall.WaterfallLoader;

import adnetwork.AdNetwork;

/**
 * Loads interstitial and full-screen ads from the ks network.
 */
public final class KsRewardVideoLoader {

    private KsRewardVideoLoader() {
    }

    public static void load(UnionAdSlot adSlot, UnionInteractionAd.UnionInteractionAdListener listener,
                            WaterfallLoader waterfall, String channelId, boolean preload) {
        // waterfall may be null; a failure then goes straight to listener.onError.
        NetworkAdLoader.load("ks", AdNetwork.KIND_INTERACTION, adSlot, listener, waterfall, channelId, preload);
    }

    public static void load(UnionAdSlot adSlot, UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener,
                            WaterfallLoader waterfall, String channelId, boolean preload) {
        NetworkAdLoader.load("ks", adSlot, listener, waterfall, channelId, preload);
    }
}
