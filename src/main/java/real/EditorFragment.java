/*
 * Runs a photo editing screen that starts on an image chooser, then passes a gallery pick through
 * AdjustBackgroundActivity into six editing steps around a DrawingView. In those steps the user
 * outlines and selects an area, picks one of 36 effects and refines the result. Each effect runs
 * in an ApplyEffectTask. CPU effects build previewBitmap directly, while GPU effects swap
 * currentFilter in an OpenGL pipeline and hand their frame back through bitmapResult; both routes
 * end in editView.applyEffect and dismiss the shared progressDialog. The index in currentEffect
 * must line up across effectKeys, effectTitles, ImageUtils.effectParams and every switch on it.
 * Ads, saving, sharing and confirmation dialogs hang off the same fragment state.
 */
package real;

import image.gl.pipeline.GLImageView;
import image.gl.pipeline.ImagePipeline;
import image.gl.pipeline.filter.ImageFilter;
import image.filter.ColourBlendFilter;
import image.filter.ContrastFilter;
import image.filter.HueFilter;
import image.gl.pipeline.filter.colour.LevelsFilter;
import image.gl.pipeline.filter.colour.LookupFilter;
import image.filter.RgbScaleFilter;
import image.gl.pipeline.filter.colour.SaturationFilter;
import image.gl.pipeline.filter.colour.SepiaFilter;
import image.gl.pipeline.filter.effect.CrossHatchEffect;
import image.gl.pipeline.filter.effect.EmbossEffect;
import image.gl.pipeline.filter.effect.GlassSphereEffect;
import image.gl.pipeline.filter.effect.PokaDotEffect;
import image.gl.pipeline.filter.effect.SphereRefractionEffect;
import image.gl.pipeline.filter.effect.VignetteEffect;
import image.gl.pipeline.filter.processing.ArtEffect1;
import image.gl.pipeline.filter.processing.ArtEffect2;
import image.gl.pipeline.filter.processing.ArtEffect3;
import image.gl.pipeline.filter.processing.ArtEffect4;
import image.gl.pipeline.filter.processing.MotionBlurEffect;
import image.gl.pipeline.filter.processing.SharpenEffect;
import image.gl.pipeline.filter.processing.SoftEffect;
import image.gl.pipeline.filter.processing.ZoomBlurEffect;
import image.gl.pipeline.filter.stylize.CartoonEffect;
import image.gl.pipeline.filter.stylize.SketchEffect;
import image.gl.pipeline.result.ResultHolder;
import image.gl.pipeline.source.ImageSource;
import image.gl.pipeline.source.ImageSourceView;
import imageeffect.EffectPrefs;
import imageeffect.ImageUtils;
import imageeffect.colorpicker.ColorPickerDialog;
import real.dialog.BrightnessContrastDialog;
import real.dialog.CartoonDialog;
import real.dialog.CrossHatchDialog;
import real.dialog.GifMakerDialog;
import real.dialog.HsvDialog;
import real.dialog.LevelsDialog;
import real.dialog.RgbDialog;
import real.dialog.TutorialDialog;
import real.dialog.VignetteDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.Ragnarok.BitmapFilter;
import cn.Ragnarok.BlurFilter;
import cn.Ragnarok.OilFilter;

import com.garvonia.androidpermissions.PermissionManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import vila.android.pro.photo.R;

/**
 * Must be hosted by an AllInOneActivity, because onCreateView casts getActivity() to that type and
 * later writes imageUri on it. All view fields are bound inside onCreateView, so no public method
 * here may be called before the view exists.
 */
public class EditorFragment extends Fragment{
    /**
     * chooseLayout is shown until an image has been loaded, and mainLayout only after that.
     * Several handlers check which one is visible and ignore input, or change what the back key
     * does, while the chooser is up.
     */
    LinearLayout mainLayout, chooseLayout, toolContent, subToolContainer;
    /**
     * One slider serves steps 2, 4 and 5, and its meaning depends on currentStep and
     * currentEffect. onValueChanged reads it only when the finger is lifted, so each drag starts
     * at most one task.
     */
    public SeekBar valueSeekBar;
    public LinearLayout valueContent;
    DrawingView editView;
    /**
     * Holds -1 until the first presentStepContainer call, then one of 1..6: 1 zoom/pan, 2 outline
     * drawing, 3 area selection, 4 effect, 5 brush, 6 done. While it is -1, presentStepContainer
     * accepts a step even though mainLayout is still hidden.
     */
    public int currentStep = -1;
    /**
     * The last step other than zoom (1). A second tap on zoom returns to it, so it must never hold
     * 1.
     */
    public int previousStep = -1;
    ImageView zoomIcon, drawShapeIcon, selectIcon, effectIcon, brushIcon, doneIcon, settingIcon;
    LinearLayout zoomContent, drawContent, selectContent, effectContent, editContent, doneContent;
    Button gradientButton, applyButton, resetButton, saveTempButton, saveFinalButton, shareButton;
    LinearLayout toolContainer;
    ImageView drawOutlineIcon;
    ImageView eraserIcon;
    ImageView colorIcon;
    ImageView overIcon;
    ImageView underIcon;
    ImageView brushDrawIcon;
    ImageView brushEraserIcon;
    /**
     * These two lists run parallel to effectKeys and effectTitles. Position i is the view for
     * effect index i, which presentEffectStep uses to recolour labels.
     */
    ArrayList<ImageView> effectIcons;
    ArrayList<TextView> effectTextViews;
    Context context;
    LinearLayout perspectiveLayout;
    TextView zoomInfoText;

    Button cameraButton, galleryButton, adButton;

    /**
     * The static field holds the stream most recently opened by saveImageToExternal. It is
     * reassigned on every save, so overlapping saves share it.
     */
    public static FileOutputStream outputStream;
    View rootView;
    TextView versionText;
    Button switchModeButton, guideButton;

    private AdView bannerAd;
    private AdRequest adRequest;
    public boolean pendingResult = false;
    /**
     * 1 is the simple mode, which hides the select and outline steps and the gradient tool. 2
     * shows them. showModeSwitchDialog flips between the two.
     */
    public int editMode = 1;
    public LinearLayout glContainer;
    private ImagePipeline pipeline;
    private GLImageView glView;
    /**
     * The GPU filter currently attached to imageSource. Every GPU effect case detaches this
     * instance from both the source and the pipeline before it builds the replacement, so the
     * field must always point to whatever is attached.
     */
    public ImageFilter currentFilter;
    private ImageSource imageSource;
    /**
     * This field is shared between ApplyEffectTask and the bitmapResult callback. onPreExecute
     * fills it with a copy of the source, CPU cases overwrite it in the background, and the GPU
     * callback overwrites it with the rendered frame.
     */
    Bitmap previewBitmap;
    /**
     * showProgressDialog replaces this field each time it runs. The task and callback paths
     * dismiss whichever dialog was shown last.
     */
    public ProgressDialog progressDialog;
    /**
     * Receives every frame the GPU filter produces. It ignores frames unless allowPreviewUpdate is
     * false, and it ignores degenerate frames.
     */
    ResultHolder bitmapResult;
    /**
     * GPU frames are applied only while this is false. presentEffectStep clears it when an effect
     * is chosen, and onResume sets it again. That means the first render of the placeholder
     * drawable, and any render after returning to the fragment, are dropped until an effect is
     * picked.
     */
    boolean allowPreviewUpdate = true;
    /**
     * Set by the banner listener once an ad has arrived. showBannerAd and showSubTools check it so
     * an empty banner is never made visible.
     */
    private boolean adLoaded = false;
    public InterstitialAd popupAd;
    /**
     * Index into effectKeys, effectTitles and ImageUtils.effectParams. It is -1 until an effect is
     * chosen, and step 4 turns -1 into effect 0.
     */
    public int currentEffect = -1;

    AllInOneActivity activity;
    private void afterStartDelay() {
    }
    /**
     * Builds the hidden GPU chain: an ImageSourceView feeding one filter whose output goes to
     * bitmapResult. It must run after editView exists, since the callback posts into it.
     * ApplyEffectTask later swaps the filter and the source bitmap but keeps this same pipeline
     * and view.
     */
    private void setupEffectPipeline() {
        bitmapResult = new ResultHolder(new ResultHolder.Callback() {
            @Override
            public void onResult(Bitmap result) {
                // Frames are applied only after an effect has been picked, so the startup render
                // of the placeholder drawable never reaches the drawing view.
                if (!allowPreviewUpdate) {
                    previewBitmap = result;
                    // A frame whose width or height is 1 pixel or less is dropped without
                    // dismissing the progress dialog. Only a real-sized result replaces the
                    // preview.
                    if (result.getHeight() > 1 && result.getWidth() > 1) {
                        // The callback may run off the UI thread, so the view update and the
                        // dialog dismiss are posted to the activity's UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                editView.applyEffect(previewBitmap);
                                progressDialog.dismiss();
                            }
                        });
                    }
                }
            }
        });
        glContainer = (LinearLayout) rootView.findViewById(R.id.work_opengl_layer);
        glView = new GLImageView(activity);
        glContainer.addView(glView);
        // The GL view is forced to 1 pixel high so it takes no visible room. It exists only to run
        // the filters offscreen for bitmapResult.
        glView.getLayoutParams().height = 1;
        glView.requestLayout();
        pipeline = new ImagePipeline();
        glView.setPipeline(pipeline);
        // Starts from a bundled drawable. Every GPU effect case replaces this with
        // editView.sourceBitmap before it resumes.
        imageSource = new ImageSourceView(glView, activity, R.drawable.preview_1);
        // This initial filter only fills currentFilter, so the first effect swap has an instance
        // to detach.
        currentFilter = new SaturationFilter(2.0f);
        currentFilter.setResultHolder(bitmapResult);
        imageSource.addTarget(currentFilter);
        pipeline.setSource(imageSource);
        // resume must come after the source and filter are wired. requestRender then triggers the
        // first frame, which the callback drops while allowPreviewUpdate is still true.
        pipeline.resume();
        glView.requestRender();
    }

    /**
     * Only the release of the slider is acted on. Progress changes during the drag do nothing, so
     * each drag costs at most one task.
     */
    private void setupValueSeekBar() {
        valueContent = (LinearLayout) rootView.findViewById(R.id.work_value_content);
        valueSeekBar = (SeekBar) rootView.findViewById(R.id.work_seek_value);
        valueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                onValueChanged();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
    }

    /**
     * Each step icon passes a fixed step number to presentStepContainer: zoom 1, draw 2, select 3,
     * effect 4, brush 5, done 6. ImageUtils.loadEffectIcons must already have run, because every
     * icon is read from ImageUtils.effectIcons.
     */
    private void setupStepButtons() {
        zoomIcon = (ImageView) rootView.findViewById(R.id.work_step_im_zoom);
        drawShapeIcon = (ImageView) rootView.findViewById(R.id.work_step_im_draw_shape);
        selectIcon = (ImageView) rootView.findViewById(R.id.work_step_im_select);
        effectIcon = (ImageView) rootView.findViewById(R.id.work_step_im_effect);
        brushIcon = (ImageView) rootView.findViewById(R.id.work_step_im_brush);
        doneIcon = (ImageView) rootView.findViewById(R.id.work_step_im_done);
        settingIcon = (ImageView) rootView.findViewById(R.id.work_step_im_setting);
        // Zoom starts highlighted here. presentStepContainer(2) in onCreateView then redraws all
        // six icons for the real starting step.
        zoomIcon.setImageBitmap(ImageUtils.effectIcons.get("step_zoom_select"));
        drawShapeIcon.setImageBitmap(ImageUtils.effectIcons.get("step_draw_un_select"));
        selectIcon.setImageBitmap(ImageUtils.effectIcons.get("step_select_un_select"));
        effectIcon.setImageBitmap(ImageUtils.effectIcons.get("step_effect_un_select"));
        brushIcon.setImageBitmap(ImageUtils.effectIcons.get("step_brush_un_select"));
        doneIcon.setImageBitmap(ImageUtils.effectIcons.get("step_done_un_select"));
        zoomIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentStepContainer(1);
            }
        });
        drawShapeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentStepContainer(2);
            }
        });
        selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentStepContainer(3);
            }
        });
        effectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentStepContainer(4);
            }
        });
        brushIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentStepContainer(5);
            }
        });
        doneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentStepContainer(6);
            }
        });
        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings open only from the editing screen. The chooser has its own button,
                // cameraButton, that also calls openSettings.
                if (mainLayout.getVisibility() == View.VISIBLE) {
                    openSettings();
                }
            }
        });
    }
    /**
     * These six panels are what hideStepContents hides and presentStepContainer reveals one at a
     * time. setupBrushPanel adds effect tiles into effectContent, so this must run before it.
     */
    private void bindStepContents() {
        zoomContent = (LinearLayout) rootView.findViewById(R.id.step_zoom_content);
        drawContent = (LinearLayout) rootView.findViewById(R.id.work_step_draw_content);
        selectContent = (LinearLayout) rootView.findViewById(R.id.step_select_content);
        effectContent = (LinearLayout) rootView.findViewById(R.id.work_step_effect_content);
        editContent = (LinearLayout) rootView.findViewById(R.id.work_step_edit_content);
        doneContent = (LinearLayout) rootView.findViewById(R.id.step_done_content);
    }
    private void setupEditView() {
        editView = new DrawingView(context, this);
        mainLayout.addView(editView);
    }
    private void setupToolContent() {
        toolContent = (LinearLayout) rootView.findViewById(R.id.tool_layout_content);
        subToolContainer = (LinearLayout) rootView.findViewById(R.id.sub_tool_container);
        // Returning true consumes every touch on the tool area, so touches there never fall
        // through to the drawing view beneath.
        toolContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }
    /**
     * Wires three panels. The outline draw/eraser pair comes first, then the effect strip built
     * from effectKeys and effectTitles, then the brush tools and the done step buttons. It needs
     * rootView, effectContent and editView already set, which the order of calls in onCreateView
     * guarantees.
     */
    private void setupBrushPanel() {
        drawOutlineIcon = (ImageView) rootView.findViewById(R.id.step_draw_bt_draw);
        eraserIcon = (ImageView) rootView.findViewById(R.id.step_draw_bt_eraser);
        resetButton = (Button) rootView.findViewById(R.id.step_draw_bt_reset);
        drawOutlineIcon.setImageBitmap(ImageUtils.effectIcons.get("draw_select"));
        eraserIcon.setImageBitmap(ImageUtils.effectIcons.get("eraser_un_select"));
        drawOutlineIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the chooser is showing. updateDrawEraseIcons then redraws the pair
                // from editView.drawEnabled.
                if (chooseLayout.getVisibility() != View.VISIBLE) {
                    selectDrawMode();
                    updateDrawEraseIcons();
                }
            }
        });
        eraserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chooseLayout.getVisibility() != View.VISIBLE) {
                    selectEraserMode();
                    updateDrawEraseIcons();
                }
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClearAll();
            }
        });

        // Builds one tile per effect: an icon over a one-line, end-ellipsized title. The tiles are
        // added in index order, so a tile's position in effectContent, its index in the two lists
        // and its effect number are all the same.
        effectIcons = new ArrayList<>();
        effectTextViews = new ArrayList<>();
        // effectCount must not exceed the length of effectKeys or effectTitles. Both arrays hold
        // 36 entries, matching effectCount.
        for (int i = 0; i < effectCount; i++) {
            final ImageView  iconView = new ImageView(context);
            iconView.setImageBitmap(ImageUtils.effectIcons.get(effectKeys[i]));
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(10, 10, 10, 10);
            linearLayout.setLayoutParams(lp);
            linearLayout.setGravity(Gravity.CENTER);
            TextView textView = new TextView(context);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            textView.setText(effectTitles[i]);
            // The dimension is already in pixels, so the size is set with COMPLEX_UNIT_PX to avoid
            // scaling it a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.common_text_size));
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setMaxLines(1);
            linearLayout.addView(iconView);
            linearLayout.addView(textView);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.effect_width);
            layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.effect_height);
            iconView.setLayoutParams(layoutParams);
            // The loop index is copied into a final local so each click listener keeps its own
            // effect number rather than the loop's last value.
            final int effectIndex = i;
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presentEffectStep(effectIndex);
                }
            });
            effectIcons.add(iconView);
            effectTextViews.add(textView);
            // Each tile goes into effectContent, the panel that step 4 makes visible.
            effectContent.addView(linearLayout);
        }
        effectContent.requestLayout();
        gradientButton = (Button) rootView.findViewById(R.id.brush_gradient);
        overIcon = (ImageView) rootView.findViewById(R.id.brush_step_over);
        underIcon = (ImageView) rootView.findViewById(R.id.brush_step_under);
        colorIcon = (ImageView) rootView.findViewById(R.id.brush_step_color);
        brushDrawIcon = (ImageView) rootView.findViewById(R.id.brush_step_draw);
        brushEraserIcon = (ImageView) rootView.findViewById(R.id.brush_step_eraser);
        overIcon.setImageBitmap(ImageUtils.effectIcons.get("over_select"));
        underIcon.setImageBitmap(ImageUtils.effectIcons.get("under_un_select"));
        // Lollipop and later show the brush colour as a SRC_ATOP tint over the icon. Older
        // versions, or any failure while tinting, fall back to a solid background. setBrushColor
        // repeats this scheme for each picked colour.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                colorIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            } else {
                colorIcon.setBackgroundColor(Color.BLACK);
            }
        } catch (Exception ex) {
            colorIcon.setBackgroundColor(Color.BLACK);
        }
        brushDrawIcon.setImageBitmap(ImageUtils.effectIcons.get("brush_un_select"));
        brushEraserIcon.setImageBitmap(ImageUtils.effectIcons.get("eraser_un_select"));
        gradientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first press only switches to the gradient tool and keeps the current kind.
                // Later presses, while already in gradient mode, move to the next kind.
                if (!editView.gradientMode) {
                    selectBrushTool(5);
                }
                else {
                    // The kinds cycle 1 → 3 → 2 → 1: (1+1)%3+1 = 3, (3+1)%3+1 = 2, and (2+1)%3+1 =
                    // 1. The result always stays within the three kinds that selectBrushTool
                    // draws.
                    editView.gradientKind = (editView.gradientKind + 1) % 3 + 1;
                    selectBrushTool(5);
                }
            }
        });
        gradientButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press toggles gradientLocked. The "L" label marks it as set, and
                // selectBrushTool case 5 restores the label.
                editView.gradientLocked = !editView.gradientLocked;
                if (editView.gradientLocked) {
                    gradientButton.setText("L");
                    Toast.makeText(context, "Gradient locked", Toast.LENGTH_SHORT).show();
                }
                else {
                    gradientButton.setText("");
                    Toast.makeText(context, "Gradient unlocked", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        overIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        colorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on black, whatever colour is current. The chosen colour
                // goes to setBrushColor, which updates both editView.penColor and this icon.
                new ColorPickerDialog(context, Color.BLACK,
                        new ColorPickerDialog.Callback() {
                            public void onColorSelected(int color) {
                                setBrushColor(color);
                            }
                        }).show();
            }
        });
        // The brush tools map to selectBrushTool numbers: over 1, under 2, pen 3, eraser 4. The
        // gradient button is 5.
        overIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBrushTool(1);
            }
        });
        underIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBrushTool(2);
            }
        });
        brushDrawIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBrushTool(3);
            }
        });
        brushEraserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBrushTool(4);
            }
        });

        // These are the three actions of the done step. Save temporary only confirms and shows the
        // overlay, save final writes a file, and share writes a fixed-name file and sends it.
        saveTempButton = (Button) rootView.findViewById(R.id.step_done_bt_save_temporary);
        saveFinalButton = (Button) rootView.findViewById(R.id.step_done_bt_save_final);
        shareButton = (Button) rootView.findViewById(R.id.step_done_bt_share);
        saveTempButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTemporary();
            }
        });
        saveFinalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFinalSaveDialog();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareResult();
            }
        });
    }
    /**
     * Shares the current composed result under the fixed name "share_photo", so each share
     * overwrites the previous shared file.
     */
    private void shareResult() {
        Bitmap bitmap = editView.getResultImage();
        shareBitmap(bitmap, "share_photo");
    }
    /**
     * Draw and erase are mutually exclusive flags on the view. Setting one always clears the
     * other.
     */
    private void selectDrawMode() {
        editView.drawEnabled = true;
        editView.eraseActive = false;
    }
    private void selectEraserMode() {
        editView.eraseActive = true;
        editView.drawEnabled = false;
    }
    /**
     * Hides all six step panels. presentStepContainer calls this before it reveals the one for the
     * new step.
     */
    private void hideStepContents() {
        zoomContent.setVisibility(View.GONE);
        drawContent.setVisibility(View.GONE);
        selectContent.setVisibility(View.GONE);
        effectContent.setVisibility(View.GONE);
        editContent.setVisibility(View.GONE);
        doneContent.setVisibility(View.GONE);
    }
    /**
     * Writes the bitmap through saveImageToExternal, then rebuilds the same path to attach it to
     * an ACTION_SEND chooser. The bitmap is recycled after the chooser starts, so the caller must
     * not use it again. Any failure, including the write, is only printed.
     */
    private void shareBitmap(Bitmap bitmap, String title) {
        try {
            saveImageToExternal(title, bitmap);
            // The directory, name and extension must match what saveImageToExternal builds, or the
            // share would point at a different file.
            File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/easy photoshop");
            root.mkdirs();
            String type = EffectPrefs.getType(context).toLowerCase();
            File sendFile = new File(root, title + "." + type);
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            // NEW_TASK lets the chooser start outside the fragment's task stack.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sendFile));
            shareIntent.setType("image/*");
            startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_via)));
            bitmap.recycle();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Makes tool 1..5 the only active brush flag on the view. Any other number clears all five.
     * All four tool icons and the gradient background are reset to unselected, then only the
     * chosen one is highlighted.
     */
    private void selectBrushTool(int tool) {
        editView.overMode = tool == 1;
        editView.underMode = tool == 2;
        editView.penStyle = tool == 3;
        editView.eraserStyle = tool == 4;
        editView.gradientMode = tool == 5;
        gradientButton.setBackgroundResource(R.drawable.gradient_l_un_select);
        overIcon.setImageBitmap(ImageUtils.effectIcons.get("over_un_select"));
        underIcon.setImageBitmap(ImageUtils.effectIcons.get("under_un_select"));
        brushDrawIcon.setImageBitmap(ImageUtils.effectIcons.get("brush_un_select"));
        brushEraserIcon.setImageBitmap(ImageUtils.effectIcons.get("eraser_un_select"));
        switch (tool) {
            case 1:
                showHint("select icon to make effect over");
                overIcon.setImageBitmap(ImageUtils.effectIcons.get("over_select"));
                // Over and under also switch the view's paint mode to 1 or 2. Pen and eraser leave
                // the paint mode unchanged.
                editView.setPaintMode(1);
                break;
            case 2:
                showHint("select icon to clear effect");
                underIcon.setImageBitmap(ImageUtils.effectIcons.get("under_select"));
                editView.setPaintMode(2);
                break;
            case 3:
                showHint("select icon to draw some thing on your picture");
                brushDrawIcon.setImageBitmap(ImageUtils.effectIcons.get("brush_select"));
                break;
            case 4:
                showHint("select icon to eraser which you draw");
                brushEraserIcon.setImageBitmap(ImageUtils.effectIcons.get("eraser_select"));
                break;
            case 5:
                // Each gradient kind has its own highlighted background: 1 linear, 2 and 3 the two
                // circle variants. The "L" label is restored from gradientLocked, because the
                // reset above does not touch the text.
                if (editView.gradientKind  == 1) {
                    showHint("Linear gradient");
                    gradientButton.setBackgroundResource(R.drawable.gradient_l_select);
                }
                else  if (editView.gradientKind == 2) {
                    showHint("Circle gradient");
                    gradientButton.setBackgroundResource(R.drawable.gradient_r_select);
                }
                else  if (editView.gradientKind == 3) {
                    showHint("Circle gradient");
                    gradientButton.setBackgroundResource(R.drawable.gradient_r_i_select);
                }
                if (editView.gradientLocked) {
                    gradientButton.setText("L");
                }
                else {
                    gradientButton.setText("");
                }
                break;
        }
    }
    /**
     * Back-key handling. On the chooser, pressing back twice within two seconds ends the app; any
     * other press shows a toast. On the editing screen, a dialog offers returning to the menu,
     * exiting or cancelling.
     */
    public void showExitDialog() {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(context);
        if (chooseLayout.getVisibility() == View.VISIBLE) {
            // A second press while the flag is still set finishes the activity and kills the
            // process at once.
            if (backPressed) {
                activity.finish();
                System.exit(0);
            }
            Toast.makeText(context, "Press back again to exit app", Toast.LENGTH_SHORT).show();
            backPressed = true;
            // Clears the flag after 2000 ms, so the two presses must fall within that window.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressed = false;
                }
            }, 2000);
        } else {
            // Only the editing screen gets a title and message, because the dialog is shown only
            // when the chooser is GONE.
            confirmDialog.setTitle(ImageUtils.colorHtml(context.getResources().getColor(R.color.title_color), context.getResources().getString(R.string.exit_work_title)));
            confirmDialog.setMessage(Html.fromHtml("<font color = 'black'>To make sure app work normally, after loading many images, we highly recommend you exit app and open it again to prevent memory leak problem</font>"));
        }
        confirmDialog.setCancelable(true);
        if (chooseLayout.getVisibility() == View.VISIBLE) {
            confirmDialog.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    activity.finish();
                    System.exit(0);
                }
            });
        } else {
            // Menu restarts the hosting activity with its own launch intent, which brings back a
            // fresh chooser screen.
            confirmDialog.setPositiveButton("Menu", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    Intent startMain = activity.getIntent();
                    activity.finish();
                    startActivity(startMain);
                }
            });
            confirmDialog.setNeutralButton("Exit app", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    activity.finish();
                    System.exit(0);
                }
            });
        }
        confirmDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = confirmDialog.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ImageUtils.setDialogBackground(alert);
            }
        });
        // On the chooser this dialog is built but never shown, so there only the double-press path
        // above acts.
        if (chooseLayout.getVisibility() == View.GONE) {
            alert.show();
        }
    }
    /**
     * Users with ImageUtils.enabled never see this ad. For everyone else each call has a 25%
     * chance to show the interstitial, if one exists. The stored counter rises by one per call and
     * drops to 0 only when the ad is shown.
     */
    public void maybeShowPopupAd() {
        if (!ImageUtils.enabled) {
            int maybeAdCount = EffectPrefs.getCount(context);
            maybeAdCount++;
            double rnd = Math.random();
            if (rnd <= 0.25 && popupAd != null) {
                maybeAdCount = 0;
                popupAd.show();
            }
            EffectPrefs.saveCount(context, maybeAdCount);
        }
    }
    /**
     * The power is divided by 10 before it is sent. For example, power 35 and angle 90 become the
     * strings "3.5" and "90.0", which case 11 parses as floats. The task reads currentEffect, so
     * that must still be 11 when this runs.
     */
    public void applyMotionBlur(float power, float angle) {
        Log.d("EDITOR", "applyMotionBlur " + power + " " + angle);
        ApplyEffectTask job = new ApplyEffectTask();
        job.execute(new String[]{"" + power / 10, "" + angle});
    }
    /**
     * The power is divided by 100. The centre goes as x then y, and case 12 mirrors y; for
     * example, power 50 at (0.3, 0.2) becomes 0.5 at (0.3, 0.8).
     */
    public void applyZoomBlur(float power, PointF center) {
        Log.d("EDITOR", "applyZoomBlur " + power + " " + center.x + " " + center.y);
        ApplyEffectTask job = new ApplyEffectTask();
        job.execute(new String[]{"" + power / 100, "" + center.x, "" + center.y});
    }
    /**
     * Simple mode (1) hides the outline, select and gradient controls and jumps to the effect
     * step. That jump falls back to step 3 if no area is filled yet. The switch button always
     * names the other mode.
     */
    public void setEditMode(int mode) {
        editMode = mode;
        if (editMode == 1) {
            selectIcon.setVisibility(View.GONE);
            drawShapeIcon.setVisibility(View.GONE);
            gradientButton.setVisibility(View.GONE);
            presentStepContainer(4);
            switchModeButton.setText(context.getResources().getString(R.string.button_switch_pro));
        } else {
            drawShapeIcon.setVisibility(View.VISIBLE);
            selectIcon.setVisibility(View.VISIBLE);
            gradientButton.setVisibility(View.VISIBLE);
            switchModeButton.setText(context.getResources().getString(R.string.button_switch_simple));
        }
    }
    /**
     * The message resource uses "@@" as a paragraph marker, which becomes two HTML line breaks
     * before fromHtml. The view argument is not read.
     */
    public void showNoAreaDialog(View view) {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(context);
        confirmDialog.setTitle(ImageUtils.colorHtml(context.getResources().getColor(R.color.title_color), context.getResources().getString(R.string.no_area_dialog_title)));
        confirmDialog.setMessage(Html.fromHtml(context.getResources().getString(R.string.no_area_dialog_body).replaceAll("@@", "<br><br>")));
        confirmDialog.setCancelable(true);
        confirmDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = confirmDialog.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ImageUtils.setDialogBackground(alert);
            }
        });
        alert.show();
    }
    /**
     * Makes a new spinner dialog on every call and stores it in progressDialog. The message is
     * wrapped in an orange font tag, so msg is treated as HTML.
     */
    public void showProgressDialog(String msg) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(Html.fromHtml("<font color = '#e67e22'>" + msg + "</font>"));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Writes the bitmap into a fixed Pictures subfolder at full quality. Name plus the type from
     * EffectPrefs gives the file name; for example, "a" with type "PNG" becomes a.png. The media
     * scanner is then asked to index the file. Any write error is rethrown as a bare IOException.
     */
    public void saveImageToExternal(String imgName, Bitmap bm) throws IOException {
        Log.d("EDITOR", "saveImageToExternal");
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/easy photoshop");
        root.mkdirs();
        String type = EffectPrefs.getType(context).toLowerCase();
        File file = new File(root, imgName + "." + type);
        // The stream is opened outside the try, so a failure to create the file leaves as the
        // original exception rather than the bare IOException below.
        outputStream = new FileOutputStream(file);
        try {
            // Only "png" picks PNG. Every other type falls back to JPEG, and 100 is the maximum
            // quality; PNG ignores the quality argument.
            if (type.equals("png")) {
                bm.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            } else {
                bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            }
            outputStream.flush();
            outputStream.close();
            // Scanning makes the new file visible to gallery apps. The listener only logs the path
            // and URI.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        } catch (Exception ex) {
            // The stream is closed before rethrowing. The cause is not kept, so callers see only a
            // plain IOException.
            Log.d("EDITOR ", "error " + ex.toString());
            outputStream.close();
            throw new IOException();
        }
    }
    /**
     * Builds a new request on every load. onAdClosed calls this, so the next popup has a fresh ad.
     */
    public void loadPopupAd() {
        adRequest = new AdRequest.Builder().build();
        popupAd.loadAd(adRequest);
    }
    /**
     * Serves both glass sphere (29) and sphere refraction (30). The task picks the filter from
     * currentEffect, not from this method. The radius is sent unscaled, and y is mirrored later,
     * as in zoom blur.
     */
    public void applyGlassSphere(float radius, PointF center) {
        Log.d("EDITOR", "applyGlassSphereEffect " + radius + " " + center.x + " " + center.y);
        ApplyEffectTask job = new ApplyEffectTask();
        job.execute(new String[]{"" + radius, "" + center.x, "" + center.y});
    }
    /**
     * Stores the colour on the view and shows it on the colour icon in the same way
     * setupBrushPanel shows black. Case 24 also reads penColor as the vignette colour.
     */
    public void setBrushColor(int color) {
        editView.penColor = color;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                colorIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            } else {
                colorIcon.setBackgroundColor(color);
            }
        } catch (Exception ex) {
            colorIcon.setBackgroundColor(color);
        }
    }
    /**
     * Title and message describe the mode the user would switch to. OK toggles editMode between 1
     * and 2 through setEditMode, and Cancel changes nothing.
     */
    public void showModeSwitchDialog(View view) {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(context);
        confirmDialog.setTitle(ImageUtils.colorHtml(context.getResources().getColor(R.color.title_color),
                context.getResources().getString(editMode == 1 ? R.string.advance_mode_title : R.string.simple_mode_title)));
        confirmDialog.setMessage(Html.fromHtml(context.getResources().getString(
                editMode == 1 ? R.string.advance_mode_message : R.string.simple_mode_message).replaceAll("@@", "<br><br>")));
        confirmDialog.setCancelable(true);
        confirmDialog.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                setEditMode(editMode == 1 ? 2 : 1);
            }
        });
        confirmDialog.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = confirmDialog.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ImageUtils.setDialogBackground(alert);
            }
        });
        alert.show();
    }
    public void showHint(String hint) {
    }
    /**
     * Offers the paid package's store listing through a market: URI with NEW_TASK. If no store app
     * handles the intent, startActivity throws, because nothing here catches
     * ActivityNotFoundException.
     */
    public void buyProVersion(View view) {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(context);
        confirmDialog.setTitle(ImageUtils.colorHtml(context.getResources().getColor(R.color.title_color), context.getResources().getString(R.string.buy_dialog_title)));
        confirmDialog.setMessage(Html.fromHtml(context.getResources().getString(R.string.buy_dialog_body).replaceAll("@@", "<br><br>")));
        confirmDialog.setCancelable(true);
        confirmDialog.setPositiveButton("Go to store", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=vila.android.pro.photo"));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
        confirmDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = confirmDialog.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ImageUtils.setDialogBackground(alert);
            }
        });
        alert.show();
    }
    /**
     * Request code 2 marks the gallery pick in onActivityResult.
     */
    public void openGallery() {
        Log.d("EDITOR", "open galery");
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 2);
    }
    /**
     * Selects an effect and starts it. Without a filled area it shows the no-area dialog instead.
     * Otherwise the previous label is recoloured and the slider is set from the stored params. The
     * effect then runs in one of three ways: its dialog opens, it waits for a drawn shape (11, 12,
     * 29, 30), or a task starts at once with the slider value.
     */
    public void presentEffectStep(int effectIndex) {
        Log.d("EDITOR", "presentEffectStep " + effectIndex);
        if (!editView.fillRequested) {
            showNoAreaDialog(null);
        } else {
            // Clearing this lets GPU frames from the task about to start reach the drawing view.
            allowPreviewUpdate = false;
            // Resets the previous effect's label to white before switching, then marks the new one
            // with the effect colour.
            effectTextViews.get(currentEffect).setTextColor(Color.WHITE);
            currentEffect = effectIndex;
            valueContent.setVisibility(View.VISIBLE);
            effectTextViews.get(currentEffect).setTextColor(context.getResources().getColor(R.color.effect_color));
            // Motion blur waits for a drawn line, zoom blur for a circle, and the two spheres for
            // a radius. The view reads these flags to know which gesture to collect.
            editView.lineShape = currentEffect == 11;
            editView.circleShape = currentEffect == 12;
            editView.radiusShape = currentEffect == 29 || currentEffect == 30;
            // The slider is shown only for effects whose stored params hold exactly one value,
            // plus the colour blend (27), whose slider sets its strength.
            valueContent.setVisibility((currentEffect == 27 || ImageUtils.effectParams[currentEffect].size() == 1) ? View.VISIBLE : View.GONE);
            switch (currentEffect) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    break;
                case 4:
                    // Blur stores its radius as progress/8+1, so the inverse is (value-1)*8. For
                    // example, a stored 3.5 gives progress 20, and case 4 turns that back into
                    // radius 3 and value 3.5.
                    valueSeekBar.setProgress((int) (((Float) ImageUtils.effectParams[currentEffect].get(0) - 1) * 8));
                    break;
                case 5:
                    break;
                case 6:
                    // Oil stores progress/15. For example, a stored 2.6667 gives progress 40,
                    // which case 6 passes as 40/15 = 2.
                    valueSeekBar.setProgress((int)((Float) ImageUtils.effectParams[currentEffect].get(0) * 15));
                    break;
                case 7:
                    // Effects 7 and 8 store the raw progress as an Integer, so it goes back to the
                    // slider unchanged.
                    valueSeekBar.setProgress((Integer) ImageUtils.effectParams[currentEffect].get(0));
                    break;
                case 8:
                    valueSeekBar.setProgress((Integer) ImageUtils.effectParams[currentEffect].get(0));
                    break;
                case 9:
                    break;
                case 10:
                    break;
                case 11:
                    // Shape effects only show a hint. The switch below starts no task for them;
                    // that happens once the gesture calls applyMotionBlur, applyZoomBlur or
                    // applyGlassSphere.
                    Toast.makeText(context, context.getResources().getString(R.string.toast_motion_effect), Toast.LENGTH_SHORT).show();
                    break;
                case 12:
                    Toast.makeText(context, context.getResources().getString(R.string.toast_zoom_effect), Toast.LENGTH_SHORT).show();
                    break;
                case 13:
                    // Emboss stores progress/25, so a stored 1.2 gives progress 30.
                    valueSeekBar.setProgress((int)((Float) ImageUtils.effectParams[currentEffect].get(0) * 25.0f));
                    break;
                case 14:
                    break;
                case 15:
                    break;
                case 16:
                    // Art effects store progress/10. For example, a stored 4.7 gives progress 47,
                    // while the filter itself receives the integer quotient 4.
                    valueSeekBar.setProgress((int)((Float) ImageUtils.effectParams[currentEffect].get(0) * 10.0f));
                    break;
                case 17:
                    valueSeekBar.setProgress((int)((Float) ImageUtils.effectParams[currentEffect].get(0) * 10.0f));
                    break;
                case 18:
                    valueSeekBar.setProgress((int)((Float) ImageUtils.effectParams[currentEffect].get(0) * 10.0f));
                    break;
                case 19:
                    valueSeekBar.setProgress((int)((Float) ImageUtils.effectParams[currentEffect].get(0) * 10.0f));
                    break;
                case 20:
                    // Sharpen stores progress/20, so a stored 2.5 gives progress 50.
                    valueSeekBar.setProgress((int)((Float) ImageUtils.effectParams[currentEffect].get(0) * 20.0f));
                    break;
                case 21:
                    // Soft stores progress/100, so a stored 0.4 gives progress 40.
                    valueSeekBar.setProgress((int)((Float) ImageUtils.effectParams[currentEffect].get(0) * 100.0f));
                    break;
                case 22:
                    break;
                case 23:
                    // Pokadot stores progress/1000, so a stored 0.05 gives progress 50.
                    valueSeekBar.setProgress((int)((Float) ImageUtils.effectParams[currentEffect].get(0) * 1000.0f));
                    break;
                case 24:
                    break;
                case 25:
                    break;
                case 26:
                    break;
                case 27:
                    // Index 3 of the colour blend params is the strength in 0..1. Scaled by 255 it
                    // fills the slider; for example, 0.5 gives 127.
                    valueSeekBar.setProgress((int)((Float) ImageUtils.effectParams[currentEffect].get(3) * 255));
                    break;
                case 28:
                    break;
                case 29:
                    Toast.makeText(context, context.getResources().getString(R.string.toast_glass_effect), Toast.LENGTH_SHORT).show();
                    break;
                case 30:
                    Toast.makeText(context, context.getResources().getString(R.string.toast_sphere_effect), Toast.LENGTH_SHORT).show();
                    break;

            }
            // Multi-value effects open a dialog, and the dialog's callback starts the task. Shape
            // effects wait for a gesture. Everything else runs immediately with the current slider
            // value as strings[0].
            if (currentEffect == 1) {
                showBrightnessDialog();
            }
            else if (currentEffect == 2) {
                showHueDialog();
            }
            else if (currentEffect == 3) {
                showRgbDialog();
            }
            else if (currentEffect == 10) {
                showCartoonDialog();
            }
            else if (currentEffect == 11 || currentEffect == 12 || currentEffect == 29 || currentEffect == 30) {

            }
            else if (currentEffect == 15) {
                showCrossHatchDialog();
            }
            else if (currentEffect == 22) {
                showLevelsDialog();
            }
            else if (currentEffect == 24) {
                showVignetteDialog();
            }
            else if (currentEffect == 27) {
                showColorPickerDialog();
            }
            else {
                // The slider value goes as a string. applyEffectInBackground parses it into
                // progress, and the parse falls back to 0 on failure.
                ApplyEffectTask job = new ApplyEffectTask();
                job.execute(new String[]{"" + valueSeekBar.getProgress()});
            }
        }
    }
    /**
     * On first use the tutorial opens after a 100 ms delay.
     */
    public void showInfoDialog() {
        if (EffectPrefs.isFirstUse(context)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TutorialDialog guideDialog = new TutorialDialog(EditorFragment.this.context);
                    guideDialog.setCancelable(true);
                    guideDialog.setCanceledOnTouchOutside(false);
                    guideDialog.show();
                }
            }, 100);
        }
    }
    /**
     * Switches the editing UI to a step. It sets the view's mode flags, shows one content panel,
     * highlights one step icon, and sets the slider from the view state. Tapping the current step
     * again toggles the sub-tool panel, and tapping zoom twice returns to the step before it.
     */
    public void presentStepContainer(int step) {
        // The effect step needs a filled area. Without one, the call shows the explanation and
        // becomes a call for the select step, so step 4 is never entered with nothing filled.
        if (step == 4) {
            if (!editView.fillRequested) {
                showNoAreaDialog(null);
                presentStepContainer(3);
                return;
            }
        }
        Log.d("EDITOR", "presentStepContainer " + step);
        // Steps change only on the editing screen, or on the very first call, while currentStep is
        // still -1.
        if (mainLayout.getVisibility() == View.VISIBLE || currentStep == -1) {
            // A second zoom tap returns to previousStep and leaves the panel as it is. For
            // example, brush (5) → zoom (1) → zoom switches back to 5.
            if (step == currentStep && currentStep == 1 && currentStep != -1) {
                step = previousStep;
            }
            else {
                // Re-tapping the active non-zoom step hides the panel if it is open. Any other
                // change opens it.
                if (step == currentStep && isToolVisible()) {
                    hideSubTools();
                } else {
                    showSubTools();
                }
            }
            currentStep = step;
            // previousStep only ever records non-zoom steps, so the return from zoom has a real
            // target.
            if (currentStep != 1) {
                previousStep = currentStep;
            }
            editView.panEnabled = currentStep == 1;
            // Zoom only turns panning on. The other mode flags keep their values, so the view
            // behaves as in the previous step once zoom is left.
            if (!editView.panEnabled) {
                editView.layersVisible = (currentStep == 2);
                editView.fillMode = (currentStep == 3);
                editView.shapeMode = (currentStep == 4);
                editView.viewLocked = (currentStep == 6);
                editView.brushMode = (currentStep == 5);
            }
            editView.invalidate();
            hideStepContents();
            zoomIcon.setImageBitmap(ImageUtils.effectIcons.get("step_zoom_un_select"));
            drawShapeIcon.setImageBitmap(ImageUtils.effectIcons.get("step_draw_un_select"));
            selectIcon.setImageBitmap(ImageUtils.effectIcons.get("step_select_un_select"));
            effectIcon.setImageBitmap(ImageUtils.effectIcons.get("step_effect_un_select"));
            brushIcon.setImageBitmap(ImageUtils.effectIcons.get("step_brush_un_select"));
            doneIcon.setImageBitmap(ImageUtils.effectIcons.get("step_done_un_select"));
            // The info line shows only for zoom and select, and each of those cases sets its text
            // below.
            zoomInfoText.setVisibility((currentStep == 1 || currentStep == 3) ? View.VISIBLE : View.GONE);
            // Apply shows only in the effect step, and only while the panel is open.
            applyButton.setVisibility((currentStep == 4 && isToolVisible()) ? View.VISIBLE : View.GONE);
            switch (currentStep) {
                case 1:
                    zoomInfoText.setText(context.getResources().getText(R.string.zoom_info));
                    showHint("Use your fingers to zoom or move your picture");
                    zoomContent.setVisibility(View.GONE);
                    zoomIcon.setImageBitmap(ImageUtils.effectIcons.get("step_zoom_select"));
                    valueContent.setVisibility(View.GONE);
                    perspectiveLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    showHint("Use your fingers draw");
                    drawContent.setVisibility(View.VISIBLE);
                    drawShapeIcon.setImageBitmap(ImageUtils.effectIcons.get("step_draw_select"));
                    valueContent.setVisibility(View.VISIBLE);
                    // Maps stroke width to the slider as (width-1)*5. onValueChanged inverts it as
                    // progress/5+1; for example, width 4 → 15 → 4.
                    valueSeekBar.setProgress(((int) editView.strokeWidth - 1) * 5);
                    perspectiveLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    zoomInfoText.setText(context.getResources().getText(R.string.select_info));
                    showHint("Touch into area you want to apply effect later");
                    selectContent.setVisibility(View.VISIBLE);
                    selectIcon.setImageBitmap(ImageUtils.effectIcons.get("step_select_select"));
                    valueContent.setVisibility(View.GONE);
                    perspectiveLayout.setVisibility(View.GONE);
                    break;
                case 4:
                    showHint("Select effect you want");
                    effectContent.setVisibility(View.VISIBLE);
                    effectIcon.setImageBitmap(ImageUtils.effectIcons.get("step_effect_select"));
                    valueContent.setVisibility(View.GONE);
                    // The first visit to the effect step selects effect 0 and runs it, which
                    // restores the original image.
                    if (currentEffect == -1) {
                        currentEffect = 0;
                        presentEffectStep(currentEffect);
                    }
                    // These effects take one slider value. The slider is shown for them again
                    // after the unconditional hide above.
                    if (currentEffect == 4 || currentEffect == 6 || currentEffect == 7 || currentEffect == 8)
                        valueContent.setVisibility(View.VISIBLE);
                    perspectiveLayout.setVisibility(View.GONE);
                    break;
                case 5:
                    showHint("Adjust your result");
                    editContent.setVisibility(View.VISIBLE);
                    brushIcon.setImageBitmap(ImageUtils.effectIcons.get("step_brush_select"));
                    valueContent.setVisibility(View.VISIBLE);
                    valueSeekBar.setProgress(((int) editView.strokeWidth - 1) * 5);
                    perspectiveLayout.setVisibility(View.GONE);
                    break;
                case 6:
                    showHint("This is your result");
                    doneContent.setVisibility(View.VISIBLE);
                    doneIcon.setImageBitmap(ImageUtils.effectIcons.get("step_done_select"));
                    valueContent.setVisibility(View.GONE);
                    perspectiveLayout.setVisibility(View.GONE);
                    break;

            }
        }
    }
    /**
     * Shows the banner only for users without ImageUtils.enabled, only on the editing screen and
     * only once an ad has loaded. It is called both when the ad arrives and when an image is
     * loaded, so whichever happens last makes it visible.
     */
    public void showBannerAd() {
        if (!ImageUtils.enabled) {
            if (chooseLayout.getVisibility() != View.VISIBLE) {
                if (bannerAd != null && adLoaded == true) {
                    bannerAd.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 100);
                }
            }
        }
    }
    public void loadBannerAd() {
        adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
    }
    /**
     * Reports whether the sub-tool panel is open. presentStepContainer uses this for the toggle
     * and for the Apply button.
     */
    public boolean isToolVisible() {
        return subToolContainer.getVisibility() == View.VISIBLE;
    }
    /**
     * Hides the banner, the panel and the Apply button together.
     */
    public void hideSubTools() {
        if (bannerAd != null) {
            bannerAd.setVisibility(View.GONE);
        }
        subToolContainer.setVisibility(View.GONE);
        applyButton.setVisibility(View.GONE);
    }
    /**
     * Opens the panel and the Apply button, and shows the banner under the same conditions as
     * showBannerAd, minus the chooser check.
     */
    public void showSubTools() {
        subToolContainer.setVisibility(View.VISIBLE);
        if (bannerAd != null) {
            if (!ImageUtils.enabled) {
                if (adLoaded) {
                    bannerAd.setVisibility(View.VISIBLE);
                }
            }
        }
        applyButton.setVisibility(View.VISIBLE);
    }
    /**
     * Runs when the slider is released. In steps 2 and 5 it sets the brush size. In step 4 it
     * reruns the current effect with the new value. Other steps ignore the slider.
     */
    public void onValueChanged() {
        switch (currentStep) {
            case 1:
                break;
            case 2:
                showHint("Use this seek bar to change size of out line");
                // For example, progress 17 gives 17/5+1 = 4, so sizes run from 1 upward in steps
                // of five slider units.
                editView.setBrushSize(valueSeekBar.getProgress() / 5 + 1);
                break;
            case 3:

                break;
            case 4:
                showHint("Use this seek bar to change value of selected effect");
                // The colour blend keeps its colour and takes the strength from the slider as
                // progress/255. The list is rebuilt so index 3 holds the new strength before the
                // task reads it.
                if (currentEffect == 27) {
                    float r = (Float) ImageUtils.effectParams[currentEffect].get(0);
                    float g = (Float) ImageUtils.effectParams[currentEffect].get(1);
                    float b = (Float) ImageUtils.effectParams[currentEffect].get(2);

                    ImageUtils.effectParams[currentEffect] = new ArrayList<>();
                    ImageUtils.effectParams[currentEffect].add(r);
                    ImageUtils.effectParams[currentEffect].add(g);
                    ImageUtils.effectParams[currentEffect].add(b);
                    ImageUtils.effectParams[currentEffect].add(valueSeekBar.getProgress() / 255.0f);
                }
                // The task is started here even for the colour blend, whose case reads
                // effectParams rather than the string.
                ApplyEffectTask job = new ApplyEffectTask();
                job.execute(new String[]{"" + valueSeekBar.getProgress()});
                break;
            case 5:
                showHint("Use this seek bar to change size of brush");
                editView.setBrushSize(valueSeekBar.getProgress() / 5 + 1);
                break;
            case 6:
                break;
        }
    }
    public void showAdDialog() {
        Log.d("EDITOR", "open ad");
        new GifMakerDialog(context).show();
    }
    /**
     * Opens SettingActivity. onResume then picks up any new stroke colour when the fragment
     * returns.
     */
    public void openSettings() {
        Log.d("EDITOR", "open setting");
        Intent settingIntent = new Intent(activity, SettingActivity.class);
        startActivity(settingIntent);
    }
    /**
     * Users with ImageUtils.enabled see a different message. Save runs saveFinal, which checks
     * write permission before writing.
     */
    public void showFinalSaveDialog() {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(context);
        confirmDialog.setTitle(ImageUtils.colorHtml(context.getResources().getColor(R.color.title_color), context.getResources().getString(R.string.save_final)));
        if (ImageUtils.enabled) {
            confirmDialog.setMessage(context.getResources().getString(R.string.save_final_body_pro));
        }
        else {
            confirmDialog.setMessage(context.getResources().getString(R.string.save_final_body));
        }
        confirmDialog.setCancelable(true);
        confirmDialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                saveFinal();
            }
        });
        confirmDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = confirmDialog.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ImageUtils.setDialogBackground(alert);
            }
        });
        alert.show();
    }
    /**
     * Asks for write permission, then saves the composed result in a SaveTask. Without permission
     * the user only sees a toast. Errors raised while getting the image or starting the task are
     * logged and swallowed.
     */
    public void saveFinal() {
        PermissionManager.getInstance(context)
                .checkPermissions(Collections.singleton("android.permission.WRITE_EXTERNAL_STORAGE"), new PermissionManager.PermissionRequestListener() {
                    @Override
                    public void onPermissionGranted() {
                        try {
                            Bitmap bitmap = editView.getResultImage();
                            // name file by date
                            String title = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                            // The name is a timestamp with one-second resolution, so two saves
                            // within the same second produce the same name and the second
                            // overwrites the first.
                            SaveTask job = new SaveTask(bitmap, title);
                            // The argument must be a String[]: execute passes it through as the
                            // Object[] params, and doInBackground casts it back to String[].
                            job.execute(new String[0]);
                        } catch (Exception ex) {
                            Log.d("EDITOR", "error final " + ex.toString());
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onPermissionDenied() {
                        Toast.makeText(context, context.getResources().getString(R.string.permission_denied_open_save), Toast.LENGTH_SHORT).show();
                    }
                });
    }
    /**
     * Raw AsyncTask that writes one bitmap off the UI thread. It shows the progress dialog before
     * the write, then dismisses it, recycles the bitmap and shows a toast. It owns the bitmap
     * passed in and recycles it whatever the result.
     */
    class SaveTask  extends AsyncTask {
        public Bitmap bitmap;
        public String fileName;
        String tag = this.getClass().getSimpleName();
        public SaveTask(Bitmap bitmap, String fileName) {
            this.bitmap = bitmap;
            this.fileName = fileName;
        }
        /**
         * The string arguments are not read. The outcome is "ok" or "error", which onSaveFinished
         * turns into a toast.
         */
        protected String saveInBackground(String... strings) {
            try {
                saveImageToExternal(fileName, bitmap);
            } catch (IOException ex) {
                ex.printStackTrace();
                // A write failure gives "error", and the error toast instead of the saved one.
                return "error";
            }
            return "ok";
        }
        protected void onSaveFinished(String result) {
            Log.d(tag + " onPostExecute", "" + result);
            // Dismisses the dialog opened in onPreExecute, through the shared field.
            progressDialog.dismiss();
            // The bitmap is recycled here, so the caller must not reuse it after execute.
            bitmap.recycle();
            Toast.makeText(context, context.getResources().getString("ok".equals(result)
                    ? R.string.toast_saved : R.string.unknow_err), Toast.LENGTH_SHORT).show();
        }
        protected void onSaveProgress(Integer... values) {
            Log.d(tag + " onProgressUpdate", "You are in progress update ... " + values[0]);
        }
        /**
         * Routes the platform callbacks to the typed methods. The casts need the arguments to be
         * built as String[].
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return saveInBackground((String[]) params);
        }
        @Override
        protected void onPostExecute(Object result) {
            onSaveFinished((String) result);
        }
        @Override
        protected void onPreExecute() {
            Log.d(tag + " PreExceute", "On pre Exceute......");
            // Opened on the UI thread before the background write begins.
            showProgressDialog(context.getResources().getString(R.string.saving_title));
        }
        @Override
        protected void onProgressUpdate(Object[] values) {
            onSaveProgress((Integer[]) values);
        }
    }

    /**
     * Asks for confirmation, then calls setOverlayShown(true) on the view. The Apply button calls
     * the same method with false.
     */
    public void saveTemporary() {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(context);
        confirmDialog.setTitle(ImageUtils.colorHtml(context.getResources().getColor(R.color.title_color), context.getResources().getString(R.string.save_temp)));
        confirmDialog.setMessage(ImageUtils.colorHtml(context.getResources().getColor(R.color.text_color_black), context.getResources().getString(R.string.save_temporary_guide)));
        confirmDialog.setCancelable(true);
        confirmDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                editView.setOverlayShown(true);
                Toast.makeText(context, "Done", Toast.LENGTH_SHORT).show();
            }
        });
        confirmDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = confirmDialog.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ImageUtils.setDialogBackground(alert);
            }
        });
        alert.show();
    }
    /**
     * Handles two request codes in sequence. The gallery pick (2) forwards the chosen image URI to
     * AdjustBackgroundActivity under request 1. That activity's OK result then switches from the
     * chooser to the editing screen and loads the image.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning result, even a cancelled one, gets a chance at the popup ad.
        maybeShowPopupAd();
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            try {
                // If there is no data, getData throws here, and the catch shows the storage
                // permission dialog.
                Uri selectedImage = data.getData();
                activity.imageUri = selectedImage;
                Intent open = new Intent(context, AdjustBackgroundActivity.class);
                Bundle parameters = new Bundle();
                // The URI goes to the next activity as a string under the key "url".
                parameters.putString("url", selectedImage.toString());
                open.putExtras(parameters);
                startActivityForResult(open, 1);
            } catch (Exception ex) {
                showStoragePermissionDialog();
            }
        }
        else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            try {
                // Swaps the chooser for the editing screen and makes the tool bar visible.
                mainLayout.setVisibility(View.VISIBLE);
                chooseLayout.setVisibility(View.GONE);
                toolContainer.setAlpha(1.0f);
                // Returning false now lets touches reach the tools. Until this point toolContainer
                // swallowed them.
                toolContainer.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
                // Loads the adjusted image into the view. Any failure here also lands in the
                // permission dialog.
                editView.loadImage();
                showBannerAd();
            } catch (Exception ex) {
                Log.d("EDITOR", "load image " + ex.toString());
                showStoragePermissionDialog();
            }
        }
    }
    /**
     * Set by the first back press on the chooser and cleared 2000 ms later, so a second press
     * inside that window exits.
     */
    boolean backPressed = false;

    /**
     * Builds the whole screen. The order matters. Effect params and icons are loaded before any
     * setup reads them. mainLayout is bound before setupEditView adds the view to it.
     * bindStepContents runs before setupBrushPanel fills effectContent. applyButton, zoomInfoText
     * and perspectiveLayout are bound before presentStepContainer(2) touches them. The GPU
     * pipeline comes after editView exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host to be an AllInOneActivity. The same object also serves as the
        // Context for everything else.
        activity = (AllInOneActivity) getActivity();
        context = activity;
        // Sets up the stored values for every effect index before any dialog or slider reads them.
        ImageUtils.initEffectParams();
        rootView = inflater.inflate(R.layout.work_layout, container, false);
        // ImageUtils.effectIcons must be filled before setupStepButtons and setupBrushPanel read
        // icons from it.
        ImageUtils.loadEffectIcons(context);
        bannerAd = (AdView) rootView.findViewById(R.id.banner_AdView_tool);
        // When the banner arrives, adLoaded is set and showBannerAd runs, which shows it only if
        // the editing screen is already up.
        bannerAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLoaded = true;
                showBannerAd();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
        loadBannerAd();
        setupToolContent();
        setupStepButtons();
        mainLayout = (LinearLayout) rootView.findViewById(R.id.work_main);
        // The editing screen starts hidden, and the chooser is shown until an image is loaded.
        mainLayout.setVisibility(View.GONE);
        chooseLayout = (LinearLayout) rootView.findViewById(R.id.work_choose_image);
        galleryButton = (Button) rootView.findViewById(R.id.choose_image_gallery);
        // Gallery access may show the popup ad first, then requests write permission. Only a grant
        // opens the picker.
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maybeShowPopupAd();
                PermissionManager.getInstance(context)
                        .checkPermissions(Collections.singleton("android.permission.WRITE_EXTERNAL_STORAGE"), new PermissionManager.PermissionRequestListener() {
                            @Override
                            public void onPermissionGranted() {
                                openGallery();
                            }
                            @Override
                            public void onPermissionDenied() {
                                Toast.makeText(context, context.getResources().getString(R.string.permission_denied_open_gallery), Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
        chooseLayout.setVisibility(View.VISIBLE);
        toolContainer = (LinearLayout) rootView.findViewById(R.id.work_tool_container);
        // The tool bar is invisible and its listener swallows touches while the chooser is up.
        // onActivityResult restores both.
        toolContainer.setAlpha(0.0f);
        toolContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        cameraButton = (Button) rootView.findViewById(R.id.choose_image_camera);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This chooser button opens settings rather than a camera.
                openSettings();
            }
        });
        adButton = (Button) rootView.findViewById(R.id.choose_image_ad);
        adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdDialog();
            }
        });
        // Users with ImageUtils.enabled never see the promo button.
        if (!ImageUtils.enabled) {
            int getCount = EffectPrefs.getEasyGif(context);

            // The promo button is hidden when the promoted app is already installed.
            if (ImageUtils.isPackageInstalled("com.vila.app.artgif", context.getPackageManager())) {
                adButton.setVisibility(View.GONE);
            }
            else {
                double cancelCount = Math.random() - getCount * 0.2;
                Log.d("EDITOR", "cancel count " + cancelCount + " " + (getCount * 0.2));
                if (cancelCount > 0) {
                    adButton.setVisibility(View.VISIBLE);
                } else {
                    adButton.setVisibility(View.VISIBLE);
                }
            }
        }
        else {
            adButton.setVisibility(View.GONE);
        }
        versionText = (TextView) rootView.findViewById(R.id.choose_image_version);
        String version = "";
        // If the package lookup fails, the version stays empty and the label reads just the tier
        // word and a space.
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (ImageUtils.enabled) {
            versionText.setText("Premium " + version);
        }
        else {
            versionText.setText("Regular " + version);
        }
        perspectiveLayout = (LinearLayout) rootView.findViewById(R.id.work_ln_perspective);
        switchModeButton = (Button) rootView.findViewById(R.id.work_bt_switch_mode);
        guideButton = (Button) rootView.findViewById(R.id.work_bt_guide);
        // The perspective row is hidden here. Step 1 shows it again.
        perspectiveLayout.setVisibility(View.GONE);

        switchModeButton .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModeSwitchDialog(null);
            }
        });
        guideButton .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TutorialDialog guideDialog = new TutorialDialog(context);
                guideDialog.setCancelable(true);
                guideDialog.setCanceledOnTouchOutside(false);
                guideDialog.show();
            }
        });

        // Creates editView before anything else refers to it, then binds the step panels ahead of
        // the brush panel, which fills effectContent.
        setupEditView();
        bindStepContents();
        setupBrushPanel();
        setupValueSeekBar();
        applyButton = (Button) rootView.findViewById(R.id.tool_bt_apply);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply hides the overlay through setOverlayShown(false) and shows a done toast.
                editView.setOverlayShown(false);
                Toast.makeText(context, context.getResources().getString(R.string.done), Toast.LENGTH_SHORT).show();
            }
        });
        zoomInfoText = (TextView) rootView.findViewById(R.id.tv_zoom);
        // The first step is outline drawing (2). Because currentStep is still -1, this call passes
        // the visibility guard even though mainLayout is hidden.
        presentStepContainer(2);
        // The pipeline needs editView, and its first frame is dropped because allowPreviewUpdate
        // starts true.
        setupEffectPipeline();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
               afterStartDelay();
            }
        }, 500);
        // The interstitial is created and loaded once here. Closing it loads the next one, so
        // maybeShowPopupAd always has an instance to show.
        popupAd = new InterstitialAd(context);
        popupAd.setAdUnitId(context.getResources().getString(R.string.pop_up_ad_unit_id));
        popupAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {

                System.out.print("popup ad is loaded");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                // Reloading on close keeps a fresh ad ready for the next show.
                loadPopupAd();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
        loadPopupAd();

        return rootView;
    }
    /**
     * Frees the shared thumbnail and the view's layers. Any exception, such as from something that
     * was never created, is ignored so the destroy still completes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            ImageUtils.thumbnail.recycle();
            editView.releaseLayers();
        }
        catch (Exception ignored) {}

    }

    /**
     * Grants count as passed only when every entry is granted. A null array counts as denied, and
     * an empty one as passed. The outcome is only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean passed = false;
        if (grantResults != null) {
            passed = true;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    passed = false;
                    break;
                }
            }
        }
        Log.d("EDITOR", "permission result " + passed);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Returning to the fragment blocks GPU frames again until the user picks an effect. The
        // stroke colour is reloaded from preferences, where settings may have changed it.
        allowPreviewUpdate = true;
        editView.strokeColor = EffectPrefs.getColor(context);
    }
    /**
     * Highlights draw or eraser according to editView.drawEnabled and unhighlights the other.
     */
    public void updateDrawEraseIcons() {
        if (editView.drawEnabled) {
            showHint("Select draw out line icon, use your finger to draw out line");
            drawOutlineIcon.setImageBitmap(ImageUtils.effectIcons.get("draw_select"));
            eraserIcon.setImageBitmap(ImageUtils.effectIcons.get("eraser_un_select"));
        } else {
            showHint("Select eraser icon to erase out line");
            drawOutlineIcon.setImageBitmap(ImageUtils.effectIcons.get("draw_un_select"));
            eraserIcon.setImageBitmap(ImageUtils.effectIcons.get("eraser_select"));
        }
    }
    /**
     * Offers to clear the drawn outline strokes. This does nothing while the chooser is showing,
     * and strokes are cleared only after Yes.
     */
    public void confirmClearAll() {
        if (chooseLayout.getVisibility() != View.VISIBLE) {
            AlertDialog.Builder confirmDialog = new AlertDialog.Builder(context);
            confirmDialog.setTitle(ImageUtils.colorHtml(context.getResources().getColor(R.color.title_color), context.getResources().getString(R.string.clear_all_edge_title)));
            confirmDialog.setMessage(context.getResources().getString(R.string.clear_all_edge_body));
            confirmDialog.setCancelable(true);
            confirmDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    editView.clearStrokes();
                }
            });
            confirmDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            final AlertDialog alert = confirmDialog.create();
            alert.setCanceledOnTouchOutside(false);
            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    ImageUtils.setDialogBackground(alert);
                }
            });
            alert.show();
        }
    }
    /**
     * Offers the app-details settings page so the user can grant storage access. If no activity
     * handles that intent, the exception is only printed.
     */
    public void showStoragePermissionDialog() {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(context);
        confirmDialog.setMessage("Need Storage permission");
        confirmDialog.setCancelable(true);
        confirmDialog.setPositiveButton("Grant in Setting", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + activity.getPackageName()));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        });
        confirmDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                Toast.makeText(context, "We need this permission to work with your phone", Toast.LENGTH_SHORT).show();
            }
        });
        final AlertDialog alert = confirmDialog.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ImageUtils.setDialogBackground(alert);
            }
        });
        alert.show();
    }
    /**
     * Raw AsyncTask that runs the effect chosen by currentEffect. onPreExecute copies the source
     * and shows progress. CPU effects build previewBitmap in the background, and GPU effects swap
     * the filter there. onPostExecute either applies previewBitmap or requests a render whose
     * result comes back through bitmapResult. Params must be passed as a String[].
     */
    class ApplyEffectTask  extends AsyncTask {
        String tag = this.getClass().getSimpleName();
        /**
         * Runs off the UI thread. It reads currentEffect when it runs, not when it is created, so
         * changing the effect while a task is queued changes what the task does.
         */
        protected String applyEffectInBackground(String... strings) {
            Log.d(tag + " DoINBackGround", "On doInBackground... " + currentEffect);
            int progress = 0;
            try {
                // A non-integer first argument, such as "3.5" from motion blur, leaves progress at
                // 0. Cases that need such values parse the strings themselves.
                progress = Integer.parseInt(strings[0]);
            } catch (Exception ex) {
            }
            // Collects the values this run should remember. The list replaces
            // ImageUtils.effectParams[currentEffect] at the end, and dialogs and the slider read
            // them back on the next selection.
            ArrayList values = new ArrayList<>();
            switch (currentEffect) {
                case 0:
                    // Effect 0 shows the original thumbnail. onEffectApplied then also calls
                    // restoreOriginal.
                    previewBitmap = ImageUtils.thumbnail.copy(Bitmap.Config.ARGB_8888, true);
                    break;
                case 1:
                    // Every GPU case follows the same order. Pause, detach the old filter from the
                    // source and the pipeline, build the new one with bitmapResult, point the
                    // source at the current image, attach, resume. Skipping the detach would leave
                    // the old filter still fed by the source.
                    pipeline.pause();
                    imageSource.removeTarget(currentFilter);
                    pipeline.removeFilter(currentFilter);
                    // Brightness and contrast arrive as integer strings from showBrightnessDialog,
                    // and the values list goes to the filter constructor.
                    currentFilter = new ContrastFilter(values, Integer.parseInt(strings[0]), Integer.parseInt(strings[1]));
                    currentFilter.setResultHolder(bitmapResult);
                    ((ImageSourceView) imageSource).setBitmap(editView.sourceBitmap);
                    imageSource.addTarget(currentFilter);
                    pipeline.resume();
                    break;
                case 2:
                    pipeline.pause();
                    imageSource.removeTarget(currentFilter);
                    pipeline.removeFilter(currentFilter);
                    currentFilter = new HueFilter(values, Integer.parseInt(strings[0]), Integer.parseInt(strings[1]));
                    currentFilter.setResultHolder(bitmapResult);
                    ((ImageSourceView) imageSource).setBitmap(editView.sourceBitmap);
                    imageSource.addTarget(currentFilter);
                    pipeline.resume();
                    break;
                case 3:
                    pipeline.pause();
                    imageSource.removeTarget(currentFilter);
                    pipeline.removeFilter(currentFilter);
                    currentFilter.attachResultHolder(bitmapResult);
                    int redScale = Integer.parseInt(strings[0]);
                    int greenScale = Integer.parseInt(strings[1]);
                    int blueScale = Integer.parseInt(strings[2]);
                    Log.d("RGB", redScale + " " + greenScale + " " + blueScale);
                    // Each channel's integer from RgbDialog is converted by
                    // ImageUtils.progressToScale before it reaches the filter.
                    currentFilter = new RgbScaleFilter(values, ImageUtils.progressToScale(redScale), ImageUtils.progressToScale(greenScale), ImageUtils.progressToScale(blueScale));
                    currentFilter.setResultHolder(bitmapResult);
                    ((ImageSourceView) imageSource).setBitmap(editView.sourceBitmap);
                    imageSource.addTarget(currentFilter);
                    pipeline.resume();
                    break;
                case 4:
                    // Blurs a mutable copy so the source stays untouched. For example, progress 20
                    // gives radius 20/8+1 = 3 and stores 3.5.
                    previewBitmap = BlurFilter.blur(editView.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true), (progress / 8) + 1, true);
                    values.add((progress / 8.0f) + 1.0f);
                    break;
                case 5:
                    previewBitmap = BitmapFilter.changeStyle(editView.sourceBitmap, 1);
                    break;
                case 6:
                    // The oil level is the integer progress/15, while the stored value keeps the
                    // fraction. For example, progress 40 gives level 2 and stores 2.667.
                    previewBitmap = OilFilter.changeToOil(editView.sourceBitmap, progress / 15);
                    values.add(0.0f + progress / 15.0f);
                    break;
                case 7:
                    // Effects 7 and 8 use style modes 9 and 20 with the raw progress, which is
                    // stored unchanged.
                    previewBitmap = BitmapFilter.changeStyle(editView.sourceBitmap, 9, progress);
                    values.add(progress);
                    break;
                case 8:
                    previewBitmap = BitmapFilter.changeStyle(editView.sourceBitmap, 20, progress);
                    values.add(progress);
                    break;
                case 9:
                    pipeline.pause();
                    imageSource.removeTarget(currentFilter);
                    pipeline.removeFilter(currentFilter);
                    currentFilter = new SepiaFilter();
                    currentFilter.setResultHolder(bitmapResult);
                    ((ImageSourceView) imageSource).setBitmap(editView.sourceBitmap);
                    imageSource.addTarget(currentFilter);
                    pipeline.resume();
                    break;
                case 10:
                    pipeline.pause();
                    imageSource.removeTarget(currentFilter);
                    pipeline.removeFilter(currentFilter);
                    currentFilter = new CartoonEffect(values, Integer.parseInt(strings[0]), Integer.parseInt(strings[1]), Integer.parseInt(strings[2]));
                    currentFilter.setResultHolder(bitmapResult);
                    ((ImageSourceView) imageSource).setBitmap(editView.sourceBitmap);
                    imageSource.addTarget(currentFilter);
                    pipeline.resume();
                    break;
                case 11:
                    pipeline.pause();
                    imageSource.removeTarget(currentFilter);
                    pipeline.removeFilter(currentFilter);
                    currentFilter = new MotionBlurEffect(Float.parseFloat(strings[0]), Float.parseFloat(strings[1]));
                    currentFilter.setResultHolder(bitmapResult);
                    ((ImageSourceView) imageSource).setBitmap(editView.sourceBitmap);
                    imageSource.addTarget(currentFilter);
                    pipeline.resume();
                    break;
                case 12:
                    pipeline.pause();
                    imageSource.removeTarget(currentFilter);
                    pipeline.removeFilter(currentFilter);
                    // y is mirrored before it reaches the filter. For example, a centre of (0.3,
                    // 0.2) becomes (0.3, 0.8).
                    currentFilter = new ZoomBlurEffect(Float.parseFloat(strings[0]), new PointF(Float.parseFloat(strings[1]), 1 - Float.parseFloat(strings[2])));
                    currentFilter.setResultHolder(bitmapResult);
                    ((ImageSourceView) imageSource).setBitmap(editView.sourceBitmap);
                    imageSource.addTarget(currentFilter);
                    pipeline.resume();
                    break;
                case 13:
                    pipeline.pause();
                    imageSource.removeTarget(currentFilter);
                    pipeline.removeFilter(currentFilter);
                    currentFilter = new EmbossEffect(progress / 25.0f);
                    values.add(progress / 25.0f);
                    currentFilter.setResultHolder(bitmapResult);
                    ((ImageSourceView) imageSource).setBitmap(editView.sourceBitmap);
                    imageSource.addTarget(currentFilter);
                    pipeline.resume();
                    break;
                case 14:
                    pipeline.pause();
                    imageSource.removeTarget(currentFilter);
                    pipeline.removeFilter(currentFilter);
                    currentFilter = new SketchEffect(1.0f);
                    currentFilter.setResultHolder(bitmapResult);
                    ((ImageSourceView) imageSource).setBitmap(editView.sourceBitmap);
                    imageSource.addTarget(currentFilter);
                    pipeline.resume();
                    break;
                case 15:
                    pipeline.pause();
                    imageSource.removeTarget(currentFilter);
                    pipeline.removeFilter(currentFilter);
                    currentFilter = new CrossHatchEffect(values, Float.parseFloat(strings[0]), Float.parseFloat(strings[1]));
                    currentFilter.setResultHolder(bitmapResult);
                    ((ImageSourceView) imageSource).setBitmap(editView.sourceBitmap);
                    imageSource.addTarget(currentFilter);
                    pipeline.resume();
                    break;
                case 16:
                    pipeline.pause();
                    imageSource.removeTarget(currentFilter);
                    pipeline.removeFilter(currentFilter);
                    currentFilter = new ArtEffect1(progress / 10);
                    values.add(progress / 10.0f);
                    currentFilter.setResultHolder(bitmapResult);
                    ((ImageSourceView) imageSource).setBitmap(editView.sourceBitmap);
                    imageSource.addTarget(currentFilter);
                    pipeline.resume();
                    break;
                case 17:
                    pipeline.pause();
                    imageSource.removeTarget(currentFilter);
                    pipeline.removeFilter(currentFilter);
                    currentFilter = new ArtEffect2(progress / 10);
                    values.add(progress / 10.0f);
                    currentFilter.setResultHolder(bitmapResult);
                    ((ImageSourceView) imageSource).setBitmap(editView.sourceBitmap);
                    imageSource.addTarget(currentFilter);
                    pipeline.resume();
                    break;
                case 18:
                    pipeline.pause();
                    imageSource.removeTarget(currentFilter);
                    pipeline.removeFilter(currentFilter);
                    currentFilter = new ArtEffect3(progress / 10);
                    values.add(progress / 10.0f);
                    currentFilter.setResultHolder(bitmapResult);
                    ((ImageSourceView) imageSource).setBitmap(editView.sourceBitmap);
                    imageSource.addTarget(currentFilter);
                    pipeline.resume();
                    break;
                case 19:
                    pipeline.pause();
                    imageSource.removeTarget(currentFilter);
                    pipeline.removeFilter(currentFilter);
                    currentFilter = new ArtEffect4(progress / 10);
                    values.add(progress / 10.0f);
                    currentFilter.setResultHolder(bitmapResult);
                    ((ImageSourceView) imageSource).setBitmap(editView.sourceBitmap);
                    imageSource.addTarget(currentFilter);
                    pipeline.resume();
                    break;
                case 20:
                    pipeline.pause();
                    imageSource.removeTarget(currentFilter);
                    pipeline.removeFilter(currentFilter);
                    currentFilter = new SharpenEffect(progress / 20);
                    values.add(progress / 20.0f);
                    currentFilter.setResultHolder(bitmapResult);
                    ((ImageSourceView) imageSource).setBitmap(editView.sourceBitmap);
                    imageSource.addTarget(currentFilter);
                    pipeline.resume();
                    break;
                case 21:
                    pipeline.pause();
                    imageSource.removeTarget(currentFilter);
                    pipeline.removeFilter(currentFilter);
                    currentFilter = new SoftEffect(2.0f, progress / 100);
                    values.add(progress / 100.0f);
                    currentFilter.setResultHolder(bitmapResult);
                    ((ImageSourceView) imageSource).setBitmap(editView.sourceBitmap);
                    imageSource.addTarget(currentFilter);
                    pipeline.resume();
                    break;
                case 22:
                    pipeline.pause();
                    imageSource.removeTarget(currentFilter);
                    pipeline.removeFilter(currentFilter);
                    currentFilter = new LevelsFilter(values, Float.parseFloat(strings[0]), Float.parseFloat(strings[1]), Float.parseFloat(strings[2]), Float.parseFloat(strings[3]), Float.parseFloat(strings[4]));
                    currentFilter.setResultHolder(bitmapResult);
                    ((ImageSourceView) imageSource).setBitmap(editView.sourceBitmap);
                    imageSource.addTarget(currentFilter);
                    pipeline.resume();
                    break;
                case 23:
                    pipeline.pause();
                    imageSource.removeTarget(currentFilter);
                    pipeline.removeFilter(currentFilter);
                    // The dot parameter is progress/1000. For example, progress 50 gives 0.05,
                    // which is stored.
                    currentFilter = new PokaDotEffect(1.0f, progress / 1000.0f, 1.0f);
                    values.add(progress / 1000.0f);
                    currentFilter.setResultHolder(bitmapResult);
                    ((ImageSourceView) imageSource).setBitmap(editView.sourceBitmap);
                    imageSource.addTarget(currentFilter);
                    pipeline.resume();
                    break;
                case 24:
                    pipeline.pause();
                    imageSource.removeTarget(currentFilter);
                    pipeline.removeFilter(currentFilter);
                    // The vignette uses the brush colour, split into channels and scaled to 0..1;
                    // for example, red 255 becomes 1.0. The start and end come from
                    // VignetteDialog.
                    int red = Color.red(editView.penColor);
                    int green = Color.green(editView.penColor);
                    int blue = Color.blue(editView.penColor);
                    currentFilter = new VignetteEffect(values, new PointF(0.5f, 0.5f), new float[]{red / 255f, green / 255f, blue / 255f}, Float.parseFloat(strings[0]), Float.parseFloat(strings[1]));
                    currentFilter.setResultHolder(bitmapResult);
                    ((ImageSourceView) imageSource).setBitmap(editView.sourceBitmap);
                    imageSource.addTarget(currentFilter);
                    pipeline.resume();
                    break;
                case 25:
                    previewBitmap = BitmapFilter.changeStyle(editView.sourceBitmap, 2);
                    break;
                case 26:
                    previewBitmap = BitmapFilter.changeStyle(editView.sourceBitmap, 10);
                    break;
                case 27:
                    pipeline.pause();
                    imageSource.removeTarget(currentFilter);
                    pipeline.removeFilter(currentFilter);
                    // Colour blend reads its colour and strength from effectParams, not from
                    // strings. The same four entries are stored again, in order r, g, b, strength.
                    values.add((Float) ImageUtils.effectParams[currentEffect].get(0));
                    values.add((Float) ImageUtils.effectParams[currentEffect].get(1));
                    values.add((Float) ImageUtils.effectParams[currentEffect].get(2));
                    values.add((Float) ImageUtils.effectParams[currentEffect].get(3));
                    float strength = (Float) ImageUtils.effectParams[currentEffect].get(3);
                    currentFilter = new ColourBlendFilter(new float[]{(Float) ImageUtils.effectParams[currentEffect].get(0),
                            (Float) ImageUtils.effectParams[currentEffect].get(1), (Float) ImageUtils.effectParams[currentEffect].get(2)}, strength);
                    currentFilter.setResultHolder(bitmapResult);
                    ((ImageSourceView) imageSource).setBitmap(editView.sourceBitmap);
                    imageSource.addTarget(currentFilter);
                    pipeline.resume();
                    break;
                case 28:
                    previewBitmap = BitmapFilter.changeStyle(editView.sourceBitmap, 14);
                    break;
                case 29:
                    pipeline.pause();
                    imageSource.removeTarget(currentFilter);
                    pipeline.removeFilter(currentFilter);
                    // Effects 29 and 30 use the same layout as zoom blur: radius first, then x,
                    // then y mirrored.
                    currentFilter = new GlassSphereEffect(new PointF(Float.parseFloat(strings[1]), 1 - Float.parseFloat(strings[2])), Float.parseFloat(strings[0]), 0.71f, 0.5f);
                    currentFilter.setResultHolder(bitmapResult);
                    ((ImageSourceView) imageSource).setBitmap(editView.sourceBitmap);
                    imageSource.addTarget(currentFilter);
                    pipeline.resume();
                    break;
                case 30:
                    pipeline.pause();
                    imageSource.removeTarget(currentFilter);
                    pipeline.removeFilter(currentFilter);
                    currentFilter = new SphereRefractionEffect(new PointF(Float.parseFloat(strings[1]), 1 - Float.parseFloat(strings[2])), Float.parseFloat(strings[0]), 0.71f, 0.5f);
                    currentFilter.setResultHolder(bitmapResult);
                    ((ImageSourceView) imageSource).setBitmap(editView.sourceBitmap);
                    imageSource.addTarget(currentFilter);
                    pipeline.resume();
                    break;
                case 31:
                    pipeline.pause();
                    imageSource.removeTarget(currentFilter);
                    pipeline.removeFilter(currentFilter);
                    // Effects 31 to 35 differ only in which drawable holds the lookup table.
                    currentFilter = new LookupFilter(context, R.drawable.lookup_1);
                    currentFilter.setResultHolder(bitmapResult);
                    ((ImageSourceView) imageSource).setBitmap(editView.sourceBitmap);
                    imageSource.addTarget(currentFilter);
                    pipeline.resume();
                    break;
                case 32:
                    pipeline.pause();
                    imageSource.removeTarget(currentFilter);
                    pipeline.removeFilter(currentFilter);
                    currentFilter = new LookupFilter(context, R.drawable.lookup_2);
                    currentFilter.setResultHolder(bitmapResult);
                    ((ImageSourceView) imageSource).setBitmap(editView.sourceBitmap);
                    imageSource.addTarget(currentFilter);
                    pipeline.resume();
                    break;
                case 33:
                    pipeline.pause();
                    imageSource.removeTarget(currentFilter);
                    pipeline.removeFilter(currentFilter);
                    currentFilter = new LookupFilter(context, R.drawable.lookup_3);
                    currentFilter.setResultHolder(bitmapResult);
                    ((ImageSourceView) imageSource).setBitmap(editView.sourceBitmap);
                    imageSource.addTarget(currentFilter);
                    pipeline.resume();
                    break;
                case 34:
                    pipeline.pause();
                    imageSource.removeTarget(currentFilter);
                    pipeline.removeFilter(currentFilter);
                    currentFilter = new LookupFilter(context, R.drawable.lookup_4);
                    currentFilter.setResultHolder(bitmapResult);
                    ((ImageSourceView) imageSource).setBitmap(editView.sourceBitmap);
                    imageSource.addTarget(currentFilter);
                    pipeline.resume();
                    break;
                case 35:
                    pipeline.pause();
                    imageSource.removeTarget(currentFilter);
                    pipeline.removeFilter(currentFilter);
                    currentFilter = new LookupFilter(context, R.drawable.lookup_5);
                    currentFilter.setResultHolder(bitmapResult);
                    ((ImageSourceView) imageSource).setBitmap(editView.sourceBitmap);
                    imageSource.addTarget(currentFilter);
                    pipeline.resume();
                    break;

            }
            // Overwrites the stored params with this run's list. Cases that add nothing leave an
            // empty list.
            ImageUtils.effectParams[currentEffect] = values;
            return "You are at PostExecute";
        }
        /**
         * Runs on the UI thread. CPU effects put previewBitmap into the view at once and recycle
         * it. GPU effects only request a render, and the dialog is dismissed later by the
         * bitmapResult callback.
         */
        protected void onEffectApplied(String result) {
            Log.d(tag + " onPostExecute", "" + result);
            showHint(effectTitles[currentEffect]);
            // The CPU effects are those not listed: 0, 4, 5, 6, 7, 8, 25, 26 and 28. A new CPU
            // case must stay out of this list, and a new GPU case must be added to it.
            if (currentEffect != 2 &&
                    currentEffect != 1 &&
                    currentEffect != 3 &&
                    currentEffect != 9 &&
                    currentEffect != 10 &&
                    currentEffect != 11 &&
                    currentEffect != 12 &&
                    currentEffect != 13 &&
                    currentEffect != 14 &&
                    currentEffect != 15 &&
                    currentEffect != 16 &&
                    currentEffect != 17 &&
                    currentEffect != 18 &&
                    currentEffect != 19 &&
                    currentEffect != 20 &&
                    currentEffect != 21 &&
                    currentEffect != 22 &&
                    currentEffect != 23 &&
                    currentEffect != 24 &&
                    currentEffect != 29 &&
                    currentEffect != 30 &&
                    currentEffect != 27 &&
                    currentEffect != 31 &&
                    currentEffect != 32 &&
                    currentEffect != 33 &&
                    currentEffect != 34 &&
                    currentEffect != 35) {
                Log.d("EDITOR", "created bitmap result done");
                editView.applyEffect(previewBitmap);
                // After applying the thumbnail copy, effect 0 also asks the view to restore the
                // original image.
                if (currentEffect == 0) {
                    editView.restoreOriginal();
                }
                progressDialog.dismiss();
                // The view has already taken the result, so the bitmap is recycled here. Nothing
                // else may hold previewBitmap for a CPU effect after this.
                previewBitmap.recycle();
            }
            else {
                // GPU filters deliver their result through bitmapResult
                glView.requestRender();
            }
        }
        protected void onEffectProgress(Integer... values) {
            Log.d(tag + " onProgressUpdate", "You are in progress update ... " + values[0]);
        }
        @Override
        protected Object doInBackground(Object[] params) {
            return applyEffectInBackground((String[]) params);
        }
        @Override
        protected void onPostExecute(Object result) {
            onEffectApplied((String) result);
        }
        @Override
        protected void onPreExecute() {
            Log.d(tag + " PreExceute", "On pre Exceute......");
            // Runs on the UI thread before the background step. The copy is the preview for GPU
            // effects; CPU effects overwrite it.
            previewBitmap = editView.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            showProgressDialog(context.getResources().getString(R.string.toast_apply_effect));
        }
        @Override
        protected void onProgressUpdate(Object[] values) {
            onEffectProgress((Integer[]) values);
        }
    }
    /**
     * Seeds the dialog from the two stored values of effect 1. Its integer result starts case 1
     * with brightness then contrast.
     */
    public void showBrightnessDialog() {
        new BrightnessContrastDialog(context,
                (Float) ImageUtils.effectParams[currentEffect].get(0),
                (Float) ImageUtils.effectParams[currentEffect].get(1),
                new BrightnessContrastDialog.Callback() {
                    @Override
                    public void onValuesSet(int brightness, int contrast) {
                        Log.d("EDITOR", "adjust bright contrast " + brightness + " " + contrast);
                        ApplyEffectTask job = new ApplyEffectTask();
                        job.execute(new String[]{"" + brightness, "" + contrast});
                    }
                }
        ).show();
    }
    /**
     * Seeds from the stored spacing and line width and sends the two floats to case 15 in that
     * order.
     */
    public void showCrossHatchDialog() {
        new CrossHatchDialog(context,
                (Float) ImageUtils.effectParams[currentEffect].get(0),
                (Float) ImageUtils.effectParams[currentEffect].get(1),
                new CrossHatchDialog.Callback() {
                    @Override
                    public void onValuesSet(float spacing, float lineWidth) {
                        Log.d("EDITOR", "adjust CrossHatchDialog " + spacing + " " + lineWidth);
                        ApplyEffectTask job = new ApplyEffectTask();
                        job.execute(new String[]{"" + spacing, "" + lineWidth});
                    }
                }
        ).show();
    }
    /**
     * Seeds hue and saturation from the stored values and starts vibrance at 0. Case 2 parses the
     * first two strings as integers.
     */
    public void showHueDialog() {
        new HsvDialog(context,
                (Float) ImageUtils.effectParams[currentEffect].get(0),
                (Float) ImageUtils.effectParams[currentEffect].get(1),
                0,
                new HsvDialog.Callback() {
                    @Override
                    public void onValuesSet(int hue, int saturation, int vibrance) {
                        Log.d("EDITOR", "adjust hsv " + hue + " " + saturation + " " + vibrance);
                        ApplyEffectTask job = new ApplyEffectTask();
                        job.execute(new String[]{"" + hue, "" + saturation, "" + vibrance});
                    }
                }, 1
        ).show();
    }
    /**
     * Seeds the picker with the stored r, g, b as a colour. A pick rebuilds the stored list with
     * the new channels and keeps the old strength, so case 27 reads the new colour.
     */
    public void showColorPickerDialog() {
        new ColorPickerDialog(context, ImageUtils.toColor((Float) ImageUtils.effectParams[currentEffect].get(0),
                (Float) ImageUtils.effectParams[currentEffect].get(1),
                (Float) ImageUtils.effectParams[currentEffect].get(2)),
                new ColorPickerDialog.Callback() {
                    @Override
                    public void onColorSelected(int color) {
                        float[] colorFloatValues = ImageUtils.colorToFloats(color);
                        float strength = (Float) ImageUtils.effectParams[currentEffect].get(3);
                        ImageUtils.effectParams[currentEffect] = new ArrayList<>();
                        ImageUtils.effectParams[currentEffect].add(colorFloatValues[0]);
                        ImageUtils.effectParams[currentEffect].add(colorFloatValues[1]);
                        ImageUtils.effectParams[currentEffect].add(colorFloatValues[2]);
                        ImageUtils.effectParams[currentEffect].add(strength);
                        ApplyEffectTask job = new ApplyEffectTask();
                        job.execute(new String[]{"" + color});
                    }
                }
        ).show();
    }
    /**
     * Passes the five stored level values in order and sends them back as five strings. Case 22
     * parses them as floats in the same order.
     */
    public void showLevelsDialog() {
        new LevelsDialog(context, (Float) ImageUtils.effectParams[currentEffect].get(0),
                (Float) ImageUtils.effectParams[currentEffect].get(1),
                (Float) ImageUtils.effectParams[currentEffect].get(2),
                (Float) ImageUtils.effectParams[currentEffect].get(3),
                (Float) ImageUtils.effectParams[currentEffect].get(4),
                new LevelsDialog.OnLevelsSetListener() {
            @Override
            public void apply(float inputMin, float inputMax, float gamma, float shadows, float highlights) {
                Log.d("EDITOR", "adjust UnSharpenDialog " + inputMin + " " + inputMax + " " + gamma + " " + shadows + " " + highlights);
                ApplyEffectTask job = new ApplyEffectTask();
                job.execute(new String[]{"" + inputMin, "" + inputMax, "" + gamma, "" + shadows, "" + highlights});
            }
        }
        ).show();
    }
    /**
     * Seeds the start and end from the stored values and sends both to case 24, which adds the
     * brush colour.
     */
    public void showVignetteDialog() {
        new VignetteDialog(context,
                (Float) ImageUtils.effectParams[currentEffect].get(0),
                (Float) ImageUtils.effectParams[currentEffect].get(1),
                new VignetteDialog.OnVignetteSetListener() {
            @Override
            public void apply(float start, float end) {
                Log.d("EDITOR", "adjust CrossHatchDialog " + start + " " + end);
                ApplyEffectTask job = new ApplyEffectTask();
                job.execute(new String[]{"" + start, "" + end});
            }
        }
        ).show();
    }

    /**
     * Seeds three stored values and sends colour steps, edge threshold and line width as integer
     * strings to case 10.
     */
    public void showCartoonDialog() {
        new CartoonDialog(context,
                (Float) ImageUtils.effectParams[currentEffect].get(0),
                (Float) ImageUtils.effectParams[currentEffect].get(1),
                (Float) ImageUtils.effectParams[currentEffect].get(2),
                new CartoonDialog.Callback() {
                    @Override
                    public void onValuesSet(int colourSteps, int edgeThreshold, int lineWidth) {
                        Log.d("EDITOR", "adjust hsv " + colourSteps + " " + edgeThreshold + " " + lineWidth);
                        ApplyEffectTask job = new ApplyEffectTask();
                        job.execute(new String[]{"" + colourSteps, "" + edgeThreshold, "" + lineWidth});
                    }
                }
        ).show();
    }
    /**
     * Seeds three stored channel values. The integers from the dialog go to case 3, which scales
     * each through progressToScale.
     */
    public void showRgbDialog() {
        new RgbDialog(context,
                (Float) ImageUtils.effectParams[currentEffect].get(0),
                (Float) ImageUtils.effectParams[currentEffect].get(1),
                (Float) ImageUtils.effectParams[currentEffect].get(2),
                new RgbDialog.OnRgbSetListener() {
            @Override
            public void apply(int red, int green, int blue) {
                Log.d("EDITOR", "adjust bright contrast " + red + " " + green + " " + blue);
                ApplyEffectTask job = new ApplyEffectTask();
                job.execute(new String[]{"" + red, "" + green, "" + blue});
            }
        }).show();
    }
    /**
     * The number of effect tiles setupBrushPanel builds. It must equal the length of both arrays
     * below and the size of ImageUtils.effectParams.
     */
    int effectCount = 36;
    /**
     * Keys into ImageUtils.effectIcons. The position is the effect number used by every switch on
     * currentEffect.
     */
    String[] effectKeys = new String[] { "effect_none", "effect_bc", "effect_hsv", "effect_rgb", "effect_blur", "effect_gray",
            "effect_oil", "effect_bw", "effect_snow", "effect_sepia", "effect_cartoon", "effect_motion", "effect_zoom", "effect_emboss",
            "effect_sketch", "effect_crosshatch", "effect_art1", "effect_art2", "effect_art3", "effect_art4", "effect_sharpen",
            "effect_unsharpen", "effect_level", "effect_pokadot", "effect_vignette", "effect_relief", "effect_old", "effect_mono", "effect_gotham",
            "effect_glass_sphere", "effect_sphere_refraction",
             "effect_lookup1", "effect_lookup2", "effect_lookup3", "effect_lookup4", "effect_lookup5"
    };
    /**
     * Tile labels in effect-number order. onEffectApplied also passes them to showHint.
     */
    String[] effectTitles = new String[] {"None", "BC", "HS", "RGB", "Blur", "Gray", "Paint", "Black", "Snow", "Sepia", "Cartoon", "Motion",
            "Zoom", "Emboss", "Sketch", "Hatch", "Art 1", "Art 2", "Art 3", "Art 4", "Sharpen", "Soft", "Levels", "Pokadot", "Vignette",
            "Relief", "Old", "Mono", "HDR", "Glass", "Sphere", "Sunny", "Summer", "Winter", "Autumn", "Spring"};

}
