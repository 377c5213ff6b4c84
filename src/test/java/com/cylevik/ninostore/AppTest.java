package com.cylevik.ninostore;

import android.content.Context;
import android.os.Looper;

import com.cylevik.ninostore.activities.Application;
import com.cylevik.ninostore.activities.MenuActivity;
import com.cylevik.ninostore.utilities.Api;
import com.cylevik.ninostore.utilities.Constants;
import com.cylevik.ninostore.utilities.Utilities;
import com.cylevik.ninostore.utilities.VolleyQueue;
import com.android.volley.RequestQueue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import storestub.StoreServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the store stand-in on localhost, the app and its image hosts pointed at
 * it, fresh store state for each test, and a helper that idles the main looper until a condition
 * holds, since Volley answers arrive from other threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String SAMPLE_EMAIL = "sample@example.com";
    protected static final String SAMPLE_PASSWORD = "secret123";
    protected static StoreServer store;

    @BeforeClass
    public static void startStore() {
        store = StoreServer.start();
        System.setProperty("ninostore.domain", store.baseUrl());
        String site = store.baseUrl().replace("/ajax/", "");
        System.setProperty("ninostore.site", site);
        System.setProperty("ninostore.images", site);
    }

    @Before
    public void resetStore() {
        store.reset();
        // The app keeps the chosen platform and browser for the process; each test starts as a new process.
        Application.SELECTED_PLATFORM = null;
        Application.DEFAULT_PLATFORM = null;
        Application.SELECTED_BROWSER = "MICROSOFT";
    }

    /** Starts the launcher activity as Android does. */
    protected MenuActivity launch() {
        return Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    /** Signs the sample account in as a finished login leaves it: the store's token and the logged-in flag. */
    protected void signIn() {
        Context app = RuntimeEnvironment.getApplication();
        final String[] error = {"pending"};
        Api.getInstance().loginUser(SAMPLE_EMAIL, Utilities.getInstance().md5(SAMPLE_PASSWORD),
                (response, errorMsg) -> error[0] = errorMsg, app);
        await(() -> !"pending".equals(error[0]));
        assertNull(error[0]);
        Utilities.getInstance().saveToPreferences(app, Constants.LOGGED_IN, true, Utilities.ObjectType.BOOLEAN);
    }

    /** Holds the app's requests back, as a slow network would, or lets them go. */
    protected static void holdRequests(boolean hold) throws Exception {
        Field queue = VolleyQueue.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        RequestQueue requests = (RequestQueue) queue.get(VolleyQueue.getInstance(RuntimeEnvironment.getApplication()));
        if (hold) requests.stop(); else requests.start();
    }

    /** Back from the shown screen while its requests are held; they go once the screen is gone. */
    protected static void backBeforeTheAnswers(MenuActivity a) throws Exception {
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the closing animation ends
        holdRequests(false);
    }

    /** Idles the main looper until the condition holds, or fails after 15 seconds. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) fail("condition not met in time");
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
