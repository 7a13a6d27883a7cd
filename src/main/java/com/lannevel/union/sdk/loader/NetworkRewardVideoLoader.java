/*
 * Sends one AdNetwork reward request for the slot's unit and handles the reply. Each returned ad
 * id becomes a UnionRewardVideoAd that may be stored in WaterfallCache, is then delivered, and is
 * then followed by backup.preloadAd. On error the loader logs, then either hands src to
 * backup.retryLoad or reports the error to the listener.
 */
package com.lannevel.union.sdk.loader;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.cache.WaterfallCache;
import com.lannevel.union.sdk.waterfall.GdtRewardVideoLoader;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import adnetwork.AdNetwork;

/**
 * Loads reward videos of adSlot's unit from one network for the named loaders of this package.
 * A filled ad is cached first when needCache, then handed to the listener, and then the backup
 * preloads the next; a failure goes on to the backup's next layer while it has one.
 */
final class NetworkRewardVideoLoader {

    private NetworkRewardVideoLoader() {
    }

    static void loadAd(final String platform, final UnionAdSlot adSlot, final UnionRewardVideoAd.UnionRewardVideoAdListener listener,
                       final GdtRewardVideoLoader backup, final String src, final boolean needCache) {
        // Read once, so the request, the log line and every ad built later share one unit id even
        // if the slot changes in the meantime.
        final String unitId = adSlot.getUnitId();
        AdNetwork.load(platform, AdNetwork.KIND_REWARD, unitId, adSlot.getAdCount(), new AdNetwork.Callback() {
            @Override
            public void onLoad(List<String> adIds) {
                // An empty list builds no ad and calls neither listener method.
                for (String adId : adIds) {
                    UnionRewardVideoAd ad = new UnionRewardVideoAd(platform, unitId, adId);
                    if (needCache) {
                        // The bidding flag is read when the reply arrives, not when the request
                        // was made.
                        Map<String, Vector<Object>> caches = adSlot.isBidding() ? WaterfallCache.primaryCaches : WaterfallCache.secondaryCaches;
                        // putIfAbsent is atomic, so two replies racing on a new slot share one
                        // Vector and the spare one is dropped.
                        caches.putIfAbsent(adSlot.getSlotId(), new Vector<Object>());
                        // Stored before delivery, so the ad is already cached when the listener
                        // runs.
                        caches.get(adSlot.getSlotId()).add(ad);
                    }
                    listener.onRewardVideoAdLoad(ad);
                    // Runs once per delivered ad: with two ad ids in a reply, preloadAd is called
                    // twice.
                    if (needCache && backup != null) {
                        backup.preloadAd();
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                BLogger.e("UAD_LOG", "激励视频 " + platform + " unitId:" + unitId + " 失败 " + code + " " + message);
                // A null backup, or one whose isCacheEmpty is true, ends the chain, and the
                // listener gets the network's code and message.
                if (backup != null && !backup.isCacheEmpty()) {
                    backup.retryLoad(src);
                } else {
                    listener.onError(code, message);
                }
            }
        });
    }
}
