/*
 * Stand-in for the outside ad networks' SDKs (tt, gdt, ks, ssp and the others), which cannot be had
 * here. It reaches no network: a request for a known unit fills with ad ids made from the request.
 */
package adnetwork;

import java.util.ArrayList;
import java.util.List;

public final class AdNetwork {
    public static final String KIND_REWARD = "reward";
    public static final String KIND_INTERACTION = "interaction";
    public static final String KIND_FULLSCREEN = "fullscreen";

    /** The error a network gives for an unknown placement. */
    public static final int ERROR_NO_UNIT = 40004;

    public interface Callback {
        void onLoad(List<String> adIds);

        void onError(int code, String message);
    }

    private static int served;

    private AdNetwork() {
    }

    /**
     * Asks the platform's network for count ads of the given kind for unitId, and calls back on
     * the calling thread.
     */
    public static void load(String platform, String kind, String unitId, int count, Callback callback) {
        if (unitId == null || unitId.isEmpty()) {
            callback.onError(ERROR_NO_UNIT, platform + ": no " + kind + " unit '" + unitId + "'");
            return;
        }
        List<String> adIds = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            adIds.add(platform + ":" + kind + ":" + unitId + ":" + next());
        }
        callback.onLoad(adIds);
    }

    private static synchronized int next() {
        return ++served;
    }
}
