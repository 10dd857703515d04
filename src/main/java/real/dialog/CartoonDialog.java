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
 * Dialog for three cartoon settings held as seek positions. OK reports all three; Cancel drops any
 * changes.
 */
public class CartoonDialog extends AlertDialog {

	public static interface Callback {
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
	Button intensityDefault;
	
	// Converts the filter values into seek bar positions
	public CartoonDialog(Context context, float hue, float sat, float intensity, Callback cb) {
		// Each value is scaled by 100 and truncated. For example, 0.8, 0.4 and 0.3 give 80, 40 and
		// 30, the positions the default buttons restore.
		this(context, (int) (hue * 100), (int) (sat * 100), (int) (intensity * 100), cb);
	}

	public CartoonDialog(Context context, int hue, int saturation, int intensity, Callback cb) {
		super(context);
		
		callback = cb;
		
		View v = LayoutInflater.from(context).inflate(R.layout.cartoon_layout, null);
		
		hueSeek = (SeekBar) v.findViewById(R.id.hue_seek);
		saturationSeek = (SeekBar) v.findViewById(R.id.saturation_seek);
		intensitySeek = (SeekBar) v.findViewById(R.id.intensity_seek);

		this.hue = hue;
		this.saturation = saturation;
		this.intensity = intensity;
		
		// Each field follows its bar only when a drag ends, so setProgress calls made from code
		// never change it.
		hueSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int seekVal = seekBar.getProgress();
				
				CartoonDialog.this.hue = seekVal;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {	}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) { }
		});

		saturationSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int seekVal = seekBar.getProgress();

				CartoonDialog.this.saturation = seekVal;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {	}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) { }
		});

		intensitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int seekVal = seekBar.getProgress();

				CartoonDialog.this.intensity = seekVal;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {	}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) { }
		});
		
		hueDefault = (Button) v.findViewById(R.id.hue_default);
		saturationDefault = (Button) v.findViewById(R.id.saturation_default);
		intensityDefault = (Button) v.findViewById(R.id.intensity_default);

		hueDefault.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {
				// Write the field as well, since the bar listener ignores any change that does not
				// end a touch.
				CartoonDialog.this.hue = 80;
				hueSeek.setProgress(CartoonDialog.this.hue);
			}
		});
		
		saturationDefault.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {
				CartoonDialog.this.saturation = 40;
				saturationSeek.setProgress(CartoonDialog.this.saturation);
			}
		});
		intensityDefault.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {
				CartoonDialog.this.intensity = 30;
				intensitySeek.setProgress(CartoonDialog.this.intensity);
			}
		});

		// Listeners exist already but onProgressChanged is empty, so these calls only place the
		// bars.
		hueSeek.setProgress((int) this.hue);
		saturationSeek.setProgress((int) this.saturation);
		intensitySeek.setProgress((int) this.intensity);

        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				CartoonDialog.this.dialog.dismiss();
				// Positions are reported, not the float scale of the other constructor. Divide by
				// 100 to get it back, e.g. 80 gives 0.8.
				callback.onValuesSet(CartoonDialog.this.hue, CartoonDialog.this.saturation,
                        CartoonDialog.this.intensity);
			}
        });
        
        // Cancel never calls the callback, so edits made in the dialog are dropped.
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CartoonDialog.this.dialog.dismiss();
			}
        });

		setView(v);

		setTitle(ImageUtils.colorHtml(
                context.getResources().getColor(R.color.title_color),
                context.getResources().getString(R.string.cartoon_title)
        ));
        // The background is set on each show, after the window exists.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ImageUtils.setDialogBackground(CartoonDialog.this.dialog);
            }
        });
	}
}
