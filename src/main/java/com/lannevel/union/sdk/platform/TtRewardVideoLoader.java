/*
 * Fixes the network to "tt" and offers three entry points into NetworkAdLoader: an interstitial
 * request, a full-screen request handed on as an interstitial, and a full-screen request handed on
 * as a full-screen ad. The listener type picks between the two overloads named load, and
 * loadForSlotType1 must be called by name. Caching, fallback and error handling are the same for
 * all three.
 */
package com.lannevel.union.sdk.platform;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.waterfall.WaterfallLoader;

import adnetwork.AdNetwork;

/**
 * Loads interstitial and full-screen ads from the tt network.
 */
public final class TtRewardVideoLoader {

    private TtRewardVideoLoader() {
    }

    public static void load(UnionAdSlot adSlot, UnionInteractionAd.UnionInteractionAdListener listener,
                            WaterfallLoader waterfall, String channelId, boolean preload) {
        // Asks for KIND_INTERACTION; a null waterfall sends a failure straight to
        // listener.onError.
        NetworkAdLoader.load("tt", AdNetwork.KIND_INTERACTION, adSlot, listener, waterfall, channelId, preload);
    }

    /**
     * Slot type 1: asks the network for a full-screen ad and hands it on as an interstitial.
     */
    public static void loadForSlotType1(UnionAdSlot adSlot, UnionInteractionAd.UnionInteractionAdListener listener,
                                        WaterfallLoader waterfall, String channelId, boolean preload) {
        // Only the kind differs from the first load: the network is asked for a full-screen ad,
        // but the result is built as a UnionInteractionAd and sent to onInteractionAdLoad.
        NetworkAdLoader.load("tt", AdNetwork.KIND_FULLSCREEN, adSlot, listener, waterfall, channelId, preload);
    }

    public static void load(UnionAdSlot adSlot, UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener,
                            WaterfallLoader waterfall, String channelId, boolean preload) {
        // Uses the NetworkAdLoader overload that fixes KIND_FULLSCREEN and builds
        // UnionFullScreenVideoAd.
        NetworkAdLoader.load("tt", adSlot, listener, waterfall, channelId, preload);
    }
}
