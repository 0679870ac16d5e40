/*
 * Turns each incoming Firebase push message into a system notification. The title is fixed, the
 * text is the message body, and it plays the default sound. Tapping it opens `main` and clears
 * activities above it.
 */
package pro.torvolia.project.ads;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * A single fixed id means each new notification replaces the one already shown instead of
     * stacking.
     */
    private static final int MY_NOTIFICATION_ID=1;
    private static final String TAG = "FCM Service";

    NotificationManager notificationManager;
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // `CLEAR_TOP` with `SINGLE_TOP` reuses an existing `main` on top of the stack instead of
        // starting another copy.
        Intent notificationIntent = new Intent(getApplicationContext(), main.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 and flags 0 make every notification share the same pending intent.
        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0,
                notificationIntent, 0);
        final Context context = getApplicationContext();

        // `getNotification()` must be non-null, so the message has to carry a notification payload
        // for the body lookup to work.
        final Notification myNotification = new Notification.Builder(context)
                .setContentTitle("إعلان كوم")
                .setContentText(remoteMessage.getNotification().getBody())
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.logo)
                .setContentIntent(intent)
                .build();


        notificationManager= (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(MY_NOTIFICATION_ID,
                myNotification);
    }
}
