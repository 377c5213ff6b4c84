/*
 * Drives MenuActivity under Robolectric through the app's push handlers: the OneSignal received
 * and opened handlers, the Firebase messaging service, the token refresh service and the wakeful
 * receiver. Whether the app counts as in front is set by inFront, which rewrites the shadow
 * ActivityManager's running-task list. Each test therefore calls it before delivering a
 * notification, and pauses or resumes the activity to match. Results are read back from
 * Robolectric's shadow dialog, toast, log and started-intent records, and from the fragment held
 * in container_body, which the helpers poll until its view exists.
 */
package com.cylevik.ninostore;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cylevik.ninostore.Services.ExampleNotificationOpenedHandler;
import com.cylevik.ninostore.Services.ExampleNotificationReceivedHandler;
import com.cylevik.ninostore.Services.GcmRecieverService;
import com.cylevik.ninostore.Services.RefreshTokenService;
import com.cylevik.ninostore.activities.MenuActivity;
import com.cylevik.ninostore.fragments.GameProductDetailsFragment;
import com.cylevik.ninostore.fragments.NotificationFragment;
import com.cylevik.ninostore.fragments.ProductDetailsFragment;
import com.cylevik.ninostore.utilities.WakefullReciever;
import com.google.firebase.messaging.RemoteMessage;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTest {
    /**
     * The application every handler is built on; its shadow records the activities they start,
     * which the background case reads back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // Job 16: OneSignal notification in front (dialog), behind (opened, then shown on resume), and in the notifications list.
    @Test
    public void oneSignalNotificationsOpenTheirProduct() throws Exception {
        // setup() takes the activity through create, start and resume, so the menu screen is live
        // before any notification arrives.
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity activity = controller.get();
        ExampleNotificationReceivedHandler received = new ExampleNotificationReceivedHandler(app);

        // With MenuActivity as the top task, the first notification takes the in-front path and is
        // expected to surface as an alert dialog.
        inFront(true);
        received.notificationReceived(notification("Star Racer is back", "101", "1"));
        AlertDialog dialog = latestDialog();
        assertEquals("Star Racer is back", shadowOf(dialog).getMessage().toString());
        // isGame "1" on this notification is why the positive button leads to the game details
        // screen, checked by its "Star Racer" title.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDetails(activity, GameProductDetailsFragment.class, "Star Racer");

        // The activity is stopped first and only then is the task list emptied, so the activity
        // state and the faked task list agree for the background delivery.
        controller.pause().stop();
        inFront(false);
        OSNotification behind = notification("Headset deal", "305", "0");
        received.notificationReceived(behind);
        // The open result wraps the very notification just received, so the opened handler sees
        // the same body and product data.
        OSNotificationOpenResult opened = new OSNotificationOpenResult();
        opened.notification = behind;
        new ExampleNotificationOpenedHandler(app).notificationOpened(opened);
        // getNextStartedActivity pops the oldest intent recorded by the shadow application; its
        // component shows the opened handler asked for MenuActivity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), started.getComponent().getClassName());
        // The product is expected only after restart and resume; isGame "0" routes it to the
        // accessory screen instead of the game one.
        controller.restart().resume();
        awaitDetails(activity, ProductDetailsFragment.class, "Stereo Headset");

        RecyclerView list = openNotifications(activity);
        // Both notifications delivered in this test are listed; the later "Headset deal" is row 0,
        // so row 1 belongs to the earlier Star Racer one and its button reopens that game.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Headset deal", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        list.getChildAt(1).findViewById(R.id.orderDetailsBtn).performClick();
        awaitDetails(activity, GameProductDetailsFragment.class, "Star Racer");
    }

    // Job 17: a Firebase message shows its dialog on the live screen; token refresh runs; the wakeful receiver toasts.
    @Test
    public void firebaseMessageTokenAndWakefulReceiver() {
        launch();
        // create() runs the service's onCreate, so it is attached to the application before
        // onMessageReceived is called directly.
        GcmRecieverService service = Robolectric.buildService(GcmRecieverService.class).create().get();
        service.onMessageReceived(new RemoteMessage("sender", "Body text"));
        assertEquals("Body text", shadowOf(latestDialog()).getMessage().toString());
        // A message with a null body must leave the latest dialog as it was, which the repeated
        // message check confirms.
        service.onMessageReceived(new RemoteMessage("sender", null)); // data only: nothing to show
        assertEquals("Body text", shadowOf(latestDialog()).getMessage().toString());

        Robolectric.buildService(RefreshTokenService.class).create().get().onTokenRefresh();
        // The token refresh is checked through the first log entry under the tag "TOKEN:".
        assertEquals("refreshed", ShadowLog.getLogsForTag("TOKEN:").get(0).msg);

        // An intent with no action is enough here; the receiver's toast text is read back from the
        // shadow toast record.
        new WakefullReciever().onReceive(app, new Intent());
        assertEquals("Intent Detected.", ShadowToast.getTextOfLatestToast());
    }

    // Rules: product "0" gives a Cancel-only dialog in front and the list behind; incomplete data or a stale broadcast shows nothing.
    @Test
    public void notificationBranches() throws Exception {
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity activity = controller.get();
        ExampleNotificationReceivedHandler received = new ExampleNotificationReceivedHandler(app);

        inFront(true);
        // Product id "0" means there is no product to open, so the in-front dialog must have no
        // visible positive button.
        received.notificationReceived(notification("Welcome", "0", "0"));
        AlertDialog dialog = latestDialog();
        assertEquals("Welcome", shadowOf(dialog).getMessage().toString());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        dialog.dismiss();
        // The number of dialogs shown so far; the next two deliveries must leave it unchanged.
        int shown = ShadowDialog.getShownDialogs().size();

        OSNotification noFlag = notification("No flag", "101", "1");
        // Dropping the isGame key leaves the data incomplete, so this notification is expected to
        // show nothing.
        noFlag.payload.additionalData.remove("isGame");
        received.notificationReceived(noFlag);
        // A broadcast of the custom action with no notification pending is the stale case, also
        // expected to show nothing.
        activity.sendBroadcast(new Intent("com.tutorialspoint.CUSTOM_INTENT"));
        await(() -> true);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        controller.pause().stop();
        inFront(false);
        // Delivered while stopped and with product "0", this one is expected to lead to the
        // notifications list once the activity resumes.
        received.notificationReceived(notification("News", "0", "0"));
        controller.restart().resume();
        await(() -> current(activity) instanceof NotificationFragment);
        assertEquals(2, ((RecyclerView) current(activity).getView().findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    /**
     * Builds a notification whose additional data carries productId and isGame as strings.
     * JSONObject.put declares JSONException, hence throws Exception. It relies on a new
     * OSNotification already having a payload to fill.
     */
    private static OSNotification notification(String body, String productId, String isGame) throws Exception {
        OSNotification n = new OSNotification();
        n.payload.body = body;
        n.payload.additionalData = new JSONObject().put("productId", productId).put("isGame", isGame);
        return n;
    }

    /**
     * Front gives one running task whose top activity is MenuActivity; otherwise the list is
     * empty, so no task is reported on top at all.
     */
    private void inFront(boolean front) {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (front) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(app, MenuActivity.class);
            tasks.add(task);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    /**
     * Waits for a dialog that is showing, so a dismissed earlier dialog still held as the latest
     * does not satisfy it.
     */
    private static AlertDialog latestDialog() {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Fragment current(MenuActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /**
     * Waits for the expected fragment type and for its view before reading the title, since the
     * view is null until the fragment has created it.
     */
    private static void awaitDetails(MenuActivity activity, Class<?> screen, String title) {
        await(() -> screen.isInstance(current(activity)) && current(activity).getView() != null);
        assertEquals(title, ((TextView) current(activity).getView().findViewById(R.id.title)).getText().toString());
    }

    /**
     * Drawer group 9 is turned into a flat list position with getFlatListPosition, which accounts
     * for headers and expanded groups. The wait also needs at least one laid-out row, because
     * callers read rows through getChildAt.
     */
    private static RecyclerView openNotifications(MenuActivity activity) {
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(9)), 9);
        await(() -> current(activity) instanceof NotificationFragment && current(activity).getView() != null
                && ((RecyclerView) current(activity).getView().findViewById(R.id.recyclerview)).getChildCount() > 0);
        return (RecyclerView) current(activity).getView().findViewById(R.id.recyclerview);
    }
}
