/*
 * Declares the reward-video waterfall's callbacks: loading by source or by an explicit unit id,
 * taking the succeeded ids with their ad, checking the cache, preloading and retrying.
 */
package com.lannevel.union.sdk.waterfall;

import com.lannevel.union.sdk.UnionRewardVideoAd;

import java.util.List;

/**
 * A reward-video waterfall, as the network loaders of the loader package call it back.
 */
public interface GdtRewardVideoLoader {
    void loadAd(String src);

    void loadAdWithUnit(String source, String unitId);

    void onCacheReady(List<String> successIds, UnionRewardVideoAd unionRewardVideoAd);

    boolean isCacheEmpty();

    void preloadAd();

    void retryLoad(String src);
}
