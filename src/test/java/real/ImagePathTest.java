/*
 * Robolectric tests that drive every way a picture enters AllInOneActivity: the Gallery button's
 * permission round trip, the chooser fragment's camera and gallery results, an editor rebuilt on a
 * picture that does not decode, and the ad dialog's buttons. Each test starts the activity with
 * AppDriver.start and then plays the other side. It reads the intents the activity started from
 * its shadow and feeds results back with receiveResult. Toasts, dialogs and the main looper are
 * shared Robolectric state, so a test resets or idles them before it reads the latest one.
 * BrokenGallery's static file must be set before the provider is queried.
 */
package real;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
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
        // The click does not open a picker directly. It starts the permission request screen,
        // which the helper reads back as the next started activity.
        activity.findViewById(R.id.choose_image_gallery).performClick();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), ask.getComponent().getClassName());
        // The permission names come from the request intent and are passed back unchanged. The
        // single answer code is the only entry of the results array.
        String[] names = ask.getStringArrayExtra("com.garvonia.androidpermissions.PERMISSIONS");
        // The request screen is built from the very intent the activity sent, so it sees the same
        // permission list it reports on.
        PermissionRequestActivity request = Robolectric.buildActivity(PermissionRequestActivity.class, ask).setup().get();
        // Clearing here means the caller's next getNextStarted… call sees only what the answer
        // itself triggers, not the launch of the request screen.
        shadowOf(activity).clearNextStartedActivities();
        request.onRequestPermissionsResult(1, names, new int[]{answer});
        // Idling runs any work the answer posted to the main thread before the caller checks
        // toasts or started activities.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void galleryAsksPermissionThenPickedPictureGoesThroughCropIntoEditor() throws Exception {
        AllInOneActivity activity = AppDriver.start();
        pressGallery(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(activity.getString(R.string.permission_denied_open_gallery), ShadowToast.getTextOfLatestToast());
        // A null here proves the denial stops before any picker is started for a result.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());

        pressGallery(activity, PackageManager.PERMISSION_GRANTED);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Request code 2 marks the Gallery-button path; the chooser's camera path below uses 1.
        assertEquals(2, pick.requestCode);

        File picture = AppDriver.picture(40, 30);
        // The picker's reply carries a file URI of a real 40x30 picture, so the later size checks
        // have known numbers.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent cropRequest = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The crop screen gets the picture as the string extra "url", not as the intent's data.
        assertEquals(Uri.fromFile(picture).toString(), cropRequest.getStringExtra("url"));
        // The crop activity is opened separately from the captured request intent.
        AdjustBackgroundActivity crop = AppDriver.openCropScreen(cropRequest);
        crop.doneLayout.performClick();
        // Pressing Done on the crop screen does not route a result back by itself, so the test
        // hands the activity an empty OK result for the crop request.
        shadowOf(activity).receiveResult(cropRequest, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();

        EditorFragment editor = activity.editorFragment;
        // After the crop result the editor's main layout shows and the chooser hides.
        assertEquals(View.VISIBLE, editor.mainLayout.getVisibility());
        assertEquals(View.GONE, editor.chooseLayout.getVisibility());
        // The 40x30 source keeps its size, so for this picture the path from pick to editor does
        // no scaling.
        assertEquals(40, editor.editView.sourceBitmap.getWidth());
        assertEquals(30, editor.editView.sourceBitmap.getHeight());
    }

    @Test
    public void chooserCameraAndGalleryResultsOpenTheCropScreenWithThePicture() throws Exception {
        AllInOneActivity activity = AppDriver.start();
        // The chooser is a child fragment of the editor fragment and is found by its container id.
        ImageChooserFragment chooser = (ImageChooserFragment) activity.editorFragment
                .getChildFragmentManager().findFragmentById(R.id.work_choose_image);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        // Registering a resolver makes ACTION_IMAGE_CAPTURE resolve to an activity in
        // Robolectric's package manager, so the photo path has a camera to start.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        chooser.takePhoto();
        IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, shot.requestCode);
        // The activity chooses the output location itself and passes it in EXTRA_OUTPUT. The test
        // writes a 40x30 picture there, acting as the camera.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(AppDriver.picture(40, 30).toPath(), new File(output.getPath()).toPath());
        // The camera's reply has no data. The activity must fall back on the output URI it chose,
        // which the next assertion checks.
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals(output, activity.selectedImageUri);
        AdjustBackgroundActivity crop = AppDriver.openCropScreen(shadowOf(activity).getNextStartedActivityForResult().intent);
        // A width of 40 shows that the crop screen loaded the file the camera wrote.
        assertEquals(40, crop.bitmap.getWidth());

        chooser.pickFromGallery();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser's gallery uses ACTION_PICK, while the Gallery button uses
        // ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://gallery/images/7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{"/sdcard/7.png"}});
        shadowOf(activity.getContentResolver()).setCursor(picked, cursor);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, activity.selectedImageUri);
        assertEquals(picked.toString(), shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("url"));

        // A gallery that gives no cursor for its picture.
        chooser.pickFromGallery();
        pick = shadowOf(activity).getNextStartedActivityForResult();
        // No cursor is registered for this URI. The assertion shows the picked URI is still passed
        // through unchanged.
        Uri withoutCursor = Uri.parse("content://gallery/images/8");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(withoutCursor));
        assertEquals(withoutCursor.toString(), shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("url"));
    }

    /** A gallery whose one picture is a file that holds no image, turned by 90 degrees. */
    public static class BrokenGallery extends ContentProvider {
        /**
         * The field is static because Robolectric creates the provider instance itself. The test
         * sets it before any query or openFile.
         */
        static File file;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has only the ORIENTATION column, with one row of 90, so any orientation
            // lookup gets a rotation.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.ORIENTATION});
            cursor.addRow(new Object[]{90});
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opening hands back the garbage file read-only, so decoding reaches the bytes and
            // fails on them.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * The provider reports PNG although the bytes are not an image, so a type check alone does
         * not reject the picture.
         */
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Write operations are no-ops that report nothing changed.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void anEditorRebuiltOnAPictureThatDoesNotDecodeShowsTheStorageDialog() throws Exception {
        AllInOneActivity activity = AppDriver.start();
        EditorFragment editor = activity.editorFragment;
        BrokenGallery.file = File.createTempFile("garbage", ".png");
        // These bytes are not an image, so every decode attempt fails.
        Files.write(BrokenGallery.file.toPath(), "not a picture".getBytes());
        // Registering under the authority "broken.gallery" lets the content URI on the next line
        // resolve to BrokenGallery.
        Robolectric.setupContentProvider(BrokenGallery.class, "broken.gallery");
        // Both a file URI and a content URI are tried. Only the content one also goes through the
        // provider's orientation query.
        for (Uri picked : new Uri[]{Uri.fromFile(BrokenGallery.file), Uri.parse("content://broken.gallery/1")}) {
            // Resetting per round makes getLatestDialog return this round's dialog, not the
            // previous one's.
            ShadowAlertDialog.reset();
            activity.selectedImageUri = picked;
            activity.loadImage(null);
            // The editor's view is built again, as when the fragment comes back; it loads activity.imageUri.
            activity.getFragmentManager().beginTransaction().detach(editor).commitNow();
            activity.getFragmentManager().beginTransaction().attach(editor).commitNow();
            // Loading finishes off the test thread. The check waits until the progress dialog
            // closes before it reads the resulting dialog.
            AppDriver.waitFor(() -> !editor.progressDialog.isShowing());
            // A picture that fails to decode ends in the storage dialog, whichever URI scheme
            // supplied it.
            assertEquals("Need Storage permission",
                    shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        }
    }

    @Test
    public void adDialogOpensTheStoreOnlineToastsOfflineAndCountsCancels() {
        AllInOneActivity activity = AppDriver.start();
        activity.editorFragment.showAdDialog();
        // With the default network the positive button starts a VIEW intent on the market scheme.
        AppDriver.click((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());

        // A null active network makes the app treat the device as offline.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.editorFragment.showAdDialog();
        AppDriver.click((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.connection_err), ShadowToast.getTextOfLatestToast());
        // Offline, the positive button only toasts and starts nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // The count is read before the dialog so the check below measures only this cancel.
        int before = EffectPrefs.getEasyGif(activity);
        activity.editorFragment.showAdDialog();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        AppDriver.click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        // The negative button closes the dialog, adds exactly one to the stored count and starts
        // no activity.
        assertEquals(before + 1, EffectPrefs.getEasyGif(activity));
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }
}
