/*
 * Receives Firebase Cloud Messaging pushes for blood requests and turns each into a system
 * notification that opens RequestDetails. onMessageReceived copies a complete request payload into
 * PreferenceManager and builds a title from the blood group and area. It then fetches a picture
 * for the group with getBitmapFromURL, sets the push flag and hands title, body and image to
 * sendNotification. title, body and image are instance fields that carry the parsed message over
 * to that call. onNewToken saves a refreshed device token and, for a logged-in user, uploads it
 * through RetrofitClient.
 */
package evbetec.shoutlab.asia;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationHandler extends FirebaseMessagingService {
    String title,body;
    Bitmap image;
    NotificationCompat.Builder notificationBuilder;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FCM", "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("FCM", "Notification Message Body: " + remoteMessage.getNotification().getBody());
        }

        PreferenceManager pref = new PreferenceManager(NotificationHandler.this);

        // The payload is stored and the title built only when all nine data keys are present.
        if(remoteMessage.getData().containsKey("req_id") && remoteMessage.getData().containsKey("name") && remoteMessage.getData().containsKey("mobile") && remoteMessage.getData().containsKey("hospital") && remoteMessage.getData().containsKey("district") && remoteMessage.getData().containsKey("area") && remoteMessage.getData().containsKey("bloodGroup") && remoteMessage.getData().containsKey("quantity") && remoteMessage.getData().containsKey("status")){
            pref.setNotification(remoteMessage.getData().get("req_id"),remoteMessage.getData().get("name"),remoteMessage.getData().get("mobile"),remoteMessage.getData().get("hospital"),remoteMessage.getData().get("district"),remoteMessage.getData().get("area"),remoteMessage.getData().get("bloodGroup"),remoteMessage.getData().get("quantity"),remoteMessage.getData().get("status"));

            String blood = remoteMessage.getData().get("bloodGroup");
            String location = remoteMessage.getData().get("area");

            // With bloodGroup "O+" and area "Sector 5" this becomes "O+ Blood Required at Sector
            // 5", and the hospital name becomes the body text.
            title = blood + " Blood Required at " + location;

            body = remoteMessage.getData().get("hospital");
            // The value is matched exactly and case-sensitively against the eight ABO/Rh groups;
            // any other value assigns no image in this call.
            if(blood.equals("B+")){
                image = getBitmapFromURL("https://blood-images.example/asset/img/B+.png");
            }else if(blood.equals("B-")){
                image = getBitmapFromURL("https://blood-images.example/asset/img/B-.png");
            }else if(blood.equals("A+")){
                image = getBitmapFromURL("https://blood-images.example/asset/img/A+.png");
            }else if(blood.equals("A-")){
                image = getBitmapFromURL("https://blood-images.example/asset/img/A-.png");
            }else if(blood.equals("AB+")){
                image = getBitmapFromURL("https://blood-images.example/asset/img/AB+.png");
            }else if(blood.equals("AB-")){
                image = getBitmapFromURL("https://blood-images.example/asset/img/AB-.png");
            }else if(blood.equals("O+")){
                image = getBitmapFromURL("https://blood-images.example/asset/img/O+.png");
            }else if(blood.equals("O-")){
                image = getBitmapFromURL("https://blood-images.example/asset/img/O-.png");
            }

        }

        // The push flag is set for every received message, whether or not the request payload was
        // complete.
        pref.setPush(true);

        sendNotification(title,body,image);
    }

    /**
     * Stores a new device token and, when the user is logged in, sends it to the server.
     */
    @Override
    public void onNewToken(String token) {
        PreferenceManager pref = new PreferenceManager(NotificationHandler.this);
        pref.setDeviceToken(token);
        // The token is saved locally in every case but sent to the server only while the login
        // flag is true, using the stored user id. The response is ignored, and a failure is only
        // logged.
        if (pref.getLoginStatus()) {
            RetrofitClient.getInstance().getApi().updateToken(pref.getUserId(), token).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d("FCM", "Token not sent: " + t.getMessage());
                }
            });
        }
    }

    private void sendNotification(String title, String body,Bitmap image) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android O on. Creating the "default" channel again with the
        // same id leaves the existing one in place, so running this for each message makes no
        // duplicates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "default";
            String CHANNEL_NAME = "Save_Life";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            notificationChannel.setDescription("Important Channel");
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // nextInt(51) yields 0 to 50, so at most 51 distinct ids exist; a repeated id replaces the
        // earlier notification that used it.
        int notificationID = new Random().nextInt(51);

        Intent intent = new Intent(this,RequestDetails.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The notification id doubles as the request code, so notifications with different ids get
        // separate PendingIntents. FLAG_ONE_SHOT lets each fire only once, and the intent carries
        // no extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationID , intent, PendingIntent.FLAG_ONE_SHOT);

        // The channel id passed here must equal CHANNEL_ID above for the notification to show on
        // Android O and later.
        notificationBuilder = new NotificationCompat.Builder(this,"default")
                .setSmallIcon(R.mipmap.save_life_icon)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.save_life_icon))
                .setColor(getResources().getColor(R.color.baseColor))
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image))
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setVibrate(new long[]{1000,1000,1000,1000,1000})
                .setContentIntent(pendingIntent);

        notificationManager.notify(notificationID, notificationBuilder.build());
    }
    /**
     * Downloads the URL synchronously and decodes the bytes into a Bitmap, returning null on any
     * IOException. decodeStream also returns null when the bytes are not an image.
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
