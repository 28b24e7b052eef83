package com.project.pod;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.project.pod.Utilities.Abstracts.PodRoomDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: screens started, typed into, tapped and answered as on a device, and waits that run
 * the main looper while the app's background requests finish.
 */
public final class Screens {
    private static final Map<Activity, ActivityController<? extends Activity>> shown = new HashMap<>();

    public interface Act {
        void run(Activity a) throws Exception;
    }

    private Screens() {
    }

    /**
     * The app's local store starts empty and open, as in a new app process whose first screens
     * have opened it. Robolectric keeps static fields from test to test but closes their databases,
     * which Room's change tracking does not survive.
     */
    public static void freshStore() throws Exception {
        Field db = PodRoomDatabase.class.getDeclaredField("INSTANCE");
        db.setAccessible(true);
        db.set(null, null);
        PodRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).getOpenHelper().getWritableDatabase();
    }

    public static Activity start(Class<? extends Activity> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public static Activity start(Class<? extends Activity> cls, Intent intent) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        shown.put(c.get(), c);
        return c.get();
    }

    /**
     * Runs the screen that parent started for a result as the user does (act, once its loads are
     * done), then hands the result back; parent is stopped meanwhile and started again, as on a
     * device.
     */
    public static void answer(Activity parent, Act act) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
        shown.get(parent).pause().stop();
        Activity child = start(cls, started.intent);
        settle();
        act.run(child);
        waitFor(() -> child.isFinishing() ? true : null);
        shown.get(parent).restart();
        shadowOf(parent).callOnActivityResult(started.requestCode, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shown.get(parent).resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The cropper: it asks the gallery for an image (answered with a new file), then Crop. */
    public static void crop(Activity c) throws Exception {
        ShadowActivity.IntentForResult pick = shadowOf(c).getNextStartedActivityForResult();
        shadowOf(c).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image())));
        c.findViewById(android.R.id.button1).performClick();
    }

    /** A new PNG file, as a gallery gives one. */
    public static File image() throws Exception {
        File image = File.createTempFile("pod", ".png");
        image.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return image;
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** A user taps only what shows. */
    public static void tap(Activity a, int id) {
        assertNotEquals(View.GONE, a.findViewById(id).getVisibility());
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger held on the view for a second and a half (a recording button). */
    public static void hold(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        SystemClock.sleep(1500);
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** A finger drawn across the middle of the view by (dx, dy). */
    public static void swipe(View v, float dx, float dy) {
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            SystemClock.sleep(20);
            v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** No request of the app's controllers is running or waiting. */
    public static boolean quiet() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    /**
     * Runs the main looper (its clock too) until the answer is non-null with no background request
     * running at two looks in a row (a task handed to a waiting thread shows as neither running nor
     * queued for a moment), so a screen is read once its loads are done, as a user waits for them.
     */
    public static <T> T waitFor(Callable<T> answer) throws Exception {
        return waitFor("an answer", answer);
    }

    public static void waitUntil(String what, BooleanSupplier done) throws Exception {
        waitFor(what, () -> done.getAsBoolean() ? true : null);
    }

    private static <T> T waitFor(String what, Callable<T> answer) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        boolean wasQuiet = false;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean isQuiet = quiet();
            T t = wasQuiet && isQuiet ? answer.call() : null;
            wasQuiet = isQuiet;
            if (t != null) return t;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Until the main looper and the background requests are quiet. */
    public static void settle() throws Exception {
        int[] quiet = {0};
        waitFor("quiet", () -> (quiet[0] = shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0) >= 3 ? true : null);
    }
}
