package com.project.pod;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric from the manifest's launcher activity and plays the device:
 * reads one command a line from standard input (see README), follows started activities, results
 * and finish() like a device's task stack, and shows the screen after each command.
 * Run through main (see README); surefire leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Launcher.Microphone.class, Launcher.Spinner.class})
public class Launcher {

    /** The device's microphone: a stopped recording leaves a placeholder sound file (4 KB of zeros) at its output path. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[4096]);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The screen's spinners stand still: an endless animation draws frame after frame, and the screen never settles. */
    @Implements(ProgressBar.class)
    public static class Spinner extends ShadowView {
        @Implementation
        protected void startAnimation() {
        }
    }

    public static void main(String[] args) {
        String os = System.getProperty("os.name").toLowerCase();
        String where = "/native/" + (os.startsWith("mac") ? "mac" : os.startsWith("win") ? "windows" : "linux") + "/"
                + System.getProperty("os.arch").replace("amd64", "x86_64") + "/";
        // Native graphics (real screenshots) where Robolectric ships them for this machine, else the legacy ones.
        Class<?> device = Launcher.class.getResource(where) != null ? Launcher.class : Legacy.class;
        System.exit(JUnitCore.runClasses(device).wasSuccessful() ? 0 : 1);
    }

    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    @Config(shadows = FileImageDecoder.class)
    public static class Legacy extends Launcher {
    }

    /** The task stack: each activity with the request code it was started for (-1 for none). */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requests = new ArrayList<>();
    private Intent external;
    private Activity externalCaller;
    private int externalRequest;
    private Toast lastToast;

    @Test
    public void run() throws Exception {
        // Frames are drawn and view animations run as on a device (a pull's spinner refreshes at its end).
        ShadowView.setUseRealViewAnimations(true);
        if (!(this instanceof Legacy)) ShadowView.setUseRealDrawTraversals(true); // needs the native graphics
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
        }
        // the speaker plays any file, a second long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        settle();
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 3);
            if (w[0].isEmpty() || w[0].startsWith("#")) continue;
            System.out.println("> " + line.trim());
            try {
                if (!command(w)) break;
            } catch (Exception e) {
                System.out.println("! " + e);
            }
        }
        while (!stack.isEmpty()) pop(stack.size() - 1);
    }

    private ActivityController<? extends Activity> pop(int i) {
        requests.remove(i);
        ActivityController<? extends Activity> c = stack.remove(i);
        if (!c.get().isDestroyed()) c.pause().stop().destroy();
        return c;
    }

    private boolean command(String[] w) throws Exception {
        switch (w[0]) {
            case "show": break;
            case "tap": tap(enabled(view(w))); break;
            case "longtap": enabled(touched(view(w), true)).performLongClick(); break;
            case "link": clickLink((TextView) view(w)); break;
            case "type": ((TextView) find(w[1], 0)).setText(w.length > 2 ? w[2] : ""); break;
            case "select": select(find(w[1], 0), Integer.parseInt(w[2])); break;
            case "hold": hold(touched(find(w[1], 0), false), w.length > 2 ? Long.parseLong(w[2]) : 1500); break;
            case "swipe": swipe(find(w[1], 0), w.length > 2 ? w[2] : "up"); break;
            case "back": back(); break;
            case "pick": answerExternal(Activity.RESULT_OK, w.length > 1 ? w[1] + (w.length > 2 ? " " + w[2] : "") : null); break;
            case "cancel": answerExternal(Activity.RESULT_CANCELED, null); break;
            case "shot": screenshot(w[1]); break;
            case "wait": pass(w.length > 1 ? (long) (Double.parseDouble(w[1]) * 1000) : 0); break;
            case "quit": return false;
            default: System.out.println("! commands: show, tap ID [N], longtap ID [N], link ID, type ID TEXT, "
                    + "select ID POS, hold ID [MS], swipe ID up|down|left|right, back, pick PATH|URI..., cancel, shot FILE, "
                    + "wait [SECONDS], quit");
                return true;
        }
        settle();
        show();
        return true;
    }

    /** Lets time pass, for the device's clock as well as for the network. */
    private void pass(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private View view(String[] w) {
        return find(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0);
    }

    /** A device's touch does nothing on a disabled view. */
    private View enabled(View v) {
        if (!v.isEnabled()) throw new IllegalStateException("the view is disabled");
        return v;
    }

    /** A tap on a view that takes no taps lands on the nearest ancestor that does, as on a device. */
    private View touched(View v, boolean longTap) {
        while (!(longTap ? v.isLongClickable() : v.isClickable()) && v.getParent() instanceof View) v = (View) v.getParent();
        return v;
    }

    private View find(String idName, int n) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id",
                RuntimeEnvironment.getApplication().getPackageName());
        List<View> found = new ArrayList<>();
        collect(root(), id, found);
        if (n >= found.size()) throw new IllegalArgumentException("no visible view " + idName + (n > 0 ? " #" + n : ""));
        return found.get(n);
    }

    private void collect(View v, int id, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    /** An entry of a spinner or list, or a page of a pager (as a swipe would). */
    private void select(View v, int pos) {
        if (v instanceof ViewPager) ((ViewPager) v).setCurrentItem(pos);
        else ((AdapterView<?>) v).setSelection(pos);
    }

    /** A tap on a list row that takes no clicks itself is the list's item click, as on a device. */
    private void tap(View v) {
        for (View c = v; !c.isClickable() && c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                return;
            }
        }
        touched(v, false).performClick();
    }

    private void clickLink(TextView tv) {
        ClickableSpan[] spans = ((Spanned) tv.getText()).getSpans(0, tv.getText().length(), ClickableSpan.class);
        spans[spans.length - 1].onClick(tv);
    }

    private void hold(View v, long ms) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        settle();
        pass(ms);
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * A finger drawn across the middle of the view (up scrolls a list on, down pulls it, left turns a
     * page), then a second passes for the scrolling and animations it starts.
     */
    private void swipe(View v, String way) {
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        Screens.swipe(v, way.equals("left") ? -x : way.equals("right") ? x : 0, way.equals("up") ? -y : way.equals("down") ? y : 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View root() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** The showing dialog of the top activity; a dialog left open by a finished activity is gone, as on a device. */
    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        Context c = d.getOwnerActivity() != null ? d.getOwnerActivity() : d.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return !(c instanceof Activity) || (!((Activity) c).isFinishing() && c == top()) ? d : null;
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The back key, through the window as on a device (a sheet or dialog on top takes it first). */
    private void back() {
        Dialog d = dialog();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (d != null) d.dispatchKeyEvent(key);
            else top().dispatchKeyEvent(key);
        }
    }

    private void start(Intent intent, int request) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) pop(stack.size() - 1);
        } else if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        ComponentName c = intent.getComponent();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(c.getClassName());
            stack.add(Robolectric.buildActivity(cls, intent).setup());
            requests.add(request);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and background work until both are quiet, following the task stack. */
    private void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean moved = follow();
            quiet = moved || !Screens.quiet() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
            Thread.sleep(50);
        }
    }

    private boolean follow() {
        if (stack.isEmpty()) return false;
        Activity top = top();
        ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
        if (started != null) {
            Intent i = started.intent;
            if (i.getComponent() != null && i.getComponent().getPackageName().equals(top.getPackageName())) {
                start(i, started.requestCode);
            } else {
                external = i;
                externalCaller = top;
                externalRequest = started.requestCode;
                stack.get(stack.size() - 1).pause().stop();
            }
            return true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) continue;
            int request = requests.get(i);
            boolean wasTop = i == stack.size() - 1;
            pop(i);
            if (stack.isEmpty()) {
                System.out.println("(the app's last activity finished)");
                return false;
            }
            // As on a device, the caller is started again, gets the result, then resumes.
            if (wasTop) stack.get(stack.size() - 1).restart();
            if (request >= 0) deliver(stack.get(i - 1 < 0 ? 0 : i - 1).get(), request,
                    shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            if (wasTop) stack.get(stack.size() - 1).resume();
            return true;
        }
        return false;
    }

    private void deliver(Activity to, int request, int code, Intent data) {
        shadowOf(to).callOnActivityResult(request, code, data);
    }

    private void answerExternal(int code, String target) {
        if (external == null) throw new IllegalStateException("no external request is pending");
        Intent data = null;
        if (target != null) {
            // several files, as a gallery hands back a multiple selection: in the clip data
            String[] targets = target.split("\\s+");
            data = targets.length == 1 ? new Intent().setData(uri(target)) : new Intent();
            if (targets.length > 1) {
                data.setClipData(ClipData.newRawUri(null, uri(targets[0])));
                for (int i = 1; i < targets.length; i++) data.getClipData().addItem(new ClipData.Item(uri(targets[i])));
            }
        }
        external = null;
        ActivityController<? extends Activity> caller = stack.get(stack.size() - 1);
        caller.restart();
        if (externalRequest >= 0) deliver(externalCaller, externalRequest, code, data);
        caller.resume();
    }

    private static Uri uri(String target) {
        return target.contains("://") ? Uri.parse(target) : Uri.fromFile(new java.io.File(target).getAbsoluteFile());
    }

    private void show() {
        if (stack.isEmpty()) return;
        Toast t = ShadowToast.getLatestToast();
        if (t != null && t != lastToast) {
            lastToast = t;
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (external != null) System.out.println("external request: " + external);
        Dialog d = dialog();
        System.out.println("screen: " + top().getClass().getSimpleName() + (d != null ? " + dialog " + d.getClass().getSimpleName() : ""));
        print(root(), "  ");
    }

    private void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId())
                : v.getId() > 0 && (v.getId() >>> 24) == 0x01 ? "android:id/" + v.getResources().getResourceEntryName(v.getId()) : null;
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        if (text != null && text.isEmpty() && ((TextView) v).getHint() != null) text = "(" + ((TextView) v).getHint() + ")";
        String more = v instanceof Checkable ? (((Checkable) v).isChecked() ? " [x]" : " [ ]") : "";
        if (id != null || (text != null && !text.isEmpty())) {
            System.out.println(indent + (id != null ? id : "-") + " " + v.getClass().getSimpleName() + more
                    + (text != null && !text.isEmpty() ? " \"" + text.replace("\n", "\\n") + "\"" : ""));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + (id != null ? "  " : ""));
        }
    }

    private void screenshot(String file) throws Exception {
        View v = root();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
