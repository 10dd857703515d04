package real;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.garvonia.androidpermissions.PermissionRequestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import imageeffect.EffectPrefs;
import vila.android.pro.photo.R;

@RunWith(RobolectricTestRunner.class)
public class ImagePathTest {
    /** Presses Gallery and answers the permission request the way the user does. */
    private static void pressGallery(AllInOneActivity activity, int answer) {
        activity.findViewById(R.id.choose_image_gallery).performClick();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), ask.getComponent().getClassName());
        String[] names = ask.getStringArrayExtra("com.garvonia.androidpermissions.PERMISSIONS");
        PermissionRequestActivity request = Robolectric.buildActivity(PermissionRequestActivity.class, ask).setup().get();
        shadowOf(activity).clearNextStartedActivities();
        request.onRequestPermissionsResult(1, names, new int[]{answer});
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void galleryAsksPermissionThenPickedPictureGoesThroughCropIntoEditor() throws Exception {
        AllInOneActivity activity = AppDriver.start();
        pressGallery(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(activity.getString(R.string.permission_denied_open_gallery), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());

        pressGallery(activity, PackageManager.PERMISSION_GRANTED);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(2, pick.requestCode);

        File picture = AppDriver.picture(40, 30);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent cropRequest = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(picture).toString(), cropRequest.getStringExtra("url"));
        AdjustBackgroundActivity crop = AppDriver.openCropScreen(cropRequest);
        crop.doneLayout.performClick();
        shadowOf(activity).receiveResult(cropRequest, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();

        EditorFragment editor = activity.editorFragment;
        assertEquals(View.VISIBLE, editor.mainLayout.getVisibility());
        assertEquals(View.GONE, editor.chooseLayout.getVisibility());
        assertEquals(40, editor.editView.sourceBitmap.getWidth());
        assertEquals(30, editor.editView.sourceBitmap.getHeight());
    }

    @Test
    public void chooserCameraAndGalleryResultsOpenTheCropScreenWithThePicture() throws Exception {
        AllInOneActivity activity = AppDriver.start();
        ImageChooserFragment chooser = (ImageChooserFragment) activity.editorFragment
                .getChildFragmentManager().findFragmentById(R.id.work_choose_image);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        chooser.takePhoto();
        IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, shot.requestCode);
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(AppDriver.picture(40, 30).toPath(), new File(output.getPath()).toPath());
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals(output, activity.selectedImageUri);
        AdjustBackgroundActivity crop = AppDriver.openCropScreen(shadowOf(activity).getNextStartedActivityForResult().intent);
        assertEquals(40, crop.bitmap.getWidth());

        chooser.pickFromGallery();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://gallery/images/7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{"/sdcard/7.png"}});
        shadowOf(activity.getContentResolver()).setCursor(picked, cursor);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, activity.selectedImageUri);
        assertEquals(picked.toString(), shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("url"));
    }

    @Test
    public void adDialogOpensTheStoreOnlineToastsOfflineAndCountsCancels() {
        AllInOneActivity activity = AppDriver.start();
        activity.editorFragment.showAdDialog();
        AppDriver.click((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());

        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.editorFragment.showAdDialog();
        AppDriver.click((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.connection_err), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        int before = EffectPrefs.getEasyGif(activity);
        activity.editorFragment.showAdDialog();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        AppDriver.click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertEquals(before + 1, EffectPrefs.getEasyGif(activity));
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }
}
