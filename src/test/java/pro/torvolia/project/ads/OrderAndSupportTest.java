/*
 * Tests Main3Activity ordering, the cont screen's message and dial buttons and the push service,
 * with account 0500 signed in before each test. Focusing the date field opens the picker, so the
 * tests move focus onto it, idle the main looper to show the dialog, set a date and press OK. Sent
 * orders and messages are checked through the form fields Backend recorded, and failures through
 * the re-enabled button and the toast.
 */
package pro.torvolia.project.ads;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order, write to and call support, push notification. */
@RunWith(RobolectricTestRunner.class)
public class OrderAndSupportTest extends BackendTest {

    @Before
    public void account() {
        backend.addAccount("0500", "pw", "1234", "1", "s1");
        signIn("0500", "pw");
    }

    private Main3Activity order() {
        // h5 is the "id" extra that must come back as h_id in the recorded order.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Main3Activity.class).putExtra("id", "h5");
        return Robolectric.buildActivity(Main3Activity.class, i).setup().get();
    }

    @Test
    public void orderWithPickedDate() throws Exception {
        Main3Activity a = order();
        EditText days = (EditText) a.findViewById(R.id.editText6);
        // Focus goes to the days field first so that focusing txtdate is a real change of focus.
        days.requestFocus();
        a.findViewById(R.id.txtdate).requestFocus();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0, so 11 is December and the field must read 2026-12-24.
        picker.updateDate(2026, 11, 24);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("2026-12-24", ((EditText) a.findViewById(R.id.txtdate)).getText().toString());

        // With days 3, the send button must post user, h_id, days and od, and the screen closes
        // after the reply.
        days.setText("3");
        a.findViewById(R.id.button15).performClick();
        // aho.php answers with the toast text itself, so the toast shows the server's reply.
        waitFor(a::isFinishing);
        assertEquals("تم ارسال الطلب", ShadowToast.getTextOfLatestToast());
        Map<String, String> o = backend.orders.get(0);
        assertEquals("0500 h5 3 2026-12-24", o.get("user") + " " + o.get("h_id") + " " + o.get("days") + " " + o.get("od"));
    }

    @Test
    public void pickerKeepsItsFieldWhenTheScreenTurns() {
        // The controller is kept so the activity can be recreated as on a rotation.
        ActivityController<Main3Activity> c = Robolectric.buildActivity(Main3Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), Main3Activity.class).putExtra("id", "h5")).setup();
        c.get().findViewById(R.id.txtdate).requestFocus();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The picker is left open while focus moves away and the activity is recreated; the dialog
        // shown afterwards must still write into txtdate of the new activity, which rests on
        // DateDialog keeping the view id in its arguments.
        c.get().findViewById(R.id.editText6).requestFocus();
        c.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 11, 24);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("2026-12-24", ((EditText) c.get().findViewById(R.id.txtdate)).getText().toString());
    }

    @Test
    public void orderWithoutServerEnablesTheButtonAgain() throws Exception {
        // With Backend stopped, sending must fail, re-enable the button, show the no-connection
        // toast and keep the screen open.
        backend.stop();
        Main3Activity a = order();
        Button b = (Button) a.findViewById(R.id.button15);
        b.performClick();
        assertFalse(b.isEnabled());
        waitFor(b::isEnabled);
        assertEquals("لا يوجد اتصال بالانترنت", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    private cont write(String title) {
        cont a = Robolectric.buildActivity(cont.class).setup().get();
        ((EditText) a.findViewById(R.id.msg_title)).setText(title);
        ((EditText) a.findViewById(R.id.msg_subject)).setText("لم تصلني النقاط");
        ((Spinner) a.findViewById(R.id.msg_type)).setSelection(1);
        a.findViewById(R.id.send).performClick();
        return a;
    }

    @Test
    public void messageToSupportIsSent() throws Exception {
        cont a = write("النقاط");
        waitFor(a::isFinishing);
        assertEquals("شكراً لتواصلك معنا سيتم مراجعة رسالتك والاصال بك قريباً", ShadowToast.getTextOfLatestToast());
        Map<String, String> m = backend.messages.get(0);
        assertEquals("النقاط لم تصلني النقاط 1", m.get("msg_title") + " " + m.get("msg_sub") + " " + m.get("msg_type"));
    }

    @Test
    public void refusedMessageRestoresTheButton() throws Exception {
        // An empty title gets the refusal text from send_msg.php, which must appear as the toast
        // while the button returns to its label and nothing is recorded.
        cont a = write("");
        Button b = (Button) a.findViewById(R.id.send);
        waitFor(b::isEnabled);
        assertEquals("عنوان الرسالة فارغ", ShadowToast.getTextOfLatestToast());
        assertEquals("إرسال", b.getText().toString());
        assertTrue(backend.messages.isEmpty());
    }

    @Test
    public void callSupportDials() {
        cont a = Robolectric.buildActivity(cont.class).setup().get();
        a.findViewById(R.id.callu).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Calling support only opens the dialer with the number; ACTION_DIAL places no call.
        assertEquals("tel:+10000000000", dial.getDataString());
    }

    @Test
    public void pushMessageIsNotified() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle data = new Bundle();
        // The gcm.n keys give the message a notification part whose body is the text below.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.body", "خصم جديد");
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 must carry the app title, the pushed body and the logo icon, and
        // tapping it must open main.
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("إعلان كوم", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("خصم جديد", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.logo, n.getSmallIcon().getResId());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(main.class.getName(), tap.getComponent().getClassName());
    }
}
