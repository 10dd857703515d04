/*
 * Robolectric tests for library parts the app builds on, run against the application context
 * without starting an activity. The first test routes MenuItemCompat calls through a RoboMenuItem
 * and checks each one lands on the item. The second sends a permission answer through
 * BroadcastService to a local receiver, then builds a notification with NotificationService and
 * posts it under a tag and id.
 */
package real;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.garvonia.androidpermissions.services.BroadcastService;
import com.garvonia.androidpermissions.services.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import vila.android.pro.photo.R;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    @Test
    public void menuItemCompatCallsReachTheMenuItem() {
        Application context = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous subclass record a value that the test reads
        // afterwards.
        int[] shown = {-1};
        MenuItem item = new RoboMenuItem(context) {
            @Override
            public void setShowAsAction(int actionEnum) {
                // The override records the flag so the test can see that MenuItemCompat forwarded
                // it.
                shown[0] = actionEnum;
            }
        };
        View view = new View(context);
        // setActionView returns the item itself, which allows chained calls.
        assertSame(item, MenuItemCompat.setActionView(item, view));
        assertSame(view, MenuItemCompat.getActionView(item));
        // The item starts collapsed, and expandActionView reports success and flips that state.
        assertFalse(MenuItemCompat.isActionViewExpanded(item));
        assertTrue(MenuItemCompat.expandActionView(item));
        assertTrue(MenuItemCompat.isActionViewExpanded(item));
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        assertEquals(MenuItem.SHOW_AS_ACTION_ALWAYS, shown[0]);
        // A layout id is inflated into the action view; this layout's root is a LinearLayout.
        assertSame(item, MenuItemCompat.setActionView(item, R.layout.gif_maker_ad));
        assertTrue(MenuItemCompat.getActionView(item) instanceof LinearLayout);
    }

    @Test
    public void permissionAnswerIsBroadcastAndNotificationIsBuiltAndPosted() {
        Application context = RuntimeEnvironment.getApplication();
        Intent[] received = new Intent[1];
        // The receiver listens on the library's request action through LocalBroadcastManager, so
        // only in-process broadcasts reach it.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received[0] = intent;
            }
        }, new IntentFilter("com.garvonia.androidpermissions.PERMISSIONS_REQUEST"));
        // Two names are granted and one is denied. The sets go out as string-array extras under
        // separate keys.
        new BroadcastService(context).broadcastPermissionRequestResult(new HashSet<>(Arrays.asList("a", "b")), Collections.singleton("c"));
        String[] granted = received[0].getStringArrayExtra("com.garvonia.androidpermissions.PERMISSIONS_GRANTED");
        // Sorting is needed because a HashSet gives no order, so the array could arrive as {b, a}.
        Arrays.sort(granted);
        assertArrayEquals(new String[]{"a", "b"}, granted);
        assertArrayEquals(new String[]{"c"}, received[0].getStringArrayExtra("com.garvonia.androidpermissions.PERMISSIONS_DENIED"));

        NotificationService notifications = new NotificationService(context);
        Intent settings = new Intent("settings");
        // The last argument is passed as null; the title and text land in the notification's
        // extras.
        Notification notification = notifications.buildNotification("Title", "Text", settings, null);
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent wraps the settings intent, which is found again by its action.
        assertEquals("settings", shadowOf(notification.contentIntent).getSavedIntent().getAction());
        notifications.notify("tag", 3, notification);
        // NotificationManager keys a posted notification by the tag and id pair, here "tag" and 3.
        assertSame(notification, shadowOf(context.getSystemService(NotificationManager.class)).getNotification("tag", 3));
    }
}
