// Stand-in for the Google Mobile Ads SDK, which is an ad service and is not rebuilt here: it
// starts nothing and calls no server.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
