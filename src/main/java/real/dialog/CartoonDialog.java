/*
 * Builds an alert dialog whose three seek bar positions go to a callback when OK is pressed. The
 * float constructor scales each value by 100 and delegates to the int constructor, which inflates
 * the layout, binds the bars and default buttons, attaches listeners, seeds the bars, then
 * installs OK and Cancel, the view, the title and a show listener. The three int fields are shared
 * by the drag listeners, the default buttons and the OK handler.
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
 * Dialog for three cartoon settings, colour steps, edge threshold and line width, held as seek
 * positions. OK reports all three; Cancel drops any changes.
 */
public class CartoonDialog extends AlertDialog {

	/**
	 * Positions here are the float inputs times 100, so 80 stands for 0.8.
	 */
	public static interface Callback {
		void onValuesSet(int colourSteps, int edgeThreshold, int lineWidth);
	}
	
	/**
	 * Start as the constructor arguments; only a finished drag or a default button changes them.
	 */
	int colourSteps;
	int edgeThreshold;
	int lineWidth;
	
	Callback callback;

	AlertDialog dialog = this;
	
	SeekBar colourStepsSeek;
	SeekBar edgeThresholdSeek;
	SeekBar lineWidthSeek;
	
	Button colourStepsDefault;
	Button edgeThresholdDefault;
	Button lineWidthDefault;
	
	// Converts the filter values into seek bar positions
	public CartoonDialog(Context context, float colourSteps, float edgeThreshold, float lineWidth, Callback cb) {
		// Each value is multiplied by 100 and truncated toward zero, so 0.8 colour steps maps to
		// 80, the colour-steps default.
		this(context, (int) (colourSteps * 100), (int) (edgeThreshold * 100), (int) (lineWidth * 100), cb);
	}

	public CartoonDialog(Context context, int colourSteps, int edgeThreshold, int lineWidth, Callback cb) {
		super(context);
		
		callback = cb;
		
		View v = LayoutInflater.from(context).inflate(R.layout.cartoon_layout, null);
		
		// The bars are looked up under the layout's hue, saturation and intensity ids, which
		// colour steps, edge threshold and line width take in that order.
		colourStepsSeek = (SeekBar) v.findViewById(R.id.hue_seek);
		edgeThresholdSeek = (SeekBar) v.findViewById(R.id.saturation_seek);
		lineWidthSeek = (SeekBar) v.findViewById(R.id.intensity_seek);

		this.colourSteps = colourSteps;
		this.edgeThreshold = edgeThreshold;
		this.lineWidth = lineWidth;
		
		// A field changes only when a touch drag ends; onProgressChanged is empty, so programmatic
		// setProgress calls leave the fields alone.
		colourStepsSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				CartoonDialog.this.colourSteps = seekBar.getProgress();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {	}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) { }
		});

		edgeThresholdSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				CartoonDialog.this.edgeThreshold = seekBar.getProgress();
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
				CartoonDialog.this.lineWidth = seekBar.getProgress();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {	}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) { }
		});
		
		// The default buttons use the same hue, saturation and intensity id order as the bars.
		colourStepsDefault = (Button) v.findViewById(R.id.hue_default);
		edgeThresholdDefault = (Button) v.findViewById(R.id.saturation_default);
		lineWidthDefault = (Button) v.findViewById(R.id.intensity_default);

		colourStepsDefault.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {
				// The field is set before the bar because setProgress does not end a touch and the
				// listener would not record it.
				CartoonDialog.this.colourSteps = 80;
				colourStepsSeek.setProgress(CartoonDialog.this.colourSteps);
			}
		});
		
		edgeThresholdDefault.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {
				CartoonDialog.this.edgeThreshold = 40;
				edgeThresholdSeek.setProgress(CartoonDialog.this.edgeThreshold);
			}
		});
		lineWidthDefault.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {
				CartoonDialog.this.lineWidth = 30;
				lineWidthSeek.setProgress(CartoonDialog.this.lineWidth);
			}
		});

		// Seeding after the listeners are attached only moves the bars; the fields already hold
		// these values.
		colourStepsSeek.setProgress(this.colourSteps);
		edgeThresholdSeek.setProgress(this.edgeThreshold);
		lineWidthSeek.setProgress(this.lineWidth);

        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The callback is called without a null check, so cb must be non-null when OK is
				// pressed; the dialog is dismissed first.
				CartoonDialog.this.dialog.dismiss();
				callback.onValuesSet(CartoonDialog.this.colourSteps, CartoonDialog.this.edgeThreshold,
                        CartoonDialog.this.lineWidth);
			}
        });
        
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
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ImageUtils.setDialogBackground(CartoonDialog.this.dialog);
            }
        });
	}
}
