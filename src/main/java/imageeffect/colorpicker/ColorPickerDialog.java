/*
 * Builds a colour-choosing dialog from a layout with three seek bars and a swatch. A single change
 * listener repaints the swatch from all three bars. The constructor sets the bars from the initial
 * colour, which drops that colour's alpha. OK dismisses the dialog and reports the bars' colour to
 * the listener, while Cancel only dismisses. The title is coloured through ImageUtils, and the
 * background is applied when the dialog is shown.
 */
package imageeffect.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import imageeffect.ImageUtils;
import vila.android.pro.photo.R;

/**
 * Picks a colour with red, green and blue seek bars over a live swatch. OK reports the colour.
 */
public class ColorPickerDialog extends AlertDialog {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    // The same listener under the name EditorFragment uses.
    public interface Callback extends OnColorSelectedListener {
    }

    /**
     * Called only from the OK button, with the colour the bars show.
     */
    OnColorSelectedListener listener;
    /**
     * Refers to this dialog itself. The button and show listeners dismiss and style the dialog
     * through this field.
     */
    AlertDialog dialog = this;
    View swatch;
    SeekBar redSeek;
    SeekBar greenSeek;
    SeekBar blueSeek;

    public ColorPickerDialog(Context context, int initialColor, OnColorSelectedListener listener) {
        super(context);
        this.listener = listener;
        View view = LayoutInflater.from(context).inflate(R.layout.color_picker_dialog, null);
        swatch = view.findViewById(R.id.color_picker_swatch);
        redSeek = view.findViewById(R.id.color_picker_red);
        greenSeek = view.findViewById(R.id.color_picker_green);
        blueSeek = view.findViewById(R.id.color_picker_blue);
        // Shared by all three bars. Only progress changes matter; the start and end of a touch do
        // nothing.
        SeekBar.OnSeekBarChangeListener update = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Reads all three bars, so a move on any one of them repaints the whole colour.
                swatch.setBackgroundColor(currentColor());
            }
        };
        redSeek.setOnSeekBarChangeListener(update);
        greenSeek.setOnSeekBarChangeListener(update);
        blueSeek.setOnSeekBarChangeListener(update);
        // Each setProgress that changes a bar fires update, so the swatch follows the bars as they
        // are set.
        redSeek.setProgress(Color.red(initialColor));
        greenSeek.setProgress(Color.green(initialColor));
        blueSeek.setProgress(Color.blue(initialColor));
        // Painted once more after all three bars are set. A bar whose progress did not change
        // fires nothing, so without this call the swatch could stay unpainted.
        swatch.setBackgroundColor(currentColor());

        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ColorPickerDialog.this.dialog.dismiss();
                // The colour is read after dismiss. The bars keep their progress, so the reported
                // colour is the one the swatch shows.
                listener.onColorSelected(currentColor());
            }
        });

        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ColorPickerDialog.this.dialog.dismiss();
            }
        });

        setView(view);
        setTitle(ImageUtils.colorHtml(
                context.getResources().getColor(R.color.title_color),
                context.getResources().getString(R.string.color_picker_title)
        ));
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Styled in onShow, after the dialog's window has been shown.
                ImageUtils.setDialogBackground(ColorPickerDialog.this.dialog);
            }
        });
    }

    int currentColor() {
        // Color.rgb always gives an opaque colour. For example, bars at 255, 128 and 0 give
        // 0xFFFF8000.
        return Color.rgb(redSeek.getProgress(), greenSeek.getProgress(), blueSeek.getProgress());
    }
}
