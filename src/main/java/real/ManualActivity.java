/*
 * Shows a screen with a banner ad and an interstitial ad, and opens a video for the tapped item.
 * onCreate loads the banner, and the banner's listener sets adLoaded and calls showBanner, which
 * displays the banner and pads the content container by its height. onCreate then loads the
 * interstitial, which reloads after each close, and calls handleAdCounter once. Ads are shown only
 * while ImageUtils.enabled is false, and openVideo needs a network connection.
 */
package real;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import imageeffect.EffectPrefs;
import imageeffect.ImageUtils;

import vila.android.pro.photo.R;

public class ManualActivity extends Activity {

    /**
     * Set by the banner listener once an ad arrives; until then showBanner does nothing.
     */
    private boolean adLoaded = false;
    public InterstitialAd popupAd;
    private AdView bannerAd;
    private AdRequest adRequest;
    LinearLayout container;
    Context context;
    Activity activity;

    /**
     * Each call builds a new AdRequest and starts a fresh interstitial load; it runs from onCreate
     * and after every close.
     */
    public void loadPopupAd() {
        adRequest = new AdRequest.Builder().build();
        popupAd.loadAd(adRequest);
    }

    /**
     * Runs only when ImageUtils.enabled is false. The stored count goes up by one on every call.
     * With a 25% chance, and only if popupAd exists, popupAd.show() is called and the count resets to
     * 0.
     */
    public void handleAdCounter() {
        if (!ImageUtils.enabled) {
            int count = EffectPrefs.getCount(context);
            count=(count+1);
            double p = Math.random();
            Log.d("MARLO", "ad " + p);
            if (p <= 0.25) {
                if (popupAd != null) {
                    popupAd.show();
                    count = 0;
                }
            }
            // The count is saved whether or not the ad was shown, so it holds the number of calls
            // since show() last ran.
            EffectPrefs.saveCount(context, count);
        }

    }

    public void showBanner() {
        if (!ImageUtils.enabled) {
            //ensure that ad is ready and loaded before showing
            if (bannerAd != null && adLoaded) {
                bannerAd.setVisibility(View.VISIBLE);
                // The 100 ms delay lets a layout pass run after the banner becomes visible, so
                // getHeight() reports its laid-out height.
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //set padding equal to banner height
                        container.setPadding(0, 0, 0,
                                bannerAd.getHeight());
                    }
                }, 100);
            }
        }
    }

    public void loadBannerAd() {
        // bannerAd.loadAd is asynchronous, and the banner becomes visible only when the listener's
        // onAdLoaded calls showBanner.
        adRequest = new AdRequest.Builder().build();
        // Start loading the ad.
        bannerAd.loadAd(adRequest);



    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable; a connection that is still being set up counts as available.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.manual_layout);
        container = (LinearLayout)findViewById(R.id.manual_container);
        bannerAd = (AdView)findViewById(R.id.banner_AdView_manual);
        // The listener is attached before loadBannerAd runs, so the load's result reaches it.
        bannerAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLoaded = true;
                showBanner();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

            }

        });
        loadBannerAd();
        popupAd = new InterstitialAd(context);
        popupAd.setAdUnitId(context.getResources().getString(R.string.pop_up_ad_unit_id));
        popupAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                System.out.print("popup ad is loaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                // An interstitial can be shown once per load, so closing it starts the next load.
                loadPopupAd(); //load the ad again
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
        loadPopupAd();
        // The counter moves once each time this activity is created.
        handleAdCounter();

    }

    public void openVideo(View view){
        if (isNetworkAvailable()) {
            // The tapped view's tag must be a String, and tags other than "hsv", "blur" and "gray"
            // open nothing.
            String tag=(String)view.getTag();

            if(tag.equals("hsv"))
            {
                // ACTION_VIEW with a web address lets the system pick an app that can show the
                // video page.
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://www.youtube.com/watch?v=u1d7pE7gcxM&feature=youtu.be"));

                startActivity(intent);
            }
            else
            if (tag.equals("blur"))
            {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://www.youtube.com/watch?v=WacW3TetQsU"));

                startActivity(intent);
            }
            else if(tag.equals("gray"))
            {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://www.youtube.com/watch?v=IZ1XvHaFzu4&feature=youtu.be"));

                startActivity(intent);
            }

        } else {
            // Without a connection no Intent is sent and only a toast is shown.
            Toast.makeText(
                    context,
                    context.getResources().getString(R.string.connection_err),
                    Toast.LENGTH_SHORT).show();
        }
    }

}
