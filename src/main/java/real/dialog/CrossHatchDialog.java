/*
 * Holds two seek bars in an alert dialog and hands their positions back as floats on OK. The float
 * constructor scales the inputs up and delegates to the int constructor, which binds the bars
 * under this layout's brightness and contrast ids, attaches drag listeners and default buttons,
 * seeds the bars and installs the buttons, view, title and show listener. The two int fields carry
 * the positions between the listeners and the OK handler.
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

/**
 * Dialog for the two cross-hatch values, line spacing and line width, held as seek positions
 * scaled by 10000.
 */
public class CrossHatchDialog extends AlertDialog {

	/**
	 * Unlike the other dialogs' callbacks, this one gets floats already divided back by 10000.
	 */
	public static interface Callback {
		void onValuesSet(float spacing, float lineWidth);
	}
	
	/**
	 * Start as the constructor arguments; a finished drag or a default button overwrites them.
	 */
	int spacing;
	int lineWidth;
	
	Callback callback;

	AlertDialog dialog = this;
	
	SeekBar spacingSeek;
	SeekBar lineWidthSeek;
	
	Button spacingDefault;
	Button lineWidthDefault;
	
	// Seek bar positions are the filter values scaled by 10000
	public CrossHatchDialog(Context context, float spacing, float lineWidth, Callback cb) {
		// Spacing 0.001 becomes position 10 and width 0.0025 becomes 25, the default-button
		// values; truncation turns anything below 0.0001 into 0.
		this(context, (int) (spacing * 10000), (int) (lineWidth * 10000), cb);
	}

	public CrossHatchDialog(Context context, int spacing, int lineWidth, Callback cb) {
		super(context);
		
		callback = cb;
		
		View v = LayoutInflater.from(context).inflate(R.layout.cross_hatch_dialog, null);
		
		// The bars are looked up under the brightness and contrast ids of the cross-hatch layout.
		spacingSeek = (SeekBar) v.findViewById(R.id.brightness_seek);
		lineWidthSeek = (SeekBar) v.findViewById(R.id.contrast_seek);

		this.spacing = spacing;
		this.lineWidth = lineWidth;
		
		// Only the end of a touch drag records a value; programmatic setProgress calls leave the
		// fields alone.
		spacingSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				CrossHatchDialog.this.spacing = seekBar.getProgress();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {	}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) { }
		});

		lineWidthSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				CrossHatchDialog.this.lineWidth = seekBar.getProgress();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {	}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) { }
		});
		
		spacingDefault = (Button) v.findViewById(R.id.brightness_default);
		lineWidthDefault = (Button) v.findViewById(R.id.contrast_default);

		spacingDefault.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {
				// Position 10 comes back as spacing 0.001 on OK; the field is set directly since
				// setProgress does not reach onStopTrackingTouch.
				CrossHatchDialog.this.spacing = 10;
				spacingSeek.setProgress(CrossHatchDialog.this.spacing);
			}
		});
		
		lineWidthDefault.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {
				CrossHatchDialog.this.lineWidth = 25;
				lineWidthSeek.setProgress(CrossHatchDialog.this.lineWidth);
			}
		});

		// Seeding after the listeners are attached only moves the bars.
		spacingSeek.setProgress(this.spacing);
		lineWidthSeek.setProgress(this.lineWidth);

        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The callback is called without a null check, so cb must be non-null when OK is
				// pressed.
				CrossHatchDialog.this.dialog.dismiss();
				// Undo the 10000 scale, so position 25 reports 0.0025.
				callback.onValuesSet(CrossHatchDialog.this.spacing / 10000.0f,
                        CrossHatchDialog.this.lineWidth / 10000.0f);
			}
        });
        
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
