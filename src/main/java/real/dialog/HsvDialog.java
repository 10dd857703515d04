/*
 * Offers hue, saturation and intensity seek bars with OK and Cancel, and reports the raw bar
 * positions through Callback when OK is pressed. The float constructor scales hue and saturation
 * to positions, passes intensity through, then delegates. The int constructor inflates the layout,
 * wires drag listeners and two default buttons, seeds the bars, installs the buttons and view, and
 * picks a title from type. The three int fields are written by finished drags and default buttons
 * and read by the OK handler.
 */
package real.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import imageeffect.ImageUtils;
import vila.android.pro.photo.R;

public class HsvDialog extends AlertDialog {

    public static interface Callback {
        /**
         * Values are positions: hue 50 is half the radian range and saturation 50 its midpoint.
         */
        void onValuesSet(int hue, int saturation, int intensity);
    }

    int hue;
    int saturation;
    int intensity;
    Callback callback;
    AlertDialog dialog = this;
    SeekBar hueSeek;
    SeekBar saturationSeek;
    SeekBar intensitySeek;
    Button hueDefault;
    Button saturationDefault;

    // Hue is given in radians (0..6.28), saturation in 0..2
    public HsvDialog(Context context, float hue, float saturation, float intensity, Callback cb,int type) {
        // Hue 3.14 gives 50 and saturation 1.0 gives 50, the saturation default; intensity is only
        // truncated, so 0.9 becomes 0.
        this(context, (int) (hue * 100 / 6.28f), (int) (saturation * 100 / 2), (int) intensity, cb,type);
    }

    public HsvDialog(Context context, int hue, int saturation, int intensity, Callback cb,int type) {
        super(context);
        callback = cb;
        View v = LayoutInflater.from(context).inflate(R.layout.hsv_dialog, null);
        hueSeek = (SeekBar) v.findViewById(R.id.hue_seek);
        saturationSeek = (SeekBar) v.findViewById(R.id.saturation_seek);
        intensitySeek = (SeekBar) v.findViewById(R.id.intensity_seek);
        this.hue = hue;
        this.saturation = saturation;
        this.intensity = intensity;
        // A field changes only when a touch drag ends, so the setProgress calls below do not alter
        // it.
        hueSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                HsvDialog.this.hue = seekBar.getProgress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });
        saturationSeek
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        HsvDialog.this.saturation = seekBar.getProgress();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                    }
                });
        intensitySeek
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        HsvDialog.this.intensity = seekBar.getProgress();

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                    }
                });
        // Only hue and saturation have default buttons; intensity has none.
        hueDefault = (Button) v.findViewById(R.id.hue_default);
        saturationDefault = (Button) v.findViewById(R.id.saturation_default);

        hueDefault.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Position 0 corresponds to hue 0 radians; the field is set directly because
                // setProgress does not reach onStopTrackingTouch.
                HsvDialog.this.hue = 0;
                hueSeek.setProgress(HsvDialog.this.hue);
            }
        });

        saturationDefault.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 50 matches saturation 1.0 passed through the float constructor.
                HsvDialog.this.saturation = 50;
                saturationSeek.setProgress(HsvDialog.this.saturation);
            }
        });

        // Seeding after the listeners are attached only moves the bars; the fields already hold
        // these values.
        hueSeek.setProgress(this.hue);
        saturationSeek.setProgress(this.saturation);
        intensitySeek.setProgress(this.intensity);

        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The callback is called without a null check, so cb must be non-null when OK is
                // pressed.
                HsvDialog.this.dialog.dismiss();
                callback.onValuesSet(HsvDialog.this.hue, HsvDialog.this.saturation,
                        HsvDialog.this.intensity);
            }
        });

        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HsvDialog.this.dialog.dismiss();
            }
        });

        setView(v);
        // Type 1 uses the coloured resource title, type 2 a fixed plain string, and any other
        // value sets no title.
        if(type == 1){
            setTitle(ImageUtils.colorHtml(
                    context.getResources().getColor(R.color.title_color),
                    context.getResources().getString(R.string.hsv_title)
            ));
        }else if(type == 2){
            setTitle("Adjust max medium min value");
        }
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ImageUtils.setDialogBackground(HsvDialog.this.dialog);
            }
        });
    }
}
