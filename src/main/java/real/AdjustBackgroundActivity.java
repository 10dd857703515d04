/*
 * Loads the image named by the "url" Intent extra and lets the user rotate it and set a crop in a
 * CropView, then hands the result back through the static ImageUtils.thumbnail. onCreate builds
 * the screen and starts an asynchronous load whose post-processor shrinks the image to the size
 * from EffectPrefs.getSize. The loading callbacks show and dismiss a progress dialog and enable
 * the done button only after a successful load. The rotate buttons replace cropView.sourceBitmap
 * with a turned copy and lock the crop, and the done button either passes that bitmap on as it is
 * or draws the cropped region into a new bitmap before finishing with RESULT_OK.
 */
package real;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import imageeffect.EffectPrefs;
import imageeffect.ImageUtils;

import vila.android.pro.photo.R;

public class AdjustBackgroundActivity extends AppCompatActivity {

	Activity activity;
	Context context;
	TextView titleView;
	LinearLayout doneLayout, rotateLeftLayout, rotateRightLayout, cropLayout,
			rotateLayout, mainLayout;
	ImageView doneImage;
	Button doneButton;

	CropView cropView;
	/**
	 * Size handed to the CropView constructor, which runs before any image has loaded.
	 */
	int viewWidth = 1000, viewHeight = 1000;
	Bitmap bitmap;
	/**
	 * The done handler acts only when this equals 1, its initial value.
	 */
	int mode = 1;
	String url;



	/**
	 * Each showProgress call creates a new dialog here, and the loading callbacks dismiss
	 * whichever dialog this field holds at that moment.
	 */
	public ProgressDialog progressDialog;

	/**
	 * Returns the source unturned if the rotated copy cannot be allocated. A 90 or -90 degree turn
	 * swaps width and height, so 800x600 becomes 600x800.
	 */
	private Bitmap rotateImage(Bitmap source,int degree) {
		Bitmap rotated = source;
		Log.d("MARLO", "rotateImage " + degree + " " + source.getWidth() + " " + source.getHeight());
		try {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
					source.getHeight(), matrix, true);
			Log.d("MARLO", "result image " + rotated.getWidth() + " " + rotated.getHeight());
		} catch (OutOfMemoryError ex) {
			Log.d("MARLO", "rotateImage " + ex.toString());
		}
		return rotated;
	}

	/**
	 * Shows an indeterminate spinner whose message is wrapped in an HTML font tag to colour it; a
	 * touch outside never closes it, and the back key can cancel it only when cancelable is true.
	 */
	public void showProgress(String msg, boolean cancelable) {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(Html.fromHtml("<font color = '#e67e22'>" + msg
				+ "</font>"));
		progressDialog.setIndeterminate(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		progressDialog.setCancelable(cancelable);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		activity = this;
		// The no-title feature is requested before setContentView, because Android requires window
		// features to be set before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.adjust_back);
		getSupportActionBar().hide();
		// The shared loader from ImageLoader.getInstance() must be configured before it is used below.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.build());
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.postProcessor(new com.nostra13.universalimageloader.core.process.BitmapProcessor() {
					// Scales the decoded image down so its larger side fits the EffectPrefs size,
					// keeping the aspect ratio, and passes smaller images through unchanged. With
					// a limit of 1024, 2048x1536 gives scale 0.5 and 1024x768, while 1000x4096
					// first gets scale 1.024, which makes the height 4194, so the scale becomes
					// 0.25 and the result is 250x1024.
					public Bitmap process(Bitmap bitmap) {
						Log.d("MARLO", "bitmap return " + bitmap);
						int w = bitmap.getWidth(), h = bitmap.getHeight();
						int biggerSize = Math.max(w, h);
						int maxDimension = EffectPrefs.getSize(context);

						if (biggerSize > maxDimension) {
							float scale = (float) (maxDimension) / w;
							if (h * scale > maxDimension) {
								scale = (float) (maxDimension) / h;
							}
							bitmap = Bitmap.createScaledBitmap(bitmap,
									(int) (w * scale), (int) (h * scale), true);
						}
						return bitmap;
					}
				})
				.build();

		// The launching Intent must carry a String extra "url", which is the address handed to the
		// image loader below.
		Bundle extras =getIntent().getExtras();
		url = extras.getString("url");
		Log.d("MARLO", "adjust activity " + viewWidth + " " + viewHeight);
		// Until loading completes, bitmap is this 10x10 ARGB bitmap, and the done handler returns
		// early while bitmap still has that size.
		bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888) ;
		mainLayout=(LinearLayout)findViewById(R.id.adjust_view_ln_main);

		// The CropView starts with the 10x10 bitmap and gets the loaded image later through
		// sourceBitmap and updateLayout.
		cropView = new CropView(context, viewWidth, viewHeight, bitmap);
		mainLayout.addView(cropView);

		doneLayout=(LinearLayout)findViewById(R.id.adjust_ln_done);
		// Done stays disabled until onLoadingComplete enables it.
		doneLayout.setClickable(false);

		// loadImage returns at once and the result arrives through the first listener below; the
		// second listener only logs download progress.
		imageLoader
				.loadImage(url, null, options,
						new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								Log.d("MARLO","Load bitmap start " + imageUri);
								doneLayout.setClickable(false);
								// Passing true lets the user cancel the loading dialog with the
								// back key.
								showProgress(context.getResources().getString(
										R.string.loading), true);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
										  Bitmap loadedImage) {
								try {
									Log.d("MARLO",
											"Load bitmap onLoadingComplete "
													+ imageUri + " "
													+ loadedImage.getWidth()
													+ " "
													+ loadedImage.getHeight());
									progressDialog.dismiss();
									doneLayout.setClickable(true);
									// The field bitmap is set as well as cropView.sourceBitmap
									// because the done handler checks its size; later rotations
									// change only cropView.sourceBitmap.
									bitmap = loadedImage;
									cropView.sourceBitmap = bitmap;
									cropView.updateLayout();
								} catch (Exception e) {

								}

							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
										  FailReason failReason) {
								try {
									Log.d("MARLO",
											"Load bitmap failed " + imageUri
													+ " "
													+ failReason.getType());
									// Each known FailType gets its own message string; any other
									// type, or an exception while building the toast, shows the
									// unknown-error string.
									if (failReason.getType() == FailReason.FailType.IO_ERROR) {
										Toast.makeText(
												context,
												context.getResources()
														.getString(
																R.string.network_err),
												Toast.LENGTH_SHORT).show();
									} else if (failReason.getType() == FailReason.FailType.DECODING_ERROR) {
										Toast.makeText(
												context,
												context.getResources()
														.getString(
																R.string.decode_err),
												Toast.LENGTH_SHORT).show();
									} else if (failReason.getType() == FailReason.FailType.NETWORK_DENIED) {
										Toast.makeText(
												context,
												context.getResources()
														.getString(
																R.string.network_denied),
												Toast.LENGTH_SHORT).show();
									} else if (failReason.getType() == FailReason.FailType.OUT_OF_MEMORY) {
										Toast.makeText(
												context,
												context.getResources()
														.getString(
																R.string.out_of_memory),
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(
												context,
												context.getResources()
														.getString(
																R.string.unknow_err),
												Toast.LENGTH_SHORT).show();
									}

								} catch (Exception e) {
									Toast.makeText(context,
											context.getResources().getString(R.string.unknow_err),
											Toast.LENGTH_SHORT).show();
								}
								// Dismissal runs after the message block however that block ended,
								// and done stays disabled because no image is available.
								try {
									progressDialog.dismiss();
								} catch (Exception e) {

								}
								doneLayout.setClickable(false);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								Log.d("MARLO",
										"Load bitmap onLoadingCancelled "
												+ imageUri);
								try {
									// Only the dialog is closed here; done keeps the non-clickable
									// state set in onLoadingStarted.
									progressDialog.dismiss();
								} catch (Exception e) {

								}
							}
						}, new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri, View view,
										  int current, int total) {
								Log.d("MARLO", "Load bitmap onProgressUpdate "
										+ imageUri + " " + current + " " + total);
							}
						});

		rotateLayout = (LinearLayout) findViewById(R.id.adjust_ln_rotate);
		rotateLeftLayout = (LinearLayout) findViewById(R.id.adjust_ln_rotate_left);
		rotateRightLayout = (LinearLayout) findViewById(R.id.adjust_ln_rotate_right);
		cropLayout=(LinearLayout)findViewById(R.id.adjust_ln_crop);

		rotateLeftLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d("MARLO", "click left");
				// The source is turned 90 degrees counter-clockwise, then the crop is hidden and
				// locked, so a later done click takes the whole turned image while cropLocked
				// stays true.
				cropView.sourceBitmap = rotateImage(cropView.sourceBitmap,-90);
				cropView.cropVisible = false;
				cropView.cropLocked = true;
				cropView.fitImage();
			}
		});
		rotateRightLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same steps as the left button, with a 90 degree clockwise turn.
				cropView.sourceBitmap = rotateImage(cropView.sourceBitmap,90);
				cropView.cropVisible = false;
				cropView.cropLocked = true;
				cropView.fitImage();
			}
		});

		cropLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cropView.toggleCrop();
			}
		});


		//set up for header layout
		titleView=(TextView)findViewById(R.id.adjust_tv_title);
		doneImage=(ImageView)findViewById(R.id.adjust_back_im_done);
		doneButton=(Button)findViewById(R.id.adjust_back_bt_done);


		doneLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Done does nothing while bitmap still has the 10x10 size set in onCreate,
					// that is before an image has loaded; the catch keeps a failing check from
					// stopping the handler.
					if (bitmap.getWidth()==10&&bitmap.getHeight()==10)
					{
						return;
					}
				} catch (Exception e) {

				}
				if(mode==1){
					// With the crop locked, the thumbnail is the current source bitmap itself,
					// turned or not, and no copy is made.
					if(cropView.cropLocked)
						ImageUtils.thumbnail=cropView.sourceBitmap;
					else{
						// The crop size and corner are divided by cropView.scale to get the
						// thumbnail's size and offset: with scale 0.5, a 400x300 crop at (100, 50)
						// becomes an 800x600 thumbnail drawn from source offset (200, 100).
						int[] croppedSize=cropView.cropSize();
						Point originLocation=cropView.nearestCorner();
						int w=(int) (croppedSize[0]/cropView.scale);
						int h=(int) (croppedSize[1]/cropView.scale);

						ImageUtils.thumbnail = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(ImageUtils.thumbnail);
						Matrix matrix = new Matrix();
						// Translating by the negated corner moves the crop's top-left to the
						// canvas origin, so only the cropped region falls inside the w by h
						// thumbnail.
						matrix.postTranslate(-originLocation.x/cropView.scale,-originLocation.y/cropView.scale);
						Log.d("MARLO","offset crop " + originLocation.x + " " +  originLocation.y
									+ " " + w + " " + h );
						canvas.drawBitmap(cropView.sourceBitmap,matrix,null);
					}
					// The caller gets an empty Intent and reads the image itself from
					// ImageUtils.thumbnail.
					setResult(RESULT_OK, new Intent());
					finish();
				}
			}
		});

	}





}
