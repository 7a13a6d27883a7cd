/*
 * Static maps, all keyed by slot id, shared by every loader and aliased in SlotConstans.
 * ConcurrentHashMap makes each single map call atomic, but not a sequence of calls, and it rejects
 * null slot ids.
 */
package com.lannevel.union.sdk.cache;

import com.lannevel.adx.sdk.entity.AdSetting;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The waterfall's shared state, by slot id: the queues of layers still to load, the count of ads
 * cached so far, and the cached ads themselves.
 */
public final class WaterfallCache {
    /**
     * Each value is a Vector of So layers, one Vector per slot.
     */
    public static final Map<String, Vector<AdSetting.Data.As.Wf.So>> retryQueues = new ConcurrentHashMap<>();
    public static final Map<String, Vector<AdSetting.Data.As.Wf.So>> biddingQueues = new ConcurrentHashMap<>();
    public static final Map<String, Vector<AdSetting.Data.As.Wf.So>> highQueues = new ConcurrentHashMap<>();
    public static final Map<String, Vector<AdSetting.Data.As.Wf.So>> otherAdQueues = new ConcurrentHashMap<>();
    public static final Map<String, Vector<AdSetting.Data.As.Wf.So>> serialQueues = new ConcurrentHashMap<>();

    /**
     * A boxed Integer per slot, so a slot that was never counted reads as null, not 0.
     */
    public static final Map<String, Integer> successCounts = new ConcurrentHashMap<>();

    /** Ads cached for a bidding slot. */
    public static final Map<String, Vector<Object>> primaryCaches = new ConcurrentHashMap<>();
    /** Ads cached for any other slot. */
    public static final Map<String, Vector<Object>> secondaryCaches = new ConcurrentHashMap<>();

    private WaterfallCache() {
    }
}
