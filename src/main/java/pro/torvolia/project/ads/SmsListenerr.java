/*
 * For each received SMS, keeps only the body's digits and, when any remain, writes them into the
 * salt field of the context activity, so with several messages the last one with digits wins.
 */
package pro.torvolia.project.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.widget.EditText;

public class SmsListenerr extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            String code = sms.getMessageBody().replaceAll("[^0-9]", "");
            if (!code.isEmpty()) {
                EditText salt = (EditText) ((Activity) context).findViewById(R.id.salt);
                salt.setText(code);
            }
        }
    }
}
