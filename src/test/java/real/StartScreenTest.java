/*
 * Robolectric tests for the start screen and the editor's back handling in the premium build. They
 * check what is shown at launch: the chooser visible, the tools hidden or transparent, and cached
 * effect icons equal to freshly decoded ones. They cover the double-back exit with its two-second
 * window and the editor's Menu, Exit and Cancel dialog. AppDriver.exits wraps an action and
 * answers whether the app exited during it.
 */
package real;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import imageeffect.ImageUtils;
import vila.android.pro.photo.R;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    @Test
    public void startScreenShowsTheChooserAndHidesTheTools() {
        AllInOneActivity activity = AppDriver.start();
        View gallery = activity.findViewById(R.id.choose_image_gallery);
        Button settings = activity.findViewById(R.id.choose_image_camera);
        assertTrue(gallery.isShown());
        assertTrue(settings.isShown());
        assertEquals("Premium 1.0", ((TextView) activity.findViewById(R.id.choose_image_version)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.choose_image_ad).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.work_main).getVisibility());
        // The tool container is laid out but fully transparent until a picture is loaded.
        assertEquals(0f, activity.findViewById(R.id.work_tool_container).getAlpha(), 0f);
        // The cached icons must match the decoded drawables pixel for pixel, so the cache is
        // filled at startup.
        assertTrue(ImageUtils.effectIcons.get("gradient_un_select").sameAs(ImageUtils.decodeResource(activity, R.drawable.gradient_un_select)));
        assertTrue(ImageUtils.effectIcons.get("gradient_l_un_select").sameAs(ImageUtils.decodeResource(activity, R.drawable.gradient_l_un_select)));

        settings.performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsAndLaterBackOnlyWarnsAgain() {
        AllInOneActivity activity = AppDriver.start();
        // A first back press only warns with a toast.
        assertFalse(AppDriver.exits(activity::onBackPressed));
        assertEquals("Press back again to exit app", ShadowToast.getTextOfLatestToast());
        // Advancing 2100 ms, just past the two-second window, makes the next press count as a
        // first press again.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertFalse(AppDriver.exits(activity::onBackPressed));
        // A second press inside the window exits and finishes the activity.
        assertTrue(AppDriver.exits(activity::onBackPressed));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backInTheEditorOffersMenuExitAndCancel() throws Exception {
        AllInOneActivity activity = AppDriver.start();
        AppDriver.loadIntoEditor(activity, AppDriver.picture(40, 30));
        // Idling 200 ms lets the editor's delayed work settle, and the reset makes the back dialog
        // the latest one.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ShadowAlertDialog.reset();

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Menu", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Exit app", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // The negative button cancels: the dialog closes and the activity stays.
        AppDriver.click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // Clearing first means the next started activity can only be the restart caused by Menu.
        shadowOf(activity).clearNextStartedActivities();
        activity.onBackPressed();
        // Menu finishes the activity and starts AllInOneActivity again, back at the start screen.
        AppDriver.click((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllInOneActivity.class.getName(), restart.getComponent().getClassName());

        activity.onBackPressed();
        AlertDialog exitDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The neutral Exit app button leaves the app completely.
        assertTrue(AppDriver.exits(() -> AppDriver.click(exitDialog, DialogInterface.BUTTON_NEUTRAL)));
    }

    @Test
    public void settingsIconInTheEditorOpensSettings() throws Exception {
        AllInOneActivity activity = AppDriver.start();
        AppDriver.loadIntoEditor(activity, AppDriver.picture(40, 30));
        // Clearing first keeps activities started during loading from being mistaken for the
        // settings launch.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.work_step_im_setting).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
