/*
 * Checks the launch path: main must start Main2Activity and finish, and that intent must build a
 * screen with the user field. It needs no server, so it does not extend BackendTest.
 */
package pro.torvolia.project.ads;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensLoginScreen() {
        main launcher = Robolectric.buildActivity(main.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        Main2Activity login = Robolectric.buildActivity(Main2Activity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.user));
        // Only prints the started screen and its title to the test log.
        System.out.println("started: " + login.getClass().getSimpleName() + " (" + login.getTitle() + ")");
    }
}
