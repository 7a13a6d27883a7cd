/*
 * Gives WaterfallCache's maps a second set of names. Each field points to the same map object, not
 * to a copy, so a write through either name shows through both. Only three of the five queue maps
 * have an alias here.
 */
package com.lannevel.union.sdk.constant;

import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.cache.WaterfallCache;

import java.util.Map;
import java.util.Vector;

/**
 * WaterfallCache's maps under the full-screen loader's names: each field is the same map.
 */
public final class SlotConstans {
    public static final Map<String, Vector<AdSetting.Data.As.Wf.So>> adInfoMap = WaterfallCache.serialQueues;
    public static final Map<String, Vector<AdSetting.Data.As.Wf.So>> adInfoMapRetry = WaterfallCache.retryQueues;
    public static final Map<String, Vector<AdSetting.Data.As.Wf.So>> adInfoMapBidding = WaterfallCache.biddingQueues;
    public static final Map<String, Integer> successCountMap = WaterfallCache.successCounts;
    public static final Map<String, Vector<Object>> biddingSuccessMap = WaterfallCache.primaryCaches;
    public static final Map<String, Vector<Object>> adInfoMapChecked = WaterfallCache.secondaryCaches;

    private SlotConstans() {
    }
}
