/*
 * Static helpers shared by the image editor. They decode a picked image into a Bitmap that fits a
 * pixel budget and turn it upright, convert colors and slider values, query the screen size, and
 * cache effect icons and per-effect default parameters. loadBitmap drives the heaviest path: it
 * reads the image bounds, picks a sample size from the saved size preference via
 * computeSampleSize, decodes, then passes the bitmap to rotateImageIfRequired, which uses
 * rotateBitmap. The class keeps mutable static state (the last sample size and image dimensions,
 * the icon map and the parameter table), and each new load or init call overwrites it.
 */
package imageeffect;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import vila.android.pro.photo.R;

public class ImageUtils {
	/**
	 * Sample size used by the latest decode in loadBitmap; the retry path reads it to raise the
	 * next minimum.
	 */
	public static int sampleSize = 1;
	// The smallest sample size the next loadBitmap may use; a retry after a failed rotation raises it.
	private static int minSampleSize = 1;
	/**
	 * Full pixel dimensions from the bounds pass of the latest loadBitmap, before sampling is
	 * applied.
	 */
	public static int imageWidth = 1;
	public static int imageHeight = 1;
	/**
	 * VM heap limit in bytes, refreshed by each loadBitmap call.
	 */
	public static long maxMemory = 1;
	public static boolean enabled = true;
	/**
	 * Filled by initEffectParams: one raw list per effect number, 36 in all.
	 */
	public static ArrayList[] effectParams;
	/**
	 * Filled by loadEffectIcons, keyed by fixed names such as "step_brush_select" or
	 * "effect_sepia".
	 */
	public static HashMap<String, Bitmap> effectIcons;
	public static Bitmap thumbnail;

	/**
	 * Splits a color into red, green and blue in the range 0 to 1, ignoring alpha. For example,
	 * 0xFF336699 gives 51/255, 102/255 and 153/255, which are 0.2, 0.4 and 0.6.
	 */
	public static float[] colorToFloats(int color) {
		float[] result = new float[3];
		result[0] = (float) Color.red(color) / 255;
		result[1] = (float) Color.green(color) / 255;
		result[2] = (float) Color.blue(color) / 255;
		return result;
	}

	/**
	 * Maps a scale factor to a slider value with 1 at the middle: 0.5 gives 25, 1 gives 50 and 2
	 * gives 100. Results are truncated, so 0.999 gives 49, and scales above 2 go past 100.
	 */
	public static int floatToProgress(float scale) {
		if (scale < 1)
			return (int) (scale * 50);
		else if (scale == 1)
			return 50;
		else
			return (int) ((scale - 1) * 50 + 50);
	}
	/**
	 * Each channel is multiplied by 255 and truncated, so 0.5 becomes 127, and the result has full
	 * alpha. Inputs outside 0 to 1 are not clamped before Color.rgb.
	 */
	public static int toColor(float r, float g, float b) {
		return Color.rgb((int) (r * 255), (int) (g * 255), (int) (b * 255));
	}

	/**
	 * Doubles the divisor until the sampled width times height fits within size squared, so the
	 * result is always a power of two. With size 1024 (budget 1,048,576), a 4000 by 3000 image
	 * gives 12,000,000 at scale 1, 3,000,000 at 2 and 750,000 at 4, so 4 is returned. Both
	 * products are int, so they must stay below 2^31. The locals shadow the static imageWidth and
	 * imageHeight, which this method leaves untouched.
	 */
	public static int computeSampleSize(int size, int width, int height) {
		int scale = 1;
		int imageWidth = width / scale;
		int imageHeight = height / scale;
		while (imageWidth * imageHeight > size * size) {
			scale *= 2;
			imageWidth = width / scale;
			imageHeight = height / scale;
		}
		return scale;
	}

	/**
	 * Height in pixels of the activity's default display.
	 */
	public static int getScreenHeight(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}


	
	/**
	 * Decodes the image at uri, sampled down to fit the saved size preference, and turns it
	 * upright. Throws IOException when the uri cannot be opened or its image cannot be decoded.
	 */
	public static Bitmap loadBitmap(Activity activity,Uri uri) throws IOException {

		maxMemory = Runtime.getRuntime().maxMemory();
		Log.d("MEMORY","maxMemory:" + Long.toString(maxMemory));
		ActivityManager am = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE));
		int memoryClass = am.getMemoryClass();
		Log.d("MEMORY","memoryClass:" + Integer.toString(memoryClass));
		
		// First pass: inJustDecodeBounds makes decodeStream fill outWidth, outHeight and
		// outMimeType without allocating pixels. The real size is therefore known before a sample
		// size is chosen.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Each decode consumes its stream, so the uri is reopened for every pass below and each
		// stream is closed right after use.
		InputStream stream = activity.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(stream, null, options);
		stream.close();
		Log.d("TOMAS","load uri " + options.outWidth + " " + options.outHeight + " " + options.outMimeType);
		// Closed in the finally block whether the decode succeeds or throws.
		ParcelFileDescriptor parcelFileDescriptor = activity.getContentResolver().openFileDescriptor(uri, "r");
		parcelFileDescriptor.getFileDescriptor();
		// Clearing the flag makes the next decodeStream with these options return real pixels, in
		// ARGB_8888 at 4 bytes per pixel.
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		imageWidth = options.outWidth;
		imageHeight = options.outHeight;
		// A retry's larger sample size is taken once, so the next load starts afresh.
		options.inSampleSize = Math.max(minSampleSize,
				computeSampleSize(EffectPrefs.getSize(activity), imageWidth, imageHeight));
		minSampleSize = 1;

		Bitmap rvBitmap = null;
		// Recorded before decoding so the retry below can raise the minimum from it.
		sampleSize = options.inSampleSize;
		Log.d("TOMAS","sample size "+ options.inSampleSize);
		Log.d("TOMAS","image path "+uri.getPath());
		
		ExifInterface ei = null;
		Bitmap result;
		try {
		
			// ExifInterface can read from an InputStream only from API 24 on, hence the version
			// check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			
				stream = activity.getContentResolver().openInputStream(uri);
				ei = new ExifInterface(stream);
				stream.close();
				ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				Log.d("TOMAS","VEVE");
			}

		
			stream = activity.getContentResolver().openInputStream(uri);
			// Second full pass with the chosen inSampleSize. BitmapFactory returns null rather
			// than throwing when the data cannot be decoded, and the next step turns that null
			// into an IOException.
			rvBitmap = BitmapFactory.decodeStream(stream, null, options);
			stream.close();
		
			Log.d("TOMAS"," decode stream "+ rvBitmap);
			if (rvBitmap == null)
				throw new IOException("The image could not be decoded: " + uri);
		
			// A null result here means rotateBitmap hit OutOfMemoryError. The finally block still
			// closes the descriptor before the retry.
			result = rotateImageIfRequired(rvBitmap,activity,uri);
		
			Log.d("TOMAS","load uri " + rvBitmap + " result "+result);
		} finally {
			parcelFileDescriptor.close();
		}
		// On a null result the whole load runs again from the start, with the next larger sample
		// size.
		if (result == null) {
			// Example: a load that used sample size 4 sets the minimum to 5, and the recursive
			// call decodes with the larger of 5 and the computed size, repeating every open and
			// decode.
			minSampleSize = sampleSize + 1;
			result =  loadBitmap(activity,uri);
		}
		return result;
	}

	/**
	 * Uses the density scaling that BitmapFactory.decodeResource applies, and returns null when
	 * the resource cannot be decoded.
	 */
	public static Bitmap decodeResource(Context context, int id) {
		return BitmapFactory.decodeResource(context.getResources(), id);
	}
	
	/**
	 * Builds a filtered copy rotated by angle degrees. createBitmap shifts the result so every
	 * pixel fits, so 90 or 270 swap width and height. If the allocation throws OutOfMemoryError,
	 * it returns null, which loadBitmap treats as the signal to retry smaller.
	 */
	private static Bitmap rotateBitmap(Bitmap source, int angle){
		
		Bitmap bitmap = null;
		
		Log.d("TOMAS","rotateImage " + angle);
		
		try {
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
					matrix, true);
		}catch(OutOfMemoryError  e){	
			Log.d("TOMAS", "rotateImage " + e.toString());
		}
		
		return bitmap;
	}

	/**
	 * Content URIs take the orientation, in degrees, from the MediaStore ORIENTATION column. Other
	 * URIs read the EXIF tag from the file path. An empty or missing cursor returns the bitmap
	 * unchanged. So does any EXIF orientation other than 90, 180 or 270, including mirrored ones.
	 */
	public static Bitmap rotateImageIfRequired(Bitmap bitmap,Context context, Uri selectedImage) throws IOException {
		if (selectedImage.getScheme().equals("content")) {
			String[] orientationColumn = { MediaStore.Images.ImageColumns.ORIENTATION };
			// Only the first row's value is used, and the cursor is closed on both the found and
			// not-found paths.
			Cursor cursor = context.getContentResolver().query(selectedImage, orientationColumn, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				
				Log.d("TOMAS","rotateImageIfRequired first");
				
				// Used directly as degrees, so a value of 0 still goes through rotateBitmap.
				int rotation = cursor.getInt(0);
				cursor.close();
				return rotateBitmap(bitmap, rotation);
			}
			if (cursor != null)
				cursor.close();
		}
		else{
			// Non-content URIs are treated as local files: getPath() must name a readable file, or
			// ExifInterface throws IOException.
			ExifInterface ei = new ExifInterface(selectedImage.getPath());
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			
			Log.d("TOMAS","rotateImageIfRequired second " + orientation);

			switch(orientation) {

			case ExifInterface.ORIENTATION_ROTATE_90:
				return rotateBitmap(bitmap, 90);

			case ExifInterface.ORIENTATION_ROTATE_180:
				return rotateBitmap(bitmap, 180);

			case ExifInterface.ORIENTATION_ROTATE_270:
				return rotateBitmap(bitmap, 270);

			}
		}
		return bitmap;
	}

	/**
	 * Wraps text in a font tag of the given color and parses it into styled text. For example,
	 * color 0xFFFF0000 with "Hi" becomes <font color = '#FF0000'>Hi</font>.
	 */
	public static Spanned colorHtml(int color, String text) {
		StringBuilder builder = new StringBuilder();
		builder.append("<font color = '");
		builder.append(toHexColor(color));
		builder.append("'>");
		builder.append(text);
		builder.append("</font>");
		return Html.fromHtml(builder.toString());
	}

	/**
	 * Keeps the low 24 bits, dropping alpha, and pads to six uppercase hex digits: 0x80336699
	 * gives "#336699" and 0xFF gives "#0000FF".
	 */
	public static String toHexColor(int color) {
		return String.format("#%06X", (0xFFFFFF & color));
	}

	public static void reset() {
	}

	/**
	 * On SDK levels below 21 the dialog keeps its default background.
	 */
	public static void setDialogBackground(AlertDialog dialog) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.common_dialog_back);
	}

	/**
	 * Creates a fresh map on each call, dropping the previous one, and decodes every listed
	 * drawable at once through decodeResource. A drawable that fails to decode is stored as a null
	 * value under its key.
	 */
	public static void loadEffectIcons(Context context) {
		effectIcons = new HashMap<String, Bitmap>();
		effectIcons.put("gradient_un_select", ImageUtils.decodeResource(context, R.drawable.gradient_un_select));
		effectIcons.put("gradient_select", ImageUtils.decodeResource(context, R.drawable.gradient_select));
		effectIcons.put("gradient_disable", ImageUtils.decodeResource(context, R.drawable.gradient_select));
		effectIcons.put("step_zoom_un_select", ImageUtils.decodeResource(context, R.drawable.zoom_icon_un_select));
		effectIcons.put("step_zoom_select", ImageUtils.decodeResource(context, R.drawable.zoom_icon_select));
		effectIcons.put("step_draw_un_select", ImageUtils.decodeResource(context, R.drawable.draw_shape_step_un_select));
		effectIcons.put("step_draw_select", ImageUtils.decodeResource(context, R.drawable.draw_shape_step_select));
		effectIcons.put("step_select_un_select", ImageUtils.decodeResource(context, R.drawable.select_shape_step_un_select));
		effectIcons.put("step_select_select", ImageUtils.decodeResource(context, R.drawable.select_shape_step_select));
		effectIcons.put("step_effect_un_select", ImageUtils.decodeResource(context, R.drawable.effect_step_un_select));
		effectIcons.put("step_effect_select", ImageUtils.decodeResource(context, R.drawable.effect_step_select));
		effectIcons.put("step_brush_un_select", ImageUtils.decodeResource(context, R.drawable.brush_icon_un_select));
		effectIcons.put("step_brush_select", ImageUtils.decodeResource(context, R.drawable.brush_icon_select));
		effectIcons.put("step_done_un_select", ImageUtils.decodeResource(context, R.drawable.done_un_select));
		effectIcons.put("step_done_select", ImageUtils.decodeResource(context, R.drawable.done_select));
		effectIcons.put("draw_un_select", ImageUtils.decodeResource(context, R.drawable.draw_shape_un_select));
		effectIcons.put("draw_select", ImageUtils.decodeResource(context, R.drawable.draw_shape_select));
		effectIcons.put("eraser_un_select", ImageUtils.decodeResource(context, R.drawable.eraser_un_select));
		effectIcons.put("eraser_select", ImageUtils.decodeResource(context, R.drawable.eraser_select));
		effectIcons.put("gradient_l_un_select", ImageUtils.decodeResource(context, R.drawable.gradient_l_un_select));
		effectIcons.put("gradient_l_select", ImageUtils.decodeResource(context, R.drawable.gradient_l_select));
		effectIcons.put("gradient_r_select", ImageUtils.decodeResource(context, R.drawable.gradient_r_select));
		effectIcons.put("gradient_r_i_select", ImageUtils.decodeResource(context, R.drawable.gradient_r_i_select));
		effectIcons.put("under_un_select", ImageUtils.decodeResource(context, R.drawable.under_un_select));
		effectIcons.put("under_select", ImageUtils.decodeResource(context, R.drawable.under_select));
		effectIcons.put("over_un_select", ImageUtils.decodeResource(context, R.drawable.over_un_select));
		effectIcons.put("over_select", ImageUtils.decodeResource(context, R.drawable.over_select));
		effectIcons.put("brush_un_select", ImageUtils.decodeResource(context, R.drawable.brush_un_select));
		effectIcons.put("brush_select", ImageUtils.decodeResource(context, R.drawable.brush_select));

		effectIcons.put("effect_none", ImageUtils.decodeResource(context, R.drawable.none_effect));
		effectIcons.put("effect_bc", ImageUtils.decodeResource(context, R.drawable.brightness_contrast_effect));
		effectIcons.put("effect_hsv", ImageUtils.decodeResource(context, R.drawable.hsv_effect));
		effectIcons.put("effect_blur", ImageUtils.decodeResource(context, R.drawable.blur_effect));
		effectIcons.put("effect_gray", ImageUtils.decodeResource(context, R.drawable.gray_effect));
		effectIcons.put("effect_oil", ImageUtils.decodeResource(context, R.drawable.oil_effect));
		effectIcons.put("effect_bw", ImageUtils.decodeResource(context, R.drawable.black_white_effect));
		effectIcons.put("effect_snow", ImageUtils.decodeResource(context, R.drawable.brightness_contrast_effect));
		effectIcons.put("effect_rgb", ImageUtils.decodeResource(context, R.drawable.rgb_effect));
		effectIcons.put("effect_sepia", ImageUtils.decodeResource(context, R.drawable.sepia_effect));
		effectIcons.put("effect_cartoon", ImageUtils.decodeResource(context, R.drawable.cartoon_effect));
		effectIcons.put("effect_motion", ImageUtils.decodeResource(context, R.drawable.motion_effect));	
		effectIcons.put("effect_zoom", ImageUtils.decodeResource(context, R.drawable.zoom_effect));	
		effectIcons.put("effect_emboss", ImageUtils.decodeResource(context, R.drawable.emboss_effect));	
		effectIcons.put("effect_sketch", ImageUtils.decodeResource(context, R.drawable.sketch_effect));
		effectIcons.put("effect_crosshatch", ImageUtils.decodeResource(context, R.drawable.cross_hatch_effect));
		effectIcons.put("effect_art1", ImageUtils.decodeResource(context, R.drawable.art_1_effect));
		effectIcons.put("effect_art2", ImageUtils.decodeResource(context, R.drawable.art_2_effect));	
		effectIcons.put("effect_art3", ImageUtils.decodeResource(context, R.drawable.art_3_effect));	
		effectIcons.put("effect_art4", ImageUtils.decodeResource(context, R.drawable.art_4_effect));	
		effectIcons.put("effect_sharpen", ImageUtils.decodeResource(context, R.drawable.sharpen_effect));
		effectIcons.put("effect_unsharpen", ImageUtils.decodeResource(context, R.drawable.un_sharpen_effect));
		effectIcons.put("effect_level", ImageUtils.decodeResource(context, R.drawable.levels_effect));
		effectIcons.put("effect_pokadot", ImageUtils.decodeResource(context, R.drawable.pokadot_effect));
		effectIcons.put("effect_vignette", ImageUtils.decodeResource(context, R.drawable.vignette_effect));
		effectIcons.put("effect_relief", ImageUtils.decodeResource(context, R.drawable.relief_effect));
		effectIcons.put("effect_old", ImageUtils.decodeResource(context, R.drawable.old_effect));
		effectIcons.put("effect_mono", ImageUtils.decodeResource(context, R.drawable.mono_effect));
		effectIcons.put("effect_gotham", ImageUtils.decodeResource(context, R.drawable.hdr_effect));
		effectIcons.put("effect_glass_sphere", ImageUtils.decodeResource(context, R.drawable.glass_effect));
		effectIcons.put("effect_sphere_refraction", ImageUtils.decodeResource(context, R.drawable.sphere_effect));
		effectIcons.put("effect_lookup1", ImageUtils.decodeResource(context, R.drawable.sunny_effect));
		effectIcons.put("effect_lookup2", ImageUtils.decodeResource(context, R.drawable.summer_effect));
		effectIcons.put("effect_lookup3", ImageUtils.decodeResource(context, R.drawable.winter_effect));
		effectIcons.put("effect_lookup4", ImageUtils.decodeResource(context, R.drawable.autumn_effect));
		effectIcons.put("effect_lookup5", ImageUtils.decodeResource(context, R.drawable.spring_effect));
	}

	/**
	 * A NameNotFoundException from getPackageInfo means not installed. Flags of 0 request no extra
	 * package details.
	 */
	public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
		boolean installed;
		try {
			packageManager.getPackageInfo(packageName, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Inverse of floatToProgress: 25 gives 0.5, 50 gives 1, 75 gives 1.5 and 100 gives 2. Values
	 * below 0 or above 100 extend the same lines.
	 */
	public static float progressToScale(int progress) {

		float scale = 1;
		if (progress < 50)
			scale = (float) progress / 50;
		else if (progress == 50)
			scale = 1;
		else
			scale = 1 + (float) (progress - 50) / 50;
		return scale;
	}

	public static int getScreenWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	// default parameters of each effect, indexed by effect number
	public static void initEffectParams() {
		// All 36 slots get their own list, so no slot is null; effects without tunable values get
		// an empty list. Calling again replaces the whole table.
		effectParams = new ArrayList[36];
		// The lists are raw, so elements are Objects. Most are Float from autoboxed float
		// literals, but slots 7 and 8 hold Integer 127, and readers must cast to match.
		ArrayList params = null;
		params = new ArrayList();
		effectParams[0] = params;
		params = new ArrayList();
		params.add(0f);
		params.add(1f);
		effectParams[1] = params;
		params = new ArrayList();
		params.add(0f);
		params.add(1f);
		effectParams[2] = params;
		params = new ArrayList();
		params.add(1f);
		params.add(1f);
		params.add(1f);
		effectParams[3] = params;
		params = new ArrayList();
		params.add(6f);
		effectParams[4] = params;
		params = new ArrayList();
		effectParams[5] = params;
		params = new ArrayList();
		params.add(2f);
		effectParams[6] = params;
		params = new ArrayList();
		params.add(127);
		effectParams[7] = params;
		params = new ArrayList();
		params.add(127);
		effectParams[8] = params;
		params = new ArrayList();
		effectParams[9] = params;
		params = new ArrayList();
		params.add(0.8f);
		params.add(0.4f);
		params.add(0.3f);
		effectParams[10] = params;
		params = new ArrayList();
		effectParams[11] = params;
		params = new ArrayList();
		effectParams[12] = params;
		params = new ArrayList();
		params.add(1.5f);
		effectParams[13] = params;
		params = new ArrayList();
		effectParams[14] = params;
		params = new ArrayList();
		params.add(0.005f);
		params.add(0.0025f);
		effectParams[15] = params;
		params = new ArrayList();
		params.add(3f);
		effectParams[16] = params;
		params = new ArrayList();
		params.add(3f);
		effectParams[17] = params;
		params = new ArrayList();
		params.add(3f);
		effectParams[18] = params;
		params = new ArrayList();
		params.add(3f);
		effectParams[19] = params;
		params = new ArrayList();
		params.add(1f);
		effectParams[20] = params;
		params = new ArrayList();
		params.add(0.5f);
		effectParams[21] = params;
		params = new ArrayList();
		params.add(0.2f);
		params.add(0.8f);
		params.add(1f);
		params.add(0f);
		params.add(1f);
		effectParams[22] = params;
		params = new ArrayList();
		params.add(0.03f);
		effectParams[23] = params;
		params = new ArrayList();
		params.add(0.3f);
		params.add(0.8f);
		effectParams[24] = params;
		params = new ArrayList();
		effectParams[25] = params;
		params = new ArrayList();
		effectParams[26] = params;
		params = new ArrayList();
		effectParams[27] = params;
		// These four values still land in slot 27. params keeps pointing at the list stored there
		// until the next new ArrayList, so slot 27 ends with four entries.
		params.add(0.14901961f);
		params.add(1f);
		params.add(0.24705882f);
		params.add(0.5f);
		params = new ArrayList();
		effectParams[28] = params;
		params = new ArrayList();
		effectParams[29] = params;
		params = new ArrayList();
		effectParams[30] = params;
		params = new ArrayList();
		effectParams[31] = params;
		params = new ArrayList();
		effectParams[32] = params;
		params = new ArrayList();
		effectParams[33] = params;
		params = new ArrayList();
		effectParams[34] = params;
		params = new ArrayList();
		effectParams[35] = params;
	}
}
