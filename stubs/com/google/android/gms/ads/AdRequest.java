// Stand-in for Google's ads SDK, which needs Google Play services and Google's ad servers.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
