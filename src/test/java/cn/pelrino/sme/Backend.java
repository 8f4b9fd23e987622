package cn.pelrino.sme;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** The backend stand-in for the app's tests: one per class loader, named by the sme.server setting before the app reads it. */
public final class Backend {

    private static StandInServer server;

    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = StandInServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("sme.server", server.baseUrl());
            System.setProperty("sme.qiniu.upHost", "127.0.0.1:" + server.port());
        }
        return server;
    }

    /** Logs in as the login screen does (AuthManager.login with the code the stand-in texted), so a test can start at home. */
    public static void logIn(String phone) {
        server().state().codes.remove(phone);
        cn.pelrino.sme.auth.net.AuthWebHelper.getVerifyCode(phone);
        waitFor(() -> server().state().codes.containsKey(phone));
        boolean[] done = {false};
        cn.pelrino.sme.auth.AuthManager.login(phone, server().state().codes.get(phone), (ok, model, message) -> done[0] = true);
        waitFor(() -> done[0]);
    }

    /** Runs the main looper until the condition holds (the app's requests answer on worker threads). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    private Backend() {
    }
}
