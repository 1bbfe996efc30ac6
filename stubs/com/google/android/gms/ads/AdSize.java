// Stand-in for the Google Mobile Ads SDK's banner sizes: only the two that MainActivity asks for.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize LEADERBOARD = new AdSize();
    public static final AdSize FULL_BANNER = new AdSize();

    private AdSize() {
    }
}
