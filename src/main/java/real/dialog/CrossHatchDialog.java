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

/**
 * Dialog for the two cross-hatch values. The fields keep the brightness and contrast names but
 * hold values scaled by 10000.
 */
public class CrossHatchDialog extends AlertDialog {

	public static interface Callback {
		void onValuesSet(float rows, float saturation);
	}
	
	int brightness;
	int contrast;
	
	Callback callback;

	AlertDialog dialog = this;
	
	SeekBar brightnessSeek;
	SeekBar contrastSeek;
	
	Button brightnessDefault;
	Button contrastDefault;
	
	// Seek bar positions are the filter values scaled by 10000
	public CrossHatchDialog(Context context, float brightness, float contrast, Callback cb) {
		// Values are scaled by 10000 and truncated, so 0.001 gives 10 and 0.0025 gives 25, the
		// positions the default buttons restore.
		this(context, (int) (brightness * 10000), (int) (contrast * 10000), cb);
	}

	public CrossHatchDialog(Context context, int brightness, int contrast, Callback cb) {
		super(context);
		
		callback = cb;
		
		View v = LayoutInflater.from(context).inflate(R.layout.cross_hatch_dialog, null);
		
		brightnessSeek = (SeekBar) v.findViewById(R.id.brightness_seek);
		contrastSeek = (SeekBar) v.findViewById(R.id.contrast_seek);

		this.brightness = brightness;
		this.contrast = contrast;
		
		// Fields follow the bars only when a touch ends; setProgress from code does not change
		// them.
		brightnessSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int seekVal = seekBar.getProgress();
				
				CrossHatchDialog.this.brightness = seekVal;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {	}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) { }
		});

		contrastSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int seekVal = seekBar.getProgress();

				CrossHatchDialog.this.contrast = seekVal;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {	}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) { }
		});
		
		brightnessDefault = (Button) v.findViewById(R.id.brightness_default);
		contrastDefault = (Button) v.findViewById(R.id.contrast_default);

		brightnessDefault.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {
				// Both the field and the bar are set. Position 10 becomes 0.001 once divided on
				// OK.
				CrossHatchDialog.this.brightness = 10;
				brightnessSeek.setProgress(CrossHatchDialog.this.brightness);
			}
		});
		
		contrastDefault.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {
				CrossHatchDialog.this.contrast = 25;
				contrastSeek.setProgress(CrossHatchDialog.this.contrast);
			}
		});

		brightnessSeek.setProgress(this.brightness);
		contrastSeek.setProgress(this.contrast);

        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				CrossHatchDialog.this.dialog.dismiss();
				// Undo the 10000 scale, so position 25 reports 0.0025. Casting to float first
				// keeps this from being integer division, which would give 0.
				callback.onValuesSet((float)CrossHatchDialog.this.brightness / 10000.0f,
                        (float)CrossHatchDialog.this.contrast / 10000.0f);
			}
        });
        
        // Cancel skips the callback, leaving the caller's values as they were.
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CrossHatchDialog.this.dialog.dismiss();
			}
        });

		setView(v);

		setTitle(ImageUtils.colorHtml(
                context.getResources().getColor(R.color.title_color),
                context.getResources().getString(R.string.cross_hatch_title)
        ));
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ImageUtils.setDialogBackground(CrossHatchDialog.this.dialog);
            }
        });
	}
}
