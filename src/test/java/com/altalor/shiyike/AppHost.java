/*
 * Keeps a stack of Entry records that mirrors the app's back stack. follow picks each start out of
 * Robolectric's started-activity logs, and start turns it into a built activity. Each finishing
 * activity is destroyed, and its result is handed to the entry that asked. settle drives the main
 * looper in 100 ms steps, calling follow after each, until eight rounds pass with no stack change
 * and no OkHttp call in flight. The view helpers look in the showing dialog first, then the top
 * activity, and click always settles, so tests see the state a tap leads to.
 */
package com.altalor.shiyike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.view.ViewPager;

import com.altalor.shiyike.activity.AppGuidancePageActivity;
import com.altalor.shiyike.app.MeApplication;
import com.altalor.shiyike.bean.Cart;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.NetOper;
import com.altalor.shiyike.netapi.httpclient.OkHttpUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.ShopServer;

/**
 * Plays the host's part for the app under Robolectric: starts the stand-in shop server, points the
 * app at it with NetOper.setServerUrl, starts the manifest's launcher activity, and then starts,
 * brings back and finishes the activities that the app asks for, handing results back, while the
 * clock runs until the app settles. Intents for programs outside the app are kept in outside.
 */
public class AppHost {
    /**
     * Public so tests can read and change its stores directly; stop shuts it down.
     */
    public final ShopServer server;
    /**
     * Intents whose component is missing or names another package. They are recorded and never
     * started.
     */
    public final List<Intent> outside = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bottom to top; the last entry is the activity on screen.
     */
    private final List<Entry> stack = new ArrayList<>();

    /**
     * Tracks the lifecycle state the host last drove each activity to, so hide and show issue only
     * the missing calls.
     */
    private static class Entry {
        ActivityController<? extends Activity> controller;
        /**
         * The entry that was on top when this one started. It receives the result if requestCode
         * is not negative.
         */
        Entry requester;
        Intent intent;
        int requestCode;
        /**
         * setup() leaves a new activity resumed, hence true.
         */
        boolean resumed = true;
        boolean stopped;

        /**
         * Pause comes before stop, as in Android's lifecycle; the flags make repeated calls do
         * nothing.
         */
        void hide() {
            if (resumed) {
                controller.pause();
                resumed = false;
            }
            if (!stopped) {
                controller.stop();
                stopped = true;
            }
        }

        /**
         * Restart then resume, the reverse of hide.
         */
        void show() {
            if (stopped) {
                controller.restart();
                stopped = false;
            }
            if (!resumed) {
                controller.resume();
                resumed = true;
            }
        }
    }

    public AppHost() throws java.io.IOException {
        // The device's place for the location stand-in, unless the run gives one.
        if (System.getProperty("shop.location") == null) {
            // Set only when absent, so a run can pass another place as a system property.
            System.setProperty("shop.location", "39.9345,116.4545");
        }
        // The app's singletons outlive one test in the same class loader.
        Cart.getInstance().resetCart();
        Cart.getInstance().setTotalNumber(0);
        MeApplication.locate = null;
        server = ShopServer.start(0);
        // Points the app's api, pay and image URLs at this server before any activity starts,
        // since launch and open come after construction.
        NetOper.setServerUrl(server.apiUrl(), server.payUrl(), server.imgUrl());
    }

    /** Starts the manifest's launcher activity and runs until the app settles. */
    public Activity launch() {
        // No requester and code -1: the launcher has no one to return a result to.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent, null, -1);
        settle();
        return top();
    }

    /** Starts the app and, on a first run, goes through the guide to the main screen. */
    public Activity launchToMain() {
        Activity guide = launch();
        // The guide shows only on a first run. It is paged to item 2, where comebtn is tapped.
        if (guide instanceof AppGuidancePageActivity) {
            ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
            settle();
            click(R.id.comebtn);
        }
        return top();
    }

    /** Gives the app the session of this phone number, as a saved login would before a start. */
    public String signIn(String mobile) {
        // Takes the token from the server directly, so no login screen shows. The server accepts
        // it until its tokens are cleared.
        String token = server.loginToken(mobile);
        NetApi.getInstance().setToken(token);
        return token;
    }

    /** Starts one activity of the app with the given intent, as a screen of the app would. */
    public Activity open(Intent intent) {
        // A plain start from the current top, with -1 so no result is handed back.
        start(intent, stack.isEmpty() ? null : stack.get(stack.size() - 1), -1);
        settle();
        return top();
    }

    public void stop() {
        // Top down, so each activity is hidden and destroyed before the one beneath it.
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).hide();
            stack.get(i).controller.destroy();
        }
        stack.clear();
        server.stop();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Runs the main looper and the clock until no request is in flight and nothing changes. */
    public void settle() {
        // A 20 s wall-clock cap ends runs where the app never stops changing.
        long deadline = System.currentTimeMillis() + 20000;
        int quiet = 0;
        // Eight quiet rounds of 100 ms simulated time let posts delayed up to about 0.8 s fire
        // after the last change.
        while (quiet < 8 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The non-short-circuit | makes follow run every round, even while calls are in
            // flight.
            boolean busy = follow() | OkHttpUtil.getInstance().dispatcher().runningCallsCount() > 0;
            quiet = busy ? 0 : quiet + 1;
            try {
                // A real sleep lets OkHttp's threads progress, with a shorter sleep while busy.
                Thread.sleep(busy ? 5 : 15);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until no request is in flight; their replies wait on the main looper. */
    public void awaitReplies() throws InterruptedException {
        // Does not run the looper, so replies stay queued until a later settle.
        while (OkHttpUtil.getInstance().dispatcher().runningCallsCount() > 0) {
            Thread.sleep(5);
        }
    }

    private boolean follow() {
        boolean changed = false;
        ShadowActivity.IntentForResult next;
        // Starts are opened in the order the app asked, and each new one's requester is the top at
        // that moment.
        while ((next = nextStarted()) != null) {
            start(next.intent, stack.isEmpty() ? null : stack.get(stack.size() - 1), next.requestCode);
            changed = true;
        }
        // Top down, so removing index i leaves the lower indexes valid.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (e.controller.get().isFinishing()) {
                stack.remove(i);
                e.hide();
                e.controller.destroy();
                // The result is delivered only while the requester is still on the stack;
                // otherwise it is dropped. The entry's own intent goes back together with the code
                // and data the activity set.
                if (e.requester != null && e.requestCode >= 0 && stack.contains(e.requester)) {
                    ShadowActivity shadow = shadowOf(e.controller.get());
                    shadowOf(e.requester.controller.get()).receiveResult(e.intent,
                            shadow.getResultCode(), shadow.getResultIntent());
                }
                changed = true;
            }
        }
        if (!stack.isEmpty()) {
            Entry top = stack.get(stack.size() - 1);
            // Bringing a hidden entry to the front counts as a change, so settle keeps going.
            changed |= !top.resumed;
            top.show();
        }
        return changed;
    }

    private ShadowActivity.IntentForResult nextStarted() {
        // Takes one entry from the application's log, and below one from the bottom activity's
        // log, per start, so the two logs stay in step; asked does the same.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // With an empty stack there is no activity log to read a request code from, so the launch
        // is taken as a plain start.
        if (stack.isEmpty()) {
            return new ShadowActivity.IntentForResult(intent, -1, null);
        }
        // Every start is also logged with its request code (-1 for a plain start).
        return shadowOf(stack.get(0).controller.get()).getNextStartedActivityForResult();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Entry requester, int requestCode) {
        ComponentName component = intent.getComponent();
        // Implicit intents and other packages' activities go to outside.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            outside.add(intent);
            return;
        }
        Class<? extends Activity> cls;
        ActivityInfo info;
        try {
            // The class comes from the component name and the launch mode from the manifest entry.
            cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            info = app.getPackageManager().getActivityInfo(component, 0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        for (int i = 0; i < stack.size(); i++) {
            Entry e = stack.get(i);
            // Only singleTask is honoured; every other mode pushes a new instance.
            if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && e.controller.get().getClass() == cls) {
                // A singleTask activity is brought back: those above it finish, it gets the intent.
                for (int j = stack.size() - 1; j > i; j--) {
                    // finish only marks them. The follow call then destroys them and hands back
                    // their results before the intent is delivered.
                    stack.get(j).controller.get().finish();
                }
                follow();
                e.controller.newIntent(intent);
                return;
            }
        }
        // Every entry below is paused and stopped before the new one is set up, as when the old
        // top leaves the screen.
        for (Entry e : stack) {
            e.hide();
        }
        Entry entry = new Entry();
        entry.intent = intent;
        entry.requester = requester;
        entry.requestCode = requestCode;
        // setup runs create, start, post-create, resume and visible, so the activity is drawn
        // before it joins the stack.
        entry.controller = Robolectric.buildActivity(cls, intent).setup();
        stack.add(entry);
    }

    /** The next screen that the app asked for, taken before the host opens it. */
    public Intent asked(Class<?> screen) {
        // Consumes the start from both logs, as nextStarted does, so follow will not open it. A
        // null screen skips the class check.
        Intent intent = shadowOf(app).getNextStartedActivity();
        shadowOf(stack.get(0).controller.get()).getNextStartedActivityForResult();
        if (screen != null) {
            org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        }
        return intent;
    }

    // ---- what the screen shows, and taps on it ----

    /** The dialog on top, if one shows. */
    public Dialog dialog() {
        // Newest first, so the most recently shown dialog that is still showing wins.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    public View find(int id) {
        Dialog d = dialog();
        View v = d == null ? null : d.findViewById(id);
        // Dialog first, so an id present in both resolves to the dialog's view.
        return v != null ? v : top().findViewById(id);
    }

    public void click(int id) {
        View v = find(id);
        if (v == null) {
            // Names the resource and the top activity in the failure, rather than failing with a
            // NullPointerException.
            throw new AssertionError("no view " + app.getResources().getResourceName(id) + " on " + top());
        }
        v.performClick();
        settle();
    }

    public String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    /** The text of the latest toast, plain or with the app's own view. */
    public String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // A toast with a view has the visible texts in that view joined with spaces; otherwise its
        // plain text is used.
        if (toast.getView() != null) {
            return String.join(" ", texts(toast.getView()));
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every text that the top screen and its dialog show. */
    public List<String> texts() {
        // The screen's texts come first, then the dialog's, each in view-tree order.
        List<String> out = texts(top().getWindow().getDecorView());
        Dialog d = dialog();
        if (d != null) {
            out.addAll(texts(d.getWindow().getDecorView()));
        }
        return out;
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not visible hides its whole subtree, so it and its children are skipped.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so the lists compare only what shows.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
