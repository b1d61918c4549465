/*
 * Drives the app under Robolectric as the system would. A list of ActivityControllers mirrors the
 * back stack. step advances the main looper by 100 ms, starts any activity the app asked for,
 * tears down finished activities and resumes the one beneath. Intents for other packages are
 * collected in outside rather than started. runUntil and run repeat step, while the tap methods,
 * back and leaveAndReturn act as the user and then call step, so each user action is followed by
 * the app's reaction.
 */
package com.my.ggjmly.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part around the app under Robolectric, as Android would do it on a device: it starts
 * the launcher activity of the manifest, starts each activity the app asks for, closes those the
 * app finished, lets time pass (the app's threads and delayed messages) and shows what is on
 * screen. The user's part (taps) is the caller's.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of live activities, bottom to top; the last one is the foreground activity that
     * top returns.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents for screens outside the app (system settings...), in the order asked. */
    public final List<Intent> outside = new ArrayList<>();
    /** Simple names of the app's activities started, in order. */
    public final List<String> started = new ArrayList<>();

    /** A fresh install: no all-files access until the user gives it in the system settings. */
    public Host() {
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
    }

    /** Starts the manifest's launcher activity, as tapping the app's icon does. */
    public Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private Activity start(Intent intent) {
        try {
            // The intent must name a component; step passes on only intents whose component is in
            // the app's package.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // singleTask: the running one comes back to the top with the new intent, those above it close
            if (app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                // Searching from the top finds the nearest instance of the class. Everything above
                // it is finished and is destroyed at the next step. The instance itself receives
                // the intent through newIntent instead of a new instance being built.
                for (int i = stack.size() - 1; i >= 0; i--) {
                    if (stack.get(i).get().getClass() != cls) continue;
                    for (int j = stack.size() - 1; j > i; j--) stack.get(j).get().finish();
                    stack.get(i).newIntent(intent);
                    return stack.get(i).get();
                }
            }
            // The covered activity is paused and stopped before the new one is set up, as on a
            // device. A finishing top is left for step to destroy.
            if (!stack.isEmpty() && !top().isFinishing()) stack.get(stack.size() - 1).pause().stop();
            // setup runs create, start, postCreate, resume and visible on the new activity.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            stack.add(c);
            started.add(cls.getSimpleName());
            return c.get();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            // A component whose class is missing or which the manifest does not list makes the run
            // fail as an assertion.
            throw new AssertionError(e);
        }
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    public boolean onTop(String simpleName) {
        return !stack.isEmpty() && top().getClass().getSimpleName().equals(simpleName);
    }

    /** Lets the app run until done holds (or 20 s), moving the clock on; gives back done's last value. */
    public boolean runUntil(BooleanSupplier done) {
        // The 20 s limit is wall time, while each step moves the app's clock by 100 ms. With about
        // 20 ms of sleep per loop, at most about 1000 loops fit, which is up to roughly 100 s of
        // app time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            step();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                // The short real sleep lets the app's own threads, which run on wall time, make
                // progress between steps.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with false, the same result as a timeout.
                return false;
            }
        }
    }

    /** Lets ms of the app's time pass. */
    public void run(long ms) {
        // Steps are 100 ms each, rounded up: run(500) makes five steps and run(150) makes two.
        for (long t = 0; t < ms; t += 100) {
            step();
        }
    }

    private void step() {
        // Runs the main looper's tasks due within the next 100 ms of app time, moving its clock
        // forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next;
        // Drains every pending start intent, pushing app activities and recording the others.
        // Starting one activity can queue another, and this loop picks that up as well.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                start(next);
            } else {
                outside.add(next);
            }
        }
        // Walking from the top down lets several finishing activities go in one step. When the
        // removed activity was on top, the new top is restarted and resumed so the app sees the
        // return.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            // Only the top activity is resumed, so only it needs pausing; lower ones were already
            // stopped when they were covered.
            if (wasTop) c.pause();
            c.stop().destroy();
            stack.remove(i);
            if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
        }
        // A final idle runs the tasks posted by the lifecycle calls and starts above, without
        // moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user leaves the top screen for a moment (e.g. to the system settings) and comes back. */
    public void leaveAndReturn() {
        // A full pause, stop, restart and resume cycle makes checks done in onResume run again, as
        // AppStart needs after granting storage.
        stack.get(stack.size() - 1).pause().stop().restart().resume();
        step();
    }

    /** Rows in the top screen's list with this id (0 when there is none). */
    public int rows(int listId) {
        View v = top().findViewById(listId);
        // Counts adapter items, not laid-out rows, so items scrolled off screen count too.
        return v instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) v).getAdapter() != null
                ? ((android.widget.AdapterView<?>) v).getAdapter().getCount() : 0;
    }

    /** The dialog on top of the screen, or null. */
    public Dialog dialog() {
        // getLatestDialog can return a dismissed dialog, so it counts only while it is showing.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The view on top: the showing dialog's, else the top activity's. */
    public View front() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** The user presses back. */
    public void back() {
        top().onBackPressed();
        step();
    }

    /** Taps the view with this id on top (dialog first). */
    public void tap(int id) {
        View v = front().findViewById(id);
        // Falls back to the activity when the showing dialog lacks the id, so an open dialog does
        // not hide the screen's views from taps.
        if (v == null) v = top().findViewById(id);
        if (v == null) throw new AssertionError("no view " + id + " on " + screen());
        // performClick calls the click listener directly, without touch events, and step then lets
        // the app react.
        v.performClick();
        step();
    }

    /** Taps the visible text (a button) on top. */
    public void tap(String text) {
        View v = find(front(), text);
        if (v == null) throw new AssertionError("no \"" + text + "\" on " + screen());
        v.performClick();
        step();
    }

    private static View find(View v, String text) {
        // Hidden or gone views and everything under them are skipped; the first match in
        // depth-first order wins.
        if (v.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares against the view's CharSequence, so styled text matches on its
        // plain characters.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The visible texts of a view tree (what lies inside the screen). */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view must be VISIBLE and have some part on screen according to getGlobalVisibleRect;
        // otherwise it and its children are left out.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().trim();
            // Texts are trimmed and their newlines turned into spaces, so each stays on one
            // printed line; empty texts are dropped.
            if (!t.isEmpty()) out.add(t.replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The top screen: activity name, its visible texts, and a showing dialog's texts. */
    public String screen() {
        // The activity's texts come first and the dialog's after, since the activity is still laid
        // out beneath a showing dialog.
        StringBuilder s = new StringBuilder(top().getClass().getSimpleName()).append(' ')
                .append(texts(top().getWindow().getDecorView()));
        Dialog d = dialog();
        if (d != null) s.append(" + dialog ").append(texts(d.getWindow().getDecorView()));
        return s.toString();
    }
}
