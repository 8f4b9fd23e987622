/*
 * Gives each test one shared StandInServer and app state as fresh as a new process. server()
 * starts the server on first use; on the first call under a new Robolectric Application it also
 * pauses the last test's home-screen poll, waits for the server's worker pool to go quiet and
 * clears the app's static singletons. logIn makes the real verification-code and login calls
 * against that server. waitFor is the polling loop both of them use, running the main looper
 * between checks. server() rewrites the sme.server settings on every call, so it must run before
 * the app reads them.
 */
package cn.pelrino.sme;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

/** The backend stand-in for the app's tests: one per class loader, named by the sme.server setting before the app reads it. */
public final class Backend {

    /**
     * One server per class loader, reused by every test in it; started on port 0, so the system
     * picks a free port.
     */
    private static StandInServer server;
    /**
     * The Application seen on the last call; a different one here means a new test has begun.
     */
    private static Object application;

    public static synchronized StandInServer server() {
        // Robolectric makes a new Application for each test but keeps the app's static singletons:
        // the first call in a test drops them, as a new process would.
        if (application != RuntimeEnvironment.getApplication()) {
            // A home screen the last test left running keeps its PC-status poll; pause it as the phone would.
            if (application instanceof com.eltetor.TITApplication) {
                // Looks up the previous test's running home screen through its application; null
                // when none is left, and then there is nothing to pause.
                android.app.Activity home = ((com.eltetor.TITApplication) application).getActivity(cn.pelrino.sme.home.HomeActivity.class);
                if (home != null) {
                    ((cn.pelrino.sme.home.widget.HomeHeaderView) home.findViewById(cn.pelrino.sme.R.id.home_hv_header)).stopServer();
                }
            }
            // Answers to requests the last test left in flight (or a poll it had queued) would land in this
            // one, where a late "not logged in" logs out the new login: spend them before the test begins.
            if (server != null) {
                // The pool is read by reflection. The wait below counts it as busy while it has an
                // active thread or queued work.
                java.util.concurrent.ThreadPoolExecutor pool = ReflectionHelpers.getField(server, "pool");
                // Reset whenever the pool is busy, so the wait ends only after 100 ms with nothing
                // active or queued: busy at 0 ms and 40 ms, idle after that, ends at about 140 ms.
                // It is an array so the lambda can change it.
                long[] quietSince = {System.currentTimeMillis()};
                waitFor(() -> {
                    if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) quietSince[0] = System.currentTimeMillis();
                    return System.currentTimeMillis() - quietSince[0] > 100;
                });
            }
            // Recorded before the resets, so later calls in the same test skip them.
            application = RuntimeEnvironment.getApplication();
            // With these fields null, the app builds each singleton again on next use, against the
            // new Application.
            ReflectionHelpers.setStaticField(cn.pelrino.sme.auth.AuthManager.class, "mInstance", null);
            ReflectionHelpers.setStaticField(cn.pelrino.sme.im.YSBIMOption.class, "mOption", null);
            ReflectionHelpers.setStaticField(com.eltetor.common.LoadingDialogManager.class, "instance", null);
            // Back to zero, as the value stands when a process starts, so no click time carries
            // over from the last test.
            ReflectionHelpers.setStaticField(com.eltetor.utils.FastClickDetectUtil.class, "lastClickTime", 0L);
            ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
            ReflectionHelpers.setStaticField(com.brivovik.im.third_party.util.ThirdPartyMessageTransferHelper.class, "mInstance", null);
        }
        if (server == null) {
            try {
                // Failure to start is wrapped unchecked, so callers need not declare it.
                server = StandInServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // Each Robolectric sandbox (class loader) has its own stand-in: point the settings at this one.
        System.setProperty("sme.server", server.baseUrl());
        System.setProperty("sme.qiniu.upHost", "127.0.0.1:" + server.port());
        return server;
    }

    /** Logs in as the login screen does (AuthManager.login with the code the stand-in texted), so a test can start at home. */
    public static void logIn(String phone) {
        // Any code left from before is removed first, so the wait below can only see the code sent
        // for this request.
        server().state().codes.remove(phone);
        cn.pelrino.sme.auth.net.AuthWebHelper.getVerifyCode(phone);
        waitFor(() -> server().state().codes.containsKey(phone));
        String[] result = {null};
        // The callback stores "" on success and the server's message on refusal; until it runs the
        // slot stays null, which is what the wait checks.
        cn.pelrino.sme.auth.AuthManager.login(phone, server().state().codes.get(phone), (ok, model, message) -> result[0] = ok ? "" : message);
        waitFor(() -> result[0] != null);
        if (!result[0].isEmpty()) throw new AssertionError("login refused: " + result[0]);
    }

    /** Runs the main looper until the condition holds (the app's requests answer on worker threads). */
    public static void waitFor(BooleanSupplier condition) {
        // At most 2400 rounds of 25 ms, about 60 seconds. Each round runs the tasks that worker
        // threads posted to the main looper, then sleeps so those threads can go on.
        for (int i = 0; i < 2400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One last idle and check, so a condition that became true during the final sleep still
        // passes before "timed out" is thrown.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    private Backend() {
    }
}
