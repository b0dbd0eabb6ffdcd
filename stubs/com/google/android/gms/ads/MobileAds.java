// Stand-in for Google's ads SDK, which needs Google Play services and Google's ad servers.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Does nothing; the SDK initializes itself here.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
