/*
 * Declares the interstitial or full-screen waterfall's callbacks: loading the next layer or a
 * fallback unit, taking cached ads with their platforms, an emptiness check, waiting for cache,
 * and errors by platform.
 */
package com.lannevel.union.sdk.waterfall;

import com.lannevel.union.sdk.UnionRewardVideoAd;

import java.util.List;

/**
 * An interstitial or full-screen waterfall, as the network loaders of the platform package call it
 * back.
 */
public interface WaterfallLoader {
    void loadNext(String channelId);

    void loadFallback(String platform, String slotId);

    void onCached(List<String> platforms, UnionRewardVideoAd ad);

    boolean isEmpty();

    void waitForCache();

    void onError(String platform);
}
