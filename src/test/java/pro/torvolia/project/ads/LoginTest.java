/*
 * Tests Main2Activity and activation against Backend accounts, whose login answer is 1, 3 or 0 for
 * active, inactive and wrong credentials. Each test checks which screen follows, what is saved in
 * preferences and which toast appears. The login helper only clicks; started then waits for the
 * next launched activity and returns its class name.
 */
package pro.torvolia.project.ads;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, the register and reset buttons, the menu, activation and the code from an SMS. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends BackendTest {

    private Main2Activity login(String user, String password) {
        Main2Activity a = Robolectric.buildActivity(Main2Activity.class).setup().get();
        ((EditText) a.findViewById(R.id.user)).setText(user);
        ((EditText) a.findViewById(R.id.password)).setText(password);
        a.findViewById(R.id.login).performClick();
        return a;
    }

    private static String started(android.app.Activity a) throws InterruptedException {
        // Peeking lets the wait leave the intent in place; getting it then consumes it, so each
        // call reports only the next newly started activity.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void activeAccountLogsInAndOpensHome() throws Exception {
        backend.addAccount("0500", "pw", "1234", "1", "s1");
        Main2Activity a = login("0500", "pw");
        // A successful login must store both credentials, which later requests read back from
        // session.
        assertEquals(home.class.getName(), started(a));
        assertEquals("0500", pref("user"));
        assertEquals("pw", pref("password"));
        assertEquals("You are loged in", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordRestoresTheButton() throws Exception {
        backend.addAccount("0500", "pw", "1234", "1", "s1");
        Button b = (Button) login("0500", "bad").findViewById(R.id.login);
        // The button is disabled right after the click and must come back enabled, with its
        // original label, once the server answers 0.
        assertFalse(b.isEnabled());
        waitFor(b::isEnabled);
        assertEquals("تسجيل الدخول", b.getText().toString());
        assertEquals("Phone/password inlaid", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inactiveAccountOpensActivation() throws Exception {
        backend.addAccount("0500", "pw", "1234", "0", "s1");
        // Backend answers 3 for an account whose active is "0", which must lead to activation with
        // "0" saved as active.
        assertEquals(activation.class.getName(), started(login("0500", "pw")));
        assertEquals("0500", pref("user"));
        assertEquals("0", pref("active"));
    }

    @Test
    public void noServerRestoresTheButton() throws Exception {
        // With the server stopped the request fails, and the error path must re-enable the button
        // and show the no-connection toast.
        backend.stop();
        Button b = (Button) login("0500", "pw").findViewById(R.id.login);
        waitFor(b::isEnabled);
        assertEquals("لا يوجد اتصال انترنت", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buttonsAndMenuOpenTheirScreens() throws Exception {
        Main2Activity a = Robolectric.buildActivity(Main2Activity.class).setup().get();
        a.findViewById(R.id.reg).performClick();
        assertEquals(reg.class.getName(), started(a));
        a.findViewById(R.id.reset).performClick();
        assertEquals(reset_pass.class.getName(), started(a));
        shadowOf(a).clickMenuItem(R.id.tos);
        assertEquals(tos.class.getName(), started(a));
        shadowOf(a).clickMenuItem(R.id.ab);
        assertEquals(about_us.class.getName(), started(a));
    }

    private activation activate(String code) {
        backend.addAccount("0500", "pw", "1234", "0", "s1");
        // activation.php only answers for signed-in accounts, so the credentials are saved before
        // the screen is built.
        signIn("0500", "pw");
        activation a = Robolectric.buildActivity(activation.class).setup().get();
        ((EditText) a.findViewById(R.id.salt)).setText(code);
        a.findViewById(R.id.acti).performClick();
        return a;
    }

    @Test
    public void rightCodeActivatesTheAccount() throws Exception {
        activation a = activate("1234");
        assertEquals(home.class.getName(), started(a));
        // A correct code must finish activation, save active "1" locally and turn the account to
        // "1" in Backend.
        assertTrue(a.isFinishing());
        assertEquals("1", pref("active"));
        assertEquals("1", backend.accounts.get("0500").active);
        assertEquals("تم تفعيل الحساب بنجاح", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongCodeRestoresTheButton() throws Exception {
        Button b = (Button) activate("9999").findViewById(R.id.acti);
        waitFor(b::isEnabled);
        assertEquals("خطا بالرمز", ShadowToast.getTextOfLatestToast());
        // A wrong code gets "0" from Backend, which must leave the account inactive and re-enable
        // the button.
        assertEquals("0", backend.accounts.get("0500").active);
    }

    @Test
    public void smsPutsTheCodeIntoTheField() {
        activation a = Robolectric.buildActivity(activation.class).setup().get();
        // Big-endian UTF-16 matches the UCS-2 text named in the header; only the digits 4821 of
        // this body should reach the field.
        byte[] text = "رمز التفعيل 4821".getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
        // SMS-DELIVER from +1234, UCS-2 text.
        byte[] head = {0x00, 0x04, 0x04, (byte) 0x91, 0x21, 0x43, 0x00, 0x08,
                0x62, 0x21, 0x11, 0x00, 0x00, 0x00, 0x00, (byte) text.length};
        // The PDU is the header followed by the text; the header's last byte is set to the text's
        // byte length.
        byte[] pdu = new byte[head.length + text.length];
        System.arraycopy(head, 0, pdu, 0, head.length);
        System.arraycopy(text, 0, pdu, head.length, text.length);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[]{pdu});
        // pdus and format are the extras that Telephony.Sms.Intents.getMessagesFromIntent reads.
        sms.putExtra("format", "3gpp");
        // Android hands a receiver registered by an activity that activity as its context.
        for (BroadcastReceiver r : shadowOf(a.getApplication()).getReceiversForIntent(sms)) r.onReceive(a, sms);
        assertEquals("4821", ((EditText) a.findViewById(R.id.salt)).getText().toString());
    }
}
