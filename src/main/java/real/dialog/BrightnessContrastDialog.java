/*
 * Shows a dialog with brightness and contrast seek bars and hands the chosen bar positions to a
 * caller-supplied callback when OK is pressed. The float constructor maps filter values to
 * positions and delegates to the int constructor, which inflates the layout, wires the listeners,
 * seeds the bars and sets the buttons and title. The two int fields are the shared state: finished
 * drags and default buttons write them, the OK handler reads them, and Cancel never calls the
 * callback.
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

public class BrightnessContrastDialog extends AlertDialog {

	/**
	 * Receives raw seek positions, not filter values; position 100 for brightness and 25 for
	 * contrast match the float inputs 0.0 and 1.0.
	 */
	public static interface Callback {
		void onValuesSet(int brightness, int contrast);
	}
	
	/**
	 * Start as the constructor arguments and change only when a drag ends or a default button is
	 * pressed.
	 */
	int brightness;
	int contrast;
	
	Callback listener;
	
	AlertDialog dialog = this;
	
	SeekBar brightnessSeek;
	SeekBar contrastSeek;
	
	Button brightnessDefault;
	Button contrastDefault;
	
	// Converts the filter values into seek bar positions
	public BrightnessContrastDialog(Context context, float brightness, float contrast, Callback callback) {
		// Brightness is shifted by one and scaled by 100, contrast scaled by 25, with truncation
		// toward zero: brightness 0.0 gives 100 and contrast 1.0 gives 25, the same positions the
		// default buttons restore.
		this(context, (int) ((brightness + 1.0f) * 100), (int) ((contrast * 100.0f) / 4.0f), callback);
	}
	
	public BrightnessContrastDialog(Context context, int brightness, int contrast, Callback cb) {
		super(context);
		
		listener = cb;
		
		View v = LayoutInflater.from(context).inflate(R.layout.brightness_contrast_dialog, null);
		
		brightnessSeek = (SeekBar) v.findViewById(R.id.brightness_seek);
		contrastSeek = (SeekBar) v.findViewById(R.id.contrast_seek);

		this.brightness = brightness;
		this.contrast = contrast;

		// Only the end of a touch drag records a value, so the setProgress calls below never
		// change the fields.
		brightnessSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				BrightnessContrastDialog.this.brightness = seekBar.getProgress();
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
				BrightnessContrastDialog.this.contrast = seekBar.getProgress();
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
				// The field is written directly because setProgress does not end a touch, so the
				// listener would not record it.
				BrightnessContrastDialog.this.brightness = 100;
				brightnessSeek.setProgress(BrightnessContrastDialog.this.brightness);
			}
		});
		
		contrastDefault.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {
				BrightnessContrastDialog.this.contrast = 25;
				contrastSeek.setProgress(BrightnessContrastDialog.this.contrast);
			}
		});

		// Seeding after the listeners are attached only moves the bars, since the fields already
		// hold these values.
		brightnessSeek.setProgress(brightness);
		contrastSeek.setProgress(contrast);

        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The callback is called without a null check, so cb must be non-null by the time
				// OK is pressed.
				BrightnessContrastDialog.this.dialog.dismiss();
				listener.onValuesSet(BrightnessContrastDialog.this.brightness,
                        BrightnessContrastDialog.this.contrast);
			}
        });
        
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BrightnessContrastDialog.this.dialog.dismiss();
			}
        });

		setView(v);

		setTitle(ImageUtils.colorHtml(
                context.getResources().getColor(R.color.title_color),
                context.getResources().getString(R.string.bc_title)
                              ));
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ImageUtils.setDialogBackground(BrightnessContrastDialog.this.dialog);
            }
        });
	}
}
