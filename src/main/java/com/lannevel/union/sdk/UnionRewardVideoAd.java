/*
 * An immutable record of one reward video ad id from a network, together with the listener that
 * the reward loaders report to.
 */
package com.lannevel.union.sdk;

/**
 * A loaded reward video ad: the platform that served it, its unit id and the network's ad id.
 */
public class UnionRewardVideoAd {
    private final String platform;
    private final String unitId;
    private final String adId;

    public UnionRewardVideoAd(String platform, String unitId, String adId) {
        this.platform = platform;
        this.unitId = unitId;
        this.adId = adId;
    }

    public String getPlatform() {
        return platform;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getAdId() {
        return adId;
    }

    /**
     * onRewardVideoAdLoad runs once per ad id in a reply; onError runs only when there is no
     * backup or the backup's cache is empty.
     */
    public interface UnionRewardVideoAdListener {
        void onRewardVideoAdLoad(UnionRewardVideoAd ad);

        void onError(int code, String message);
    }
}
