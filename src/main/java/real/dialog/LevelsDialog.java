/*
 * Shows a dialog with five seek bars for input minimum, input maximum, gamma, shadows and
 * highlights, and hands the chosen values to OnLevelsSetListener when OK is pressed. The float
 * constructor scales each value into seek-bar steps and delegates to the int constructor, which
 * builds the whole view. Each value lives in an int field that changes only when the user releases
 * a bar or taps its default button. OK divides those fields back into floats, and Cancel drops
 * them.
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

public class LevelsDialog extends AlertDialog {
	SeekBar inputMinSeek;
	SeekBar inputMaxSeek;

	SeekBar shadowsSeek;
	SeekBar highlightsSeek;
	SeekBar gammaSeek;

	Button inputMinDefault;
	Button inputMaxDefault;

	Button shadowsDefault;
	Button highlightsDefault;
	Button gammaDefault;

	/**
	 * Current values in seek-bar steps; OK reads only these fields, never the bars' own progress.
	 */
	int inputMin;
	int inputMax;

	int shadows;
	int highlights;
	int gamma;

	/**
	 * Must be non-null by the time OK is tapped, since the positive button calls it without a
	 * check.
	 */
	OnLevelsSetListener callback;
	AlertDialog dialog = this;

	/**
	 * Receives values already scaled back from seek-bar steps: progress over 100, except gamma,
	 * which is over 33.
	 */
	public interface OnLevelsSetListener {
		void apply(float inputMin, float inputMax, float gamma,
				float shadows, float highlights);
	}

	// Gamma is mapped onto the seek bar with a factor of 33, all other values with 100
	public LevelsDialog(Context context, float inputMin, float inputMax,
			float gamma, float shadows, float highlights,
			OnLevelsSetListener callback) {
		// Rounded to the nearest step, so a value that OK gave back opens on the same step: a gamma
		// of 1.5 becomes 50 (49.5 rounded), and 0.29 becomes 29 rather than 28.
		this(context, Math.round(inputMin * 100), Math.round(inputMax * 100),
				Math.round(gamma * 33), Math.round(shadows * 100),
				Math.round(highlights * 100), callback);
	}

	/**
	 * Takes values as seek-bar steps and wires every control. The fields are copied before the
	 * bars are set, so OK reports the passed values even if no bar is touched.
	 */
	public LevelsDialog(Context context, int inputMin, int inputMax, int gamma,
			int shadows, int highlights, OnLevelsSetListener callback) {

		super(context);

		this.callback = callback;

		View content = LayoutInflater.from(context).inflate(
				R.layout.levels_dialog, null);

		// Bars are looked up by layout ids that differ from their field names; this mapping, and
		// the one for the default buttons below, is what ties each field to its control.
		inputMinSeek = (SeekBar) content.findViewById(R.id.brightness_seek);
		inputMaxSeek = (SeekBar) content.findViewById(R.id.contrast_seek);

		shadowsSeek = (SeekBar) content
				.findViewById(R.id.brightness_seek_1);
		highlightsSeek = (SeekBar) content.findViewById(R.id.contrast_seek_1);
		gammaSeek = (SeekBar) content
				.findViewById(R.id.brightness_seek_3);

		this.inputMin = inputMin;
		this.inputMax = inputMax;

		this.shadows = shadows;
		this.highlights = highlights;
		this.gamma = gamma;

		inputMinSeek
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Only the final position is kept, on release; onProgressChanged is empty,
						// so a drag does not change the field until the finger lifts.
						LevelsDialog.this.inputMin = seekBar.getProgress();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {

					}
				});

		inputMaxSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				LevelsDialog.this.inputMax = seekBar.getProgress();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});

		shadowsSeek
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

		highlightsSeek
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

		gammaSeek
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						LevelsDialog.this.gamma = seekBar.getProgress();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {

					}
				});

		inputMinDefault = (Button) content
				.findViewById(R.id.brightness_default);
		inputMaxDefault = (Button) content.findViewById(R.id.contrast_default);

		shadowsDefault = (Button) content
				.findViewById(R.id.brightness_default_1);
		highlightsDefault = (Button) content
				.findViewById(R.id.contrast_default_1);
		gammaDefault = (Button) content
				.findViewById(R.id.brightness_default_3);

		inputMinDefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sets the field as well as the bar because setProgress called from code does not
				// fire onStopTrackingTouch. At OK the defaults arrive as 0.2 input minimum, 0.8
				// input maximum, 0 shadows, 1.0 highlights and 1.0 gamma (33 / 33).
				LevelsDialog.this.inputMin = 20;
				inputMinSeek.setProgress(20);
			}
		});

		inputMaxDefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LevelsDialog.this.inputMax = 80;
				inputMaxSeek.setProgress(80);
			}
		});

		shadowsDefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LevelsDialog.this.shadows = 0;
				shadowsSeek.setProgress(0);
			}
		});

		highlightsDefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LevelsDialog.this.highlights = 100;
				highlightsSeek.setProgress(100);
			}
		});

		gammaDefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LevelsDialog.this.gamma = 33;
				gammaSeek.setProgress(33);
			}
		});

		// Set after the listeners are attached. setProgress clamps to the bar's range, so an
		// out-of-range value is shown clamped while its field keeps the passed number until that
		// bar is released.
		inputMinSeek.setProgress(inputMin);
		inputMaxSeek.setProgress(inputMax);

		shadowsSeek.setProgress(shadows);
		highlightsSeek.setProgress(highlights);
		gammaSeek.setProgress(gamma);

		setButton(DialogInterface.BUTTON_POSITIVE,
				context.getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Dismisses first, then reports; with inputMin 20 and gamma 50 the
						// listener gets 0.2 and about 1.515 (50 / 33).
						LevelsDialog.this.dialog.dismiss();
						LevelsDialog.this.callback.apply(LevelsDialog.this.inputMin / 100.0f,
								LevelsDialog.this.inputMax / 100.0f, LevelsDialog.this.gamma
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
						// Cancel only dismisses, so the listener is not called and the edited
						// fields are discarded with the dialog.
						LevelsDialog.this.dialog.dismiss();
					}
				});

		setView(content);
		setTitle(ImageUtils.colorHtml(
				context.getResources().getColor(R.color.title_color), context
						.getResources().getString(R.string.Levels)));

		// The background helper runs each time the dialog is shown, not once in the constructor.
		this.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				ImageUtils.setDialogBackground(LevelsDialog.this.dialog);
			}
		});

	}
}
