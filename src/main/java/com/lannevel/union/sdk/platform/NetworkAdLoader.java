/*
 * Does the work behind the platform loaders. Each non-private overload wraps the caller's listener
 * in a Receiver that builds and delivers that listener's ad type; the private generic load then
 * sends one AdNetwork request and handles the reply the same way for both types. On success, each
 * ad id becomes an ad that may be cached in WaterfallCache, is delivered, and is then followed by
 * waterfall.waitForCache. On failure, the waterfall is told which platform failed, and then either
 * it loads its next layer or the error reaches the listener.
 */
package com.lannevel.union.sdk.platform;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.cache.WaterfallCache;
import com.lannevel.union.sdk.waterfall.WaterfallLoader;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import adnetwork.AdNetwork;

/**
 * Loads interstitial and full-screen ads of adSlot's unit from one network for the named loaders
 * of this package. A filled ad is cached first when preload, then handed to the listener, and
 * then the waterfall waits for the other lanes' caches; a failure goes on to the waterfall's next
 * layer while it has one.
 */
final class NetworkAdLoader {

    private NetworkAdLoader() {
    }

    /**
     * Asks for kind (an interstitial, or a full-screen ad shown as one) and hands it on as an
     * interstitial.
     */
    static void load(String platform, String kind, UnionAdSlot adSlot, final UnionInteractionAd.UnionInteractionAdListener listener,
                     WaterfallLoader waterfall, String channelId, boolean preload) {
        // The kind is passed through, so a caller can ask for KIND_FULLSCREEN and still get
        // UnionInteractionAd objects through onInteractionAdLoad.
        load(platform, kind, adSlot, waterfall, channelId, preload, new Receiver<UnionInteractionAd>() {
            @Override
            UnionInteractionAd newAd(String platform, String unitId, String adId) {
                return new UnionInteractionAd(platform, unitId, adId);
            }

            @Override
            void deliver(UnionInteractionAd ad) {
                listener.onInteractionAdLoad(ad);
            }

            @Override
            void onError(int code, String message) {
                listener.onError(code, message);
            }
        });
    }

    static void load(String platform, UnionAdSlot adSlot, final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener,
                     WaterfallLoader waterfall, String channelId, boolean preload) {
        // The kind is fixed to KIND_FULLSCREEN here, and only this overload builds
        // UnionFullScreenVideoAd.
        load(platform, AdNetwork.KIND_FULLSCREEN, adSlot, waterfall, channelId, preload, new Receiver<UnionFullScreenVideoAd>() {
            @Override
            UnionFullScreenVideoAd newAd(String platform, String unitId, String adId) {
                return new UnionFullScreenVideoAd(platform, unitId, adId);
            }

            @Override
            void deliver(UnionFullScreenVideoAd ad) {
                listener.onFullScreenVideoAdLoad(ad);
            }

            @Override
            void onError(int code, String message) {
                listener.onError(code, message);
            }
        });
    }

    /**
     * Makes the listener's kind of ad from a network's ad id, and hands it or a failure on.
     */
    private abstract static class Receiver<T> {
        /**
         * Called once per ad id, before caching, so the object in the cache and the one delivered
         * are the same instance.
         */
        abstract T newAd(String platform, String unitId, String adId);

        abstract void deliver(T ad);

        abstract void onError(int code, String message);
    }

    private static <T> void load(final String platform, String kind, final UnionAdSlot adSlot, final WaterfallLoader waterfall,
                             final String channelId, final boolean preload, final Receiver<T> receiver) {
        // Read once, so the request, the log line and every built ad share one unit id.
        final String unitId = adSlot.getUnitId();
        AdNetwork.load(platform, kind, unitId, adSlot.getAdCount(), new AdNetwork.Callback() {
            @Override
            public void onLoad(List<String> adIds) {
                // An empty adIds list builds nothing and calls neither deliver nor onError.
                for (String adId : adIds) {
                    T ad = receiver.newAd(platform, unitId, adId);
                    if (preload) {
                        // Bidding slots go to primaryCaches and the others to secondaryCaches,
                        // decided per ad when the reply arrives.
                        Map<String, Vector<Object>> caches = adSlot.isBidding() ? WaterfallCache.primaryCaches : WaterfallCache.secondaryCaches;
                        // putIfAbsent is atomic, so concurrent first caches for one slot end up in
                        // a single Vector.
                        caches.putIfAbsent(adSlot.getSlotId(), new Vector<Object>());
                        caches.get(adSlot.getSlotId()).add(ad);
                    }
                    receiver.deliver(ad);
                    // Runs once per ad, after deliver; preload alone is not enough, since a null
                    // waterfall skips this call.
                    if (preload && waterfall != null) {
                        waterfall.waitForCache();
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                BLogger.e("UAD_LOG", platform + " unitId:" + unitId + " 失败 " + code + " " + message);
                // Told on every failure, before isEmpty decides whether loading goes on.
                if (waterfall != null) {
                    waterfall.onError(platform);
                }
                // channelId goes to loadNext unchanged. The listener's onError runs only when
                // there is no waterfall or it is empty, for example when the last layer fails.
                if (waterfall != null && !waterfall.isEmpty()) {
                    waterfall.loadNext(channelId);
                } else {
                    receiver.onError(code, message);
                }
            }
        });
    }
}
