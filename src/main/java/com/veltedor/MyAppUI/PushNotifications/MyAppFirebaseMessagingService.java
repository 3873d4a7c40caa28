package com.veltedor.MyAppUI.PushNotifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Login.LoggedOutActivity;
import com.veltedor.MyAppUI.Login.LoginUtilities;
import com.veltedor.MyAppUI.R;

/**
 * Receives push messages, shows each as a notification that opens the app on the notifications
 * list, and forwards its text to the open app as a local broadcast. A new device token is sent to
 * the server.
 */
public class MyAppFirebaseMessagingService extends FirebaseMessagingService {

    public static final String NOTIFICATION_CHANNEL_ID = "nh-demo-channel-id";
    public static final String NOTIFICATION_CHANNEL_NAME = "Notification Hubs Demo Channel";
    public static final String NOTIFICATION_CHANNEL_DESCRIPTION = "Notification Hubs Demo Channel";

    static Context ctx;
    public static final String NotificationClicked = "push_notification_click_action";
    public static final String PushNotificationReceived = "PushNotificationReceived";

    public static void createChannelAndHandleNotifications(Context context) {
        // The context is kept in a static field, so it outlives this call.
        ctx = context;
        //  Notification channels exist from Android O and up.
        //  Channel importance HIGH enables heads-up notifications for this channel.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Creating a channel that already exists with this ID does not replace it, so calling
            // this again is harmless, but later changes to name or importance are not applied to
            // an installed app.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

            //  Configure Notification Channel.
            channel.setDescription(NOTIFICATION_CHANNEL_DESCRIPTION);
            channel.setShowBadge(true);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);

        }
    }

    /**
     * Forwards the body of a received message as a local broadcast.
     *
     * @param remoteMessage Object represents the notification received.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage == null)
            return;

        String message;

        // A message carrying a notification payload takes its body from there, and the data key
        // "message" is then ignored.
        if (remoteMessage.getNotification() != null) {
            //  Case 1: Notification message.
            message = remoteMessage.getNotification().getBody();
        } else {
            // Case 2: Data-only message.
            message = remoteMessage.getData().get("message");
        }

        // Empty or missing text is dropped, so listeners never get an empty "body" extra.
        if (message == null || message.length() == 0)
            return;

        Intent pushNotificationIntent = new Intent(PushNotificationReceived);
        pushNotificationIntent.putExtra("body", message);
        // Listeners must register for the PushNotificationReceived action and read the "body"
        // extra; this uses AppContext.context, not the stored ctx.
        LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(pushNotificationIntent);

        createChannelAndHandleNotifications(this);
        Intent clickIntent = new Intent(this, LoggedOutActivity.class).setAction(NotificationClicked);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(AppContext.appName)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, clickIntent, PendingIntent.FLAG_IMMUTABLE));
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify((int) System.currentTimeMillis(), notification.build());
    }

    @Override
    public void onNewToken(String token) {
        LoginUtilities.fcmRegistrationComplete(token);
    }

}
