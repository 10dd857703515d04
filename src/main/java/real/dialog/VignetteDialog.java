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
 * Dialog editing two vignette values stored as hundredths. The fields named brightness and
 * contrast carry the listener's r and g.
 */
public class VignetteDialog extends AlertDialog {
    SeekBar brightnessSeek;
    SeekBar contrastSeek;
    int brightness;
    int contrast;
    Button brightnessDefault;
    Button contrastDefault;


    OnVignetteSetListener callback;
    AlertDialog dialog = this;

    public interface OnVignetteSetListener {
        void apply(float r, float g);
    }


    public VignetteDialog(Context context, float r, float g, VignetteDialog.OnVignetteSetListener callback) {
        // The cast truncates: 0.305 becomes 30 and comes back from OK as 0.3.
        this(context, (int) (r * 100), (int) (g * 100), callback);


    }

    public VignetteDialog(Context context, int r, int g, VignetteDialog.OnVignetteSetListener callback) {
        super(context);
        this.callback = callback;
        View content = LayoutInflater.from(context).inflate(
                R.layout.vigette_layout, null);
        brightnessSeek = (SeekBar) content.findViewById(R.id.brightness_seek);
        contrastSeek = (SeekBar) content.findViewById(R.id.contrast_seek);
        brightness = r;
        contrast = g;
        // Each field changes only when its bar is released; the progress seen while dragging is
        // ignored.
        brightnessSeek
                .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        brightness = seekBar.getProgress();
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }


                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                    }
                });
        contrastSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                contrast = seekBar.getProgress();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }


            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });

        brightnessDefault = (Button) content
                .findViewById(R.id.brightness_default);
        contrastDefault = (Button) content.findViewById(R.id.contrast_default);
        // The defaults 30 and 80 reach the callback as 0.3 and 0.8. Both the field and the bar are
        // set, because setProgress does not fire onStopTrackingTouch.
        brightnessDefault.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                brightness = 30;
                brightnessSeek.setProgress(30);
            }
        });
        contrastDefault.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                contrast = 80;
                contrastSeek.setProgress(80);
            }
        });

        // No stop-tracking call fires here, so the fields keep the passed values even if a bar
        // clamps them to its range.
        brightnessSeek.setProgress(brightness);
        contrastSeek.setProgress(contrast);

        setButton(DialogInterface.BUTTON_POSITIVE,
                context.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes before apply. Dividing by 100 undoes the constructor's
                        // scaling, and the callback is called without a null check, so it must be
                        // non-null.
                        VignetteDialog.this.dialog.dismiss();
                        VignetteDialog.this.callback.apply(brightness / 100f,
                                contrast / 100f);
                    }
                });

        setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        VignetteDialog.this.dialog.dismiss();
                    }
                });

        setView(content);
        setTitle(ImageUtils.colorHtml(
                context.getResources().getColor(R.color.title_color), context
                        .getResources().getString(R.string.vignette_title)));
        // The background is applied again every time the dialog is shown.
        this.setOnShowListener(new OnShowListener() {
            public void onShow(DialogInterface dialog) {
                ImageUtils.setDialogBackground(VignetteDialog.this.dialog);
            }
        });

    }

}
