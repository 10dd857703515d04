/*
 * Shows a dialog with red, green and blue seek bars and passes the three chosen integers to
 * OnRgbSetListener when OK is pressed. The float constructor converts each channel with
 * ImageUtils.floatToProgress and delegates to the int constructor, which builds the view. The red,
 * green and blue fields hold the working values. They change only when a bar is released or a
 * default button is tapped, and OK reads them directly.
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

public class RgbDialog extends AlertDialog {

	SeekBar redSeek;
	SeekBar greenSeek;
	SeekBar blueSeek;

	/**
	 * Working channel values in seek-bar steps; unlike the levels and vignette dialogs, OK passes
	 * them on without scaling.
	 */
	int red;
	int green;
	int blue;

	Button redDefault;
	Button greenDefault;
	Button blueDefault;

	/**
	 * Must be non-null when OK is tapped; the positive button calls it without a check.
	 */
	OnRgbSetListener callback;
	AlertDialog dialog = this;

	public interface OnRgbSetListener {
		/**
		 * Receives raw progress values, not fractions, so a channel reset to its default arrives
		 * as 50.
		 */
		void apply(int red, int green, int blue);
	}

	public RgbDialog(Context context, float r, float g, float b,
			OnRgbSetListener callback) {

		this(context, ImageUtils.floatToProgress(r), ImageUtils
				.floatToProgress(g), ImageUtils.floatToProgress(b), callback);

	}

	public RgbDialog(Context context, int r, int g, int b,
			OnRgbSetListener callback) {

		super(context);
		this.callback = callback;

		View content = LayoutInflater.from(context).inflate(
				R.layout.rgb_dialog, null);

		redSeek = (SeekBar) content.findViewById(R.id.red_seek);
		greenSeek = (SeekBar) content.findViewById(R.id.green_seek);
		blueSeek = (SeekBar) content.findViewById(R.id.blue_seek);

		// Copied before any bar is set, so OK returns the passed values when the user touches
		// nothing.
		red = r;
		green = g;
		blue = b;

		redSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Written only on release; the empty onProgressChanged means positions passed
				// during a drag are ignored.
				red = seekBar.getProgress();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});

		greenSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				green = seekBar.getProgress();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});

		blueSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				blue = seekBar.getProgress();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});

		redDefault = (Button) content.findViewById(R.id.r_default);
		greenDefault = (Button) content.findViewById(R.id.g_default);
		blueDefault = (Button) content.findViewById(R.id.b_default);

		redDefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Field and bar are both set, since setProgress from code does not trigger
				// onStopTrackingTouch; every channel's default is 50.
				red = 50;
				redSeek.setProgress(50);
			}
		});

		greenDefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				green = 50;
				greenSeek.setProgress(50);
			}
		});

		blueDefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				blue = 50;
				blueSeek.setProgress(50);
			}
		});

		// setProgress clamps to the bar's range, while the field keeps whatever was passed until
		// that bar is released.
		redSeek.setProgress(red);
		greenSeek.setProgress(green);
		blueSeek.setProgress(blue);

		setButton(DialogInterface.BUTTON_POSITIVE,
				context.getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						RgbDialog.this.dialog.dismiss();
						RgbDialog.this.callback.apply(red, green, blue);
					}
				});

		setButton(DialogInterface.BUTTON_NEGATIVE,
				context.getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel only dismisses; the listener does not hear of any edits.
						RgbDialog.this.dialog.dismiss();
					}
				});

		setView(content);
		setTitle(ImageUtils.colorHtml(
				context.getResources().getColor(R.color.title_color), context
						.getResources().getString(R.string.rgb_title)));

		// Background styling is applied on every show.
		this.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				ImageUtils.setDialogBackground(RgbDialog.this.dialog);
			}
		});

	}
}
