/*
 * Shows the settings screen: it ties the export colour, file type and size controls to values
 * stored through EffectPrefs, and wires the layout's click handlers for the about, privacy,
 * manual, open-source, share, rating, feedback, fan-page and store actions. onCreate does all view
 * lookup and listener setup, then starts loading a banner and a pop-up ad. The banner is revealed
 * by showBanner once its listener reports a load, and the pop-up reloads itself each time it is
 * closed. When ImageUtils.enabled is true, showing ads is skipped and the remove-ads and
 * remove-logo rows are hidden.
 */
package real;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import imageeffect.EffectPrefs;
import imageeffect.ImageUtils;
import imageeffect.colorpicker.ColorPickerDialog;

import vila.android.pro.photo.R;

public class SettingActivity extends Activity {
    Button allEffectButton;
    Button colorButton;
    TextView folderNameText;
    Button removeAddButton;
    Button removeLogoButton;
    TextView sizeText;
    /**
     * Kept hidden until showBanner reveals it after a successful load.
     */
    private AdView bannerAdView;
    Button sizeButton;
    SeekBar sizeSeekBar;
    /**
     * Null until onCreate builds it; maybeShowPopupAd checks for null before showing.
     */
    public InterstitialAd popupAd;
    /**
     * Reset in onCreate and set true by the banner listener; showBanner requires it.
     */
    private boolean bannerLoaded;
    /**
     * Shared by both loaders; each load builds a fresh request and overwrites this field.
     */
    private AdRequest adRequest;

    /**
     * Both activity and context point at this activity once onCreate runs; the listeners reach
     * them through SettingActivity.this.
     */
    Activity activity;
    Context context;
    /**
     * Gets bottom padding equal to the banner height once the banner is shown.
     */
    LinearLayout container;
    Spinner exportSpinner;
    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail, and EXTRA_EMAIL
     * repeats the recipient for apps that read it; reached through doFeed after its network check.
     */
    private void sendFeedback() {
        String[] to = new String[]{"feedback@app.example"};
        Uri uri = Uri.parse("mailto:feedback@app.example").buildUpon().build();
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        startActivity(Intent.createChooser(intent, "Send feedback"));
    }
    /**
     * Needs popupAd to exist, so it is called in onCreate right after the ad is created and again
     * from onAdClosed, which fetches a new ad after each one is dismissed.
     */
    public void loadPopupAd() {
        this.adRequest = new AdRequest.Builder().build();
        this.popupAd.loadAd(this.adRequest);
    }

    // Shows the pop-up ad with a 25% chance; the stored count is reset whenever it is shown
    public void maybeShowPopupAd() {
        if (!ImageUtils.enabled) {
            // The stored counter goes up by one on each call while ImageUtils.enabled is false.
            // For example, stored 3 and r = 0.6 saves 4, while r = 0.2 with popupAd present shows
            // the ad and saves 0.
            int count = EffectPrefs.getCount(this.context) + 1;
            double r = Math.random();
            Log.d("SETTING", "ad " + r);
            // Math.random returns values in [0, 1), so r <= 0.25 holds about one call in four;
            // with popupAd null the counter just keeps growing.
            if (r <= 0.25d && this.popupAd != null) {
                this.popupAd.show();
                count = 0;
            }
            EffectPrefs.saveCount(this.context, count);
        }
    }

    /**
     * Opens a dialog offering the pro version; "Go to store" opens the store page for a fixed
     * package id through the market: scheme in a new task. Back still cancels it because
     * setCancelable is true, but taps outside do not.
     */
    public void buyProVersion(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(ImageUtils.colorHtml(this.context.getResources().getColor(R.color.title_color), this.context.getResources().getString(R.string.buy_dialog_title)));
        // Each "@@" in the resource text becomes two line breaks before the HTML is parsed, giving
        // paragraph gaps; the pattern has no regex metacharacters, so it matches literally.
        builder.setMessage(Html.fromHtml(this.context.getResources().getString(R.string.buy_dialog_body).replaceAll("@@", "<br><br>")));
        builder.setCancelable(true);
        builder.setPositiveButton("Go to store", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("market://details?id=vila.android.pro.photo"));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SettingActivity.this.startActivity(browserIntent);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // Declared final so the show listener can reach it; the background is applied in onShow,
        // after the dialog is shown.
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                ImageUtils.setDialogBackground(dialog);
            }
        });
        dialog.show();
    }

    /**
     * Called from the banner's onAdLoaded, and needs all three conditions.
     */
    public void showBanner() {
        if (!ImageUtils.enabled && this.bannerAdView != null && this.bannerLoaded) {
            this.bannerAdView.setVisibility(View.VISIBLE);
            // Wait for the banner to be laid out so its height is known
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Reads the banner's height after the 100 ms delay; if this ran before layout,
                    // the height and so the padding would be 0.
                    SettingActivity.this.container.setPadding(0, 0, 0, SettingActivity.this.bannerAdView.getHeight());
                }
            }, 100);
        }
    }

    /**
     * Called once from onCreate after the banner listener is attached, so the load result reaches
     * that listener.
     */
    public void loadBannerAd() {
        this.adRequest = new AdRequest.Builder().build();
        this.bannerAdView.loadAd(this.adRequest);
    }

    /**
     * openFanPage repeats the network check, so the toast can come from either method.
     */
    public void doFanPage(View view) {
        if (isNetworkAvailable()) {
            openFanPage();
        } else {
            Toast.makeText(this.context, this.context.getResources().getString(R.string.connection_err), Toast.LENGTH_SHORT).show();
        }
    }

    public void doFeed(View view) {
        if (isNetworkAvailable()) {
            sendFeedback();
        } else {
            Toast.makeText(this.context, this.context.getResources().getString(R.string.connection_err), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The target URL comes from a string resource.
     */
    public void doMore(View view) {
        if (isNetworkAvailable()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.context.getResources().getString(R.string.more_apps_link))));
        } else {
            Toast.makeText(this.context, this.context.getResources().getString(R.string.connection_err), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike the other link actions, it does not check the network. The shared text is a store
     * link built from the running package name, and any exception from building or starting the
     * chooser is logged under the SETTING tag and dropped.
     */
    public void doShare(View view) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            startActivity(Intent.createChooser(sendIntent, "Share via"));
        } catch (Exception e) {
            Log.d("SETTING", e.toString());
        }
    }

    /**
     * Opens the store page for the running package name, not the fixed id used in buyProVersion.
     * The launch is posted 100 ms later on the clicked view.
     */
    public void doVote(View view) {
        if (isNetworkAvailable()) {

            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent goToMarketVote = new Intent(Intent.ACTION_VIEW);
                    goToMarketVote.setData(Uri.parse("market://details?id=" + SettingActivity.this.getApplicationContext().getPackageName()));
                    goToMarketVote.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goToMarketVote);
                }
            }, 100);
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.connection_err), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opened by the size button; it has only an OK button.
     */
    public void showAutoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(ImageUtils.colorHtml(this.context.getResources().getColor(R.color.title_color), this.context.getResources().getString(R.string.auto_dialog_title)));
        builder.setMessage(Html.fromHtml(this.context.getResources().getString(R.string.auto_dialog_body).replaceAll("@@", "<br><br>")));
        builder.setCancelable(true);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                ImageUtils.setDialogBackground(dialog);
            }
        });
        dialog.show();
    }

    /**
     * Public and does its own network check, so direct callers get the same connection toast.
     */
    public void openFanPage() {
        if (isNetworkAvailable()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.context.getResources().getString(R.string.fan_page_url))));
        } else {
            Toast.makeText(this.context, this.context.getResources().getString(R.string.connection_err), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, and a network that is
     * still connecting counts as available.
     */
    public boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public void onBackPressed() {
        // Runs the ad roll before the default back handling, so leaving the screen also advances
        // the counter.
        maybeShowPopupAd();
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Stays true only when the stored type equals PNG ignoring case.
        boolean isPng = true;
        this.bannerLoaded = false;
        super.onCreate(savedInstanceState);
        this.activity = this;
        this.context = this;
        // FEATURE_NO_TITLE must be requested before setContentView below, or the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_FULLSCREEN is passed as both value and mask so only that flag changes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.setting_activity);
        this.colorButton = (Button) findViewById(R.id.setting_bt_color);
        // From Lollipop on, the colour tints the button's existing background with SRC_ATOP and
        // keeps its shape; older versions replace the background with a solid colour. Any
        // exception, such as a null background drawable, falls back to the solid colour.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.colorButton.getBackground().setColorFilter(EffectPrefs.getColor(this.context), PorterDuff.Mode.SRC_ATOP);
            } else {
                this.colorButton.setBackgroundColor(EffectPrefs.getColor(this.context));
            }
        } catch (Exception e) {
            this.colorButton.setBackgroundColor(EffectPrefs.getColor(this.context));
        }
        this.colorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The picker opens on the stored colour. The chosen colour is saved first, and the
                // button is then re-tinted from the value read back from prefs.
                new ColorPickerDialog(SettingActivity.this.context, EffectPrefs.getColor(SettingActivity.this.context), new ColorPickerDialog.OnColorSelectedListener() {
                    public void onColorSelected(int color) {
                        EffectPrefs.saveColor(SettingActivity.this.context, color);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                SettingActivity.this.colorButton.getBackground().setColorFilter(EffectPrefs.getColor(SettingActivity.this.context), PorterDuff.Mode.SRC_ATOP);
                            } else {
                                SettingActivity.this.colorButton.setBackgroundColor(EffectPrefs.getColor(SettingActivity.this.context));
                            }
                        } catch (Exception e) {
                            SettingActivity.this.colorButton.setBackgroundColor(EffectPrefs.getColor(SettingActivity.this.context));
                        }
                    }
                }).show();
            }
        });
        this.exportSpinner = (Spinner) findViewById(R.id.setting_file_export_spinner);
        String type = EffectPrefs.getType(this.context);
        Log.d("SETTING", "type " + type);
        // The stored type is shown as the spinner prompt.
        this.exportSpinner.setPrompt(type);
        if (!type.equalsIgnoreCase("PNG")) {
            isPng = false;
        }
        // Index 0 means PNG and 1 means anything else, so the spinner's entries must list PNG
        // first.
        this.exportSpinner.setSelection(isPng ? 0 : 1);
        try {
            this.exportSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                 public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    ((TextView) parent.getChildAt(0)).setTextColor(SettingActivity.this.context.getResources().getColor(R.color.text_color));
                    Log.d("SETTING", "select " + pos + " " + ((TextView) parent.getChildAt(0)).getText().toString());
                    // Saves the label text of the spinner's first child view, such as PNG, rather
                    // than using pos; onCreate later compares that text case-insensitively.
                    EffectPrefs.saveType(SettingActivity.this.context, ((TextView) parent.getChildAt(0)).getText().toString());
                 }

                 public void onNothingSelected(AdapterView<?> arg0) {
                 }
            });
        } catch (Exception exception) {
        }
        this.sizeButton = (Button) findViewById(R.id.setting_bt_size);
        this.sizeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The size button opens an explanatory dialog and does not change the size.
                SettingActivity.this.showAutoDialog();
            }
        });
        this.folderNameText = (TextView) findViewById(R.id.setting_folder_name);
        this.folderNameText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The folder name is fixed; a tap only shows a toast.
                Toast.makeText(SettingActivity.this.context, SettingActivity.this.context.getResources().getText(R.string.toast_can_not_change), Toast.LENGTH_SHORT).show();
            }
        });
        this.sizeSeekBar = (SeekBar) findViewById(R.id.setting_seek_size);
        this.sizeText = (TextView) findViewById(R.id.setting_size_text);
        int size = EffectPrefs.getSize(this.context);
        // A stored size of 512 shows "512x512". SeekBar clamps the progress to its max, so a
        // stored size above the max shows in the label but not on the bar.
        this.sizeText.setText(size + "x" + size);
        this.sizeSeekBar.setProgress(size);
        this.sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A progress of 0 shows a toast and moves the bar back to 1. That setProgress call
                // triggers this listener again with 1, which then updates the label.
                if (progress > 0) {
                    SettingActivity.this.sizeText.setText(SettingActivity.this.sizeSeekBar.getProgress() + "x" + SettingActivity.this.sizeSeekBar.getProgress());
                    return;
                }
                // A size of zero is not allowed
                Toast.makeText(SettingActivity.this.context, SettingActivity.this.context.getResources().getText(R.string.toast_do_not_change_too_small), Toast.LENGTH_SHORT).show();
                SettingActivity.this.sizeSeekBar.setProgress(1);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved only when a drag ends, so intermediate values are not persisted, and the
                // snap to 1 is not saved until a touch ends.
                EffectPrefs.saveSize(SettingActivity.this.context, SettingActivity.this.sizeSeekBar.getProgress());
            }
        });
        this.removeAddButton = (Button) findViewById(R.id.setting_bt_remove_add);
        this.removeLogoButton = (Button) findViewById(R.id.setting_bt_remove_logo);
        // The remove-ads and remove-logo rows are hidden when ImageUtils.enabled is true (8 is
        // View.GONE, 0 is View.VISIBLE). Each button's parent must be a LinearLayout for these
        // casts.
        this.allEffectButton = (Button) findViewById(R.id.setting_bt_all_effect);
        ((LinearLayout) this.removeAddButton.getParent()).setVisibility(ImageUtils.enabled? 8 : 0);
        ((LinearLayout) this.removeLogoButton.getParent()).setVisibility(ImageUtils.enabled? 8 : 0);
        LinearLayout linearLayout = (LinearLayout) this.allEffectButton.getParent();
        if (ImageUtils.enabled){
        }
        // The all-effects row is hidden whatever ImageUtils.enabled is.
        linearLayout.setVisibility(View.GONE);
        this.container = (LinearLayout) findViewById(R.id.setting_container);
        this.bannerAdView = (AdView) findViewById(R.id.banner_AdView_setting);
        // A successful load sets bannerLoaded and calls showBanner. A failed load leaves the flag
        // false, so the banner stays hidden.
        this.bannerAdView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                SettingActivity.this.bannerLoaded = true;
                SettingActivity.this.showBanner();
            }

            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
        loadBannerAd();
        this.popupAd = new InterstitialAd(this.context);
        // The ad unit id comes from a string resource and has to be set before loadPopupAd runs.
        this.popupAd.setAdUnitId(this.context.getResources().getString(R.string.pop_up_ad_unit_id));
        this.popupAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                System.out.print("popup ad is loaded");
            }

            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            public void onAdOpened() {
                super.onAdOpened();
            }

            public void onAdClosed() {
                // Closing the pop-up starts loading the next one, so a later roll has an ad to
                // show.
                SettingActivity.this.loadPopupAd();
            }

            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
        loadPopupAd();
        // Opening the screen also advances the counter and may show the pop-up.
        maybeShowPopupAd();
    }

    /**
     * Uses the pro body text when ImageUtils.enabled is true; otherwise the dialog matches the
     * privacy one.
     */
    public void openAbout(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(ImageUtils.colorHtml(this.context.getResources().getColor(R.color.title_color), this.context.getResources().getString(R.string.about_title)));
        if (ImageUtils.enabled) {
            builder.setMessage(Html.fromHtml(this.context.getResources().getString(R.string.about_body_pro).replaceAll("@@", "<br><br>")));
        } else {
            builder.setMessage(Html.fromHtml(this.context.getResources().getString(R.string.about_body).replaceAll("@@", "<br><br>")));
        }
        builder.setCancelable(true);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                ImageUtils.setDialogBackground(dialog);
            }
        });
        dialog.show();
    }

    public void openManual(View view) {
        startActivity(new Intent(this, ManualActivity.class));
    }

    public void openOpenSource(View view) {
        startActivity(new Intent(this.context, OpensourceAcitivty.class));
    }

    /**
     * Uses the same dialog pattern as openAbout: coloured title, paragraph gaps for "@@", and the
     * background set on show.
     */
    public void openPrivacy(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(ImageUtils.colorHtml(this.context.getResources().getColor(R.color.title_color), this.context.getResources().getString(R.string.privacy_title)));
        builder.setMessage(Html.fromHtml(this.context.getResources().getString(R.string.privacy_body).replaceAll("@@", "<br><br>")));
        builder.setCancelable(true);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                ImageUtils.setDialogBackground(dialog);
            }
        });
        dialog.show();
    }

}
