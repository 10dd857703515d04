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
 * Dialog editing five level values on seek bars. Each value is held as an int in seek-bar units
 * and only turned back into a float when OK is pressed.
 */
public class LevelsDialog extends AlertDialog {
	SeekBar brightnessSeek;
	SeekBar contrastSeek;

	/**
	 * Despite their names, these three bars carry shadows, highlights and gamma, in that order.
	 */
	SeekBar brightnessSeek2;
	SeekBar contrastSeek2;
	SeekBar brightnessSeek3;

	Button brightnessDefault;
	Button contrastDefault;

	Button brightnessDefault2;
	Button contrastDefault2;
	Button brightnessDefault3;

	/**
	 * These change only when a bar is released or a default button is pressed. Calling setProgress
	 * alone leaves them as they were.
	 */
	int brightness;
	int contrast;

	int shadows;
	int highlights;
	int gamma;

	OnLevelsSetListener callback;
	AlertDialog dialog = this;

	public interface OnLevelsSetListener {
		void apply(float brightness, float contrast, float gamar,
				float shadows, float highlights);
	}

	// Gamma is mapped onto the seek bar with a factor of 33, all other values with 100
	public LevelsDialog(Context context, float brightness, float contrast,
			float gamar, float shadows, float highlights,
			OnLevelsSetListener callback) {
		// Rounded to the nearest step, so a value that OK gave back opens on the same step: a gamma
		// of 1.5 becomes 50 (49.5 rounded), and 0.29 becomes 29 rather than 28.
		this(context, Math.round(brightness * 100), Math.round(contrast * 100),
				Math.round(gamar * 33), Math.round(shadows * 100),
				Math.round(highlights * 100), callback);
	}

	public LevelsDialog(Context context, int bright, int con, int gamar,
			int shadows, int highlights, OnLevelsSetListener callback) {

		super(context);

		this.callback = callback;

		View content = LayoutInflater.from(context).inflate(
				R.layout.levels_dialog, null);

		brightnessSeek = (SeekBar) content.findViewById(R.id.brightness_seek);
		contrastSeek = (SeekBar) content.findViewById(R.id.contrast_seek);

		brightnessSeek2 = (SeekBar) content
				.findViewById(R.id.brightness_seek_1);
		contrastSeek2 = (SeekBar) content.findViewById(R.id.contrast_seek_1);
		brightnessSeek3 = (SeekBar) content
				.findViewById(R.id.brightness_seek_3);

		brightness = bright;
		contrast = con;

		this.shadows = shadows;
		this.highlights = highlights;
		this.gamma = gamar;

		brightnessSeek
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Only the position at release is kept; the progress seen while dragging
						// is ignored.
						brightness = seekBar.getProgress();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {

					}
				});

		contrastSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				contrast = seekBar.getProgress();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});

		brightnessSeek2
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						LevelsDialog.this.shadows = seekBar.getProgress();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {

					}
				});

		contrastSeek2
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						LevelsDialog.this.highlights = seekBar.getProgress();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {

					}
				});

		brightnessSeek3
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						gamma = seekBar.getProgress();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {

					}
				});

		brightnessDefault = (Button) content
				.findViewById(R.id.brightness_default);
		contrastDefault = (Button) content.findViewById(R.id.contrast_default);

		brightnessDefault2 = (Button) content
				.findViewById(R.id.brightness_default_1);
		contrastDefault2 = (Button) content
				.findViewById(R.id.contrast_default_1);
		brightnessDefault3 = (Button) content
				.findViewById(R.id.brightness_default_3);

		// Each default button sets both the field and the bar, because setProgress never reaches
		// onStopTrackingTouch. The defaults 20, 80, 0, 100 and 33 come back from OK as 0.2, 0.8,
		// 0.0, 1.0 and 1.0.
		brightnessDefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				brightness = 20;
				brightnessSeek.setProgress(20);
			}
		});

		contrastDefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				contrast = 80;
				contrastSeek.setProgress(80);
			}
		});

		brightnessDefault2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LevelsDialog.this.shadows = 0;
				brightnessSeek2.setProgress(0);
			}
		});

		contrastDefault2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LevelsDialog.this.highlights = 100;
				contrastSeek2.setProgress(100);
			}
		});

		brightnessDefault3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LevelsDialog.this.gamma = 33;
				brightnessSeek3.setProgress(33);
			}
		});

		// The listeners are already attached here, but setProgress fires no stop-tracking call. So
		// the fields keep the values passed in, even where the bar clamps them to its range.
		brightnessSeek.setProgress(brightness);
		contrastSeek.setProgress(contrast);

		brightnessSeek2.setProgress(shadows);
		contrastSeek2.setProgress(highlights);
		brightnessSeek3.setProgress(gamma);

		setButton(DialogInterface.BUTTON_POSITIVE,
				context.getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The dialog closes before the callback runs. The callback is called
						// without a null check, so it must be non-null.
						LevelsDialog.this.dialog.dismiss();
						// Gamma is divided by the same 33 used on the way in, so 33 maps back to
						// 1.0. The other four are divided by 100.
						LevelsDialog.this.callback.apply(brightness / 100.0f,
								contrast / 100.0f, LevelsDialog.this.gamma
										/ 33.0f,
								LevelsDialog.this.shadows / 100.0f,
								LevelsDialog.this.highlights / 100.0f);
					}
				});

		setButton(DialogInterface.BUTTON_NEGATIVE,
				context.getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						LevelsDialog.this.dialog.dismiss();
					}
				});

		setView(content);
		setTitle(ImageUtils.colorHtml(
				context.getResources().getColor(R.color.title_color), context
						.getResources().getString(R.string.Levels)));

		this.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// This runs every time the dialog is shown, not once at construction.
				ImageUtils.setDialogBackground(LevelsDialog.this.dialog);
			}
		});

	}
}
