/*
 * Shows a dialog with two seek bars for the vignette start and end and hands them to
 * OnVignetteSetListener as fractions on OK. The float constructor scales to seek-bar steps and
 * delegates to the int constructor. That constructor inflates the layout, wires the bars and
 * default buttons, and adds OK and Cancel. vignetteStart and vignetteEnd are the only state OK
 * reads; releasing a bar or tapping a default button updates them.
 */
package real.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import imageeffect.ImageUtils;
import vila.android.pro.photo.R;

/**
 * Dialog editing the vignette's start and end distances, stored as hundredths.
 */
public class VignetteDialog extends AlertDialog {
    SeekBar startSeek;
    SeekBar endSeek;
    /**
     * Updated only on bar release or a default tap, so a drag in progress is not reflected here.
     */
    int vignetteStart;
    int vignetteEnd;
    Button startDefault;
    Button endDefault;


    /**
     * Must be non-null before OK is tapped; it is called without a check.
     */
    OnVignetteSetListener callback;
    AlertDialog dialog = this;

    public interface OnVignetteSetListener {
        void apply(float start, float end);
    }


    /**
     * The cast truncates rather than rounds: a start of 0.305 becomes 30 steps, and OK then
     * reports 0.3.
     */
    public VignetteDialog(Context context, float start, float end, VignetteDialog.OnVignetteSetListener callback) {
        this(context, (int) (start * 100), (int) (end * 100), callback);


    }

    /**
     * Fields are set from the arguments before the bars, so OK reports the passed values if no bar
     * is moved. The start and end controls use the layout's brightness and contrast ids.
     */
    public VignetteDialog(Context context, int start, int end, VignetteDialog.OnVignetteSetListener callback) {
        super(context);
        this.callback = callback;
        View content = LayoutInflater.from(context).inflate(
                R.layout.vigette_layout, null);
        startSeek = (SeekBar) content.findViewById(R.id.brightness_seek);
        endSeek = (SeekBar) content.findViewById(R.id.contrast_seek);
        vignetteStart = start;
        vignetteEnd = end;
        startSeek
                .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        vignetteStart = seekBar.getProgress();
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }


                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                    }
                });
        endSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                vignetteEnd = seekBar.getProgress();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }


            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });

        startDefault = (Button) content
                .findViewById(R.id.brightness_default);
        endDefault = (Button) content.findViewById(R.id.contrast_default);
        startDefault.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Both field and bar are written because setProgress from code does not fire
                // onStopTrackingTouch; OK returns the defaults as 0.3 and 0.8.
                vignetteStart = 30;
                startSeek.setProgress(30);
            }
        });
        endDefault.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                vignetteEnd = 80;
                endSeek.setProgress(80);
            }
        });

        // setProgress clamps to the bar's range; the field keeps the passed number until that bar
        // is released.
        startSeek.setProgress(vignetteStart);
        endSeek.setProgress(vignetteEnd);

        setButton(DialogInterface.BUTTON_POSITIVE,
                context.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses, then reports: a start of 45 and an end of 90 steps arrive as
                        // 0.45 and 0.9.
                        VignetteDialog.this.dialog.dismiss();
                        VignetteDialog.this.callback.apply(vignetteStart / 100f,
                                vignetteEnd / 100f);
                    }
                });

        setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel closes without calling the listener.
                        VignetteDialog.this.dialog.dismiss();
                    }
                });

        setView(content);
        setTitle(ImageUtils.colorHtml(
                context.getResources().getColor(R.color.title_color), context
                        .getResources().getString(R.string.vignette_title)));
        // The background helper runs on every show, not once at construction.
        this.setOnShowListener(new OnShowListener() {
            public void onShow(DialogInterface dialog) {
                ImageUtils.setDialogBackground(VignetteDialog.this.dialog);
            }
        });

    }

}
