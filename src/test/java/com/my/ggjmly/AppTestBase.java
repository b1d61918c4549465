/*
 * A Robolectric base class that gives each test a new app pointed at StubServer. Before each test
 * it publishes the server URL in two system properties, resets statics left over from the previous
 * test, and builds UserSession for the new Application. The helpers turn callback-based app calls
 * (SMS login, HttpCallback, ActionReporter, OrderRequest) into blocking calls that return strings.
 * They all wait through waitFor, which idles the main looper until a condition holds or 10 seconds
 * pass. home(), installAudioSharingApp and playedSources set up what UI tests drive.
 */
package com.my.ggjmly;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.my.ggjmly.common.permission.AppPrefs;
import com.my.ggjmly.common.permission.AppUtil;
import com.my.ggjmly.login.ThirdPartyLoginManager;
import com.my.ggjmly.network.core.UserSession;
import com.my.ggjmly.pay.wechat.ActionReporter;
import com.my.ggjmly.share.http.HttpCallback;
import com.my.ggjmly.share.user.ApiService;
import com.my.ggjmly.share.user.OrderRequest;
import com.my.ggjmly.start.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.StubServer;

/**
 * Base of the app's tests: starts the server stand-in once (free port), points the app at it
 * (system properties "ggjmly.server" and "ggjmly.green") before each test and idles the main looper after each one
 * (ButterKnife's debounce flag is reset by a posted Runnable).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static String serverUrl;

    @Before
    public void pointAppAtStandIn() throws Exception {
        // Port 0 asks for a free port; the actual port is in the returned URL.
        serverUrl = StubServer.start(0);
        System.setProperty("ggjmly.server", serverUrl);
        System.setProperty("ggjmly.green", serverUrl.replace("http://", "") + "api");
        // the click guard's last time is a static that outlives a test; each test starts its clock anew
        resetStatic(AppUtil.class, "lastClickTime", 0L);
        // each test has a new Application: drop the singletons that keep the old one (and its prefs)
        resetStatic(ThirdPartyLoginManager.class, "instance", null);
        resetStatic(AppPrefs.class, "_this", null);
        // Called after the resets, so whatever UserSession builds here uses the new Application.
        UserSession.getInstance(context());
        // FileProvider keeps the storage roots of the first test that used it; each test has new ones
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static, hence the reflection. If the field is missing,
        // getDeclaredField throws and the setup fails.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Sets a static field by name, private or not. The value, null or a boxed primitive such as
     * 0L, must fit the field's type or set throws.
     */
    protected static void resetStatic(Class<?> owner, String name, Object value) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @After
    public void idleMainLooper() {
        // Runs every main-looper task already due, so work posted during the test still finishes
        // before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Context context() {
        // A new Application each test, so callers should fetch it again rather than keep it.
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Signs in as the app does: asks the stand-in for an SMS code (ApiService), then
     * ThirdPartyLoginManager.loginBySms; fails the test when refused.
     */
    protected static void login(String phone) {
        String refused = loginResult(phone);
        // Throws instead of returning, so a refused login fails the calling test at once.
        if (refused != null) throw new AssertionError("login refused: " + refused);
    }

    /** As login(); gives back null on success, else the refusal text. */
    protected static String loginResult(String phone) {
        // The SMS-code request must succeed first. Its failure text, with the "failed " prefix
        // removed, is returned as the refusal.
        String sent = answer(callback -> new ApiService(context()).sendVerifyCode(callback, phone));
        // For example, "failed too many requests" returns "too many requests".
        if (sent.startsWith("failed ")) return sent.substring("failed ".length());
        String refused = smsLogin(phone);
        if (refused != null) return refused;
        // A success callback that leaves no session still counts as refused.
        if (!UserSession.getInstance(context()).isLogin()) return "no session";
        // the login goes on to read the profile (ActionReporter, on the main looper): let it land
        // first, or it overwrites what a test then edits
        waitFor(() -> StubServer.userById(UserSession.userId).name.equals(UserSession.getInstance(context()).username));
        return null;
    }

    /** ThirdPartyLoginManager.loginBySms, as the login screen calls it; null on success, else the refusal text. */
    protected static String smsLogin(String phone) {
        // null means no answer yet. onSuccess stores "", so the wait can end on either callback.
        AtomicReference<String> result = new AtomicReference<>();
        ThirdPartyLoginManager.getInstance(context()).loginBySms(phone, new ThirdPartyLoginManager.LoginCallback() {
            @Override
            public void onSuccess() {
                result.set("");
            }

            @Override
            public void onFailed(String message) {
                result.set(message);
            }
        });
        // If neither callback arrives within 10 seconds, result stays null and the isEmpty call
        // throws, which fails the test.
        waitFor(() -> result.get() != null);
        return result.get().isEmpty() ? null : result.get();
    }

    /** Runs an app call that answers through an HttpCallback; gives back its answer, or "failed ..." when refused. */
    protected static String answer(java.util.function.Consumer<HttpCallback> call) {
        AtomicReference<String> result = new AtomicReference<>();
        // AtomicReference makes a value set on another thread visible to the polling loop in
        // waitFor.
        call.accept(new HttpCallback() {
            @Override
            public void onSuccess(String body) {
                result.set(body);
            }

            @Override
            public void onFailed(String msg) {
                // The "failed " prefix lets callers tell a refusal from a body, as loginResult
                // does.
                result.set("failed " + msg);
            }
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /** Runs an ActionReporter call; gives back "" on success, else its failure text. */
    protected static String reported(java.util.function.Consumer<ActionReporter.Callback> call) {
        AtomicReference<String> result = new AtomicReference<>();
        call.accept(new ActionReporter.Callback() {
            @Override
            public void onFailed(String msg) {
                result.set(msg);
            }

            @Override
            public void onSuccess() {
                // Success is "", so callers compare with "" and not with null.
                result.set("");
            }
        });
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /** Places an order as the app does (an OrderRequest call); gives back its prepay id, or "failed ..." when refused. */
    protected static String order(java.util.function.Consumer<OrderRequest.OrderRequestCallback> request) {
        AtomicReference<String> prepay = new AtomicReference<>();
        request.accept(new OrderRequest.OrderRequestCallback() {
            @Override
            public void onFailed(String errMsg) {
                prepay.set("failed " + errMsg);
            }

            @Override
            public void onSuccess(String partnerId, String prepayId, String nonceStr, String timeStamp,
                                  String packageValue, String appId, String sign) {
                // Only the prepay id is kept; the other payment fields are dropped.
                prepay.set(prepayId);
            }
        });
        waitFor(() -> prepay.get() != null);
        return prepay.get();
    }

    /** A first start as the user meets it: the launcher, 同意 on the agreement, home. */
    protected static Host home() {
        Host host = new Host();
        host.launch();
        // The runUntil result is asserted, so a first start that never reaches the agreement
        // screen fails here.
        assertTrue(host.runUntil(() -> host.onTop("StatementActivity")));
        host.tap(R.id.m_sure_tv);
        // Home must be on top once the agreement is accepted; otherwise the test fails.
        assertTrue(host.runUntil(() -> host.onTop("HomeActivity")));
        return host;
    }

    /** Another app on the phone that takes shared audio (the share chooser's choice). */
    protected static void installAudioSharingApp() {
        android.content.pm.ResolveInfo other = new android.content.pm.ResolveInfo();
        other.activityInfo = new android.content.pm.ActivityInfo();
        other.activityInfo.packageName = "com.example.notes";
        other.activityInfo.name = "com.example.notes.ShareActivity";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(
                new android.content.Intent(android.content.Intent.ACTION_SEND).setType("audio/*"), other);
    }

    /** Has the media player shadow note each source handed to a player (each 3 s long); gives back that list. */
    protected static List<DataSource> playedSources() {
        List<DataSource> played = new ArrayList<>();
        // Replaces the media info provider for every MediaPlayer shadow in the test. Each data
        // source given to a player is appended and gets a 3000 ms duration with no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
        // The list fills as players get sources later, so read it after the action under test.
        return played;
    }

    /** Runs the main looper until done() holds or 10 s pass (for work the app hands to threads). */
    protected static void waitFor(java.util.function.BooleanSupplier done) {
        // A wall-clock deadline 10000 ms from now. The test does not fail when it passes; the
        // caller checks the outcome.
        long end = System.currentTimeMillis() + 10000;
        // done is checked before each idle, so a condition that already holds returns after just
        // the final idle.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The 10 ms sleep lets background threads make progress between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Sets the interrupt flag again instead of swallowing it.
                Thread.currentThread().interrupt();
            }
        }
        // A last idle runs the tasks posted by the final state change, even when the deadline
        // ended the loop.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
