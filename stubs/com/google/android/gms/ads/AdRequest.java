// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads, not served outside
// Google's own repository): an empty request made by its Builder.
// No ad ever loads from it.
package com.google.android.gms.ads;

public final class AdRequest {

    /** The failure code reported for every load: no ad to fill the request. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
