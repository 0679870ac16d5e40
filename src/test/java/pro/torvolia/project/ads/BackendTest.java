/*
 * Shared setup for the Robolectric tests, each of which gets a new Backend; signIn saves
 * credentials through session as a finished login would, and pref reads a saved key back, or null
 * when it is unset.
 */
package pro.torvolia.project.ads;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in for each test and waits for Volley's answers on the main looper. */
abstract class BackendTest {
    final Backend backend = new Backend();

    @Before
    public void startBackend() throws Exception {
        backend.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(Condition condition) throws InterruptedException {
        // Polls every 10 ms for at most 10 s, failing the test if the condition never holds.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs the callbacks Volley has posted to the main looper, so their effects are
            // visible before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out");
            Thread.sleep(10);
        }
    }

    static void signIn(String user, String password) {
        session s = new session(RuntimeEnvironment.getApplication());
        s.setuser(user);
        s.setpassword(password);
    }

    static String pref(String key) {
        return android.preference.PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }
}
