// Stand-in for Google Mobile Ads' InterstitialAd (a full-screen ad made for a Context). No ad ever
// loads: loadAd reports the failure to its listener, and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /** No ad is ever requested, so the unit id is not kept. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Fails at once here; the library fetches an ad asynchronously.
     */
    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    /** Shows the ad; nothing is ever loaded, so there is nothing to show. */
    public void show() {
    }
}
