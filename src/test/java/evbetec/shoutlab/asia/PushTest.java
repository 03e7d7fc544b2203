/*
 * Checks the push path: a request posted through the API is sent as a push to matching donor
 * tokens, deliver hands that push to NotificationHandler, and the handler stores the request,
 * raises a notification and opens RequestDetails. Because logIn registers each user with the token
 * "token-" plus the mobile, lastPushTo can find the push meant for one user in the server's sent
 * log. The donation tests then read the stored request on RequestDetails and check the server's
 * counts, and the token test checks that a new token is stored and comes to receive pushes.
 */
package evbetec.shoutlab.asia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A pushed request is stored, notified, opened and answered; the token stays current. */
public class PushTest extends ServerTest {

    /** Hands the push's data to NotificationHandler as the push service would. */
    static NotificationHandler deliver(JSONObject push) throws Exception {
        // Every key of the push JSON is copied as a string into the data map, so the handler sees
        // the same fields that the server sent.
        Map<String, String> data = new HashMap<>();
        for (Iterator<String> keys = push.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, push.getString(key));
        }
        // setupService creates the service the way the system would, so it has a context for
        // preferences and notifications.
        NotificationHandler handler = Robolectric.setupService(NotificationHandler.class);
        handler.onMessageReceived(new RemoteMessage("server", data));
        return handler;
    }

    @Test
    public void aPushedRequestIsStoredAndItsNotificationOpensTheDetails() throws Exception {
        String donor = newMobile();
        logIn(donor, "O+");
        // The donor is O+, so the O+ request produces a push to the donor's token; if none were
        // sent, lastPushTo would return null and deliver would fail.
        call(api().bloodRequest("Sumi", newMobile(), "Square Hospital", "Dhaka", "Panthapath", "O+", "2", "Urgent", "t"));
        JSONObject push = lastPushTo("token-" + donor);
        NotificationHandler handler = deliver(push);

        PreferenceManager pref = new PreferenceManager(handler);
        // The handler stores the request id and hospital from the push and sets the push flag,
        // which RequestDetails and later screens read.
        assertEquals(push.getString("req_id"), pref.getNotif_ID());
        assertEquals("Square Hospital", pref.getNotif_HOSPITAL());
        assertTrue(pref.getPush());
        NotificationManager manager = (NotificationManager) handler.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        // Exactly one notification is expected, titled from the group and the area, for example
        // "O+ Blood Required at Panthapath".
        assertEquals(1, notifications.size());
        assertEquals("O+ Blood Required at Panthapath", shadowOf(notifications.get(0)).getContentTitle().toString());
        // The notification's pending intent is unwrapped to check that tapping it opens
        // RequestDetails.
        Intent open = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals(RequestDetails.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void aDonationLowersTheRequestAndCountsForTheDonor() throws Exception {
        String requester = newMobile();
        String requesterId = logIn(requester, "A+");
        String donor = newMobile();
        String donorId = logIn(donor, "A+");
        call(api().bloodRequest("Rahim", requester, "Ibn Sina Hospital", "Dhaka", "Dhanmondi", "A+", "2", "Normal", "t"));
        // Delivering the push stores the request on the device, which is where RequestDetails
        // reads the request it shows.
        deliver(lastPushTo("token-" + donor));

        // The call permission is granted so that the call button starts a dial intent, whose tel:
        // URI carries the requester's number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        RequestDetails screen = Robolectric.setupActivity(RequestDetails.class);
        assertEquals("Hospital: Ibn Sina Hospital", text(screen.findViewById(R.id.details_hospital)));
        assertEquals("Quantity: 2 Bag", text(screen.findViewById(R.id.details_quantity)));
        screen.findViewById(R.id.details_call).performClick();
        assertEquals("tel:" + requester, nextStarted().getDataString());

        screen.findViewById(R.id.details_donate).performClick();
        // Donating shows the thank-you dialog and closes the screen once it is acknowledged.
        okay("Thank you for donating blood. You have saved a life.");
        assertTrue(screen.isFinishing());
        JSONObject profile = call(api().getProfileInfo(donorId));
        assertEquals("1", profile.getString("donationCount"));
        // The server now counts one donation for the donor and reports remaining "90", and the
        // requester's request drops from 2 bags to 1.
        assertEquals("90", profile.getString("remaining"));
        assertEquals("1", call(api().getMyRequests(requesterId)).getJSONArray("notif").getJSONObject(0).getString("quantity"));
    }

    @Test
    public void aNewTokenIsStoredAndSentToTheServer() throws Exception {
        logIn(newMobile(), "AB-");
        String token = "fresh-" + newMobile();
        // onNewToken stores the token at once but sends it to the server asynchronously.
        Robolectric.setupService(NotificationHandler.class).onNewToken(token);
        assertEquals(token, new PreferenceManager(RuntimeEnvironment.getApplication()).getDeviceToken());
        // Once the server holds the token, a request of that group is pushed to it.
        waitFor(() -> ServerTest.call(api().bloodRequest("Sumi", newMobile(), "Labaid", "Dhaka", "Dhanmondi", "AB-", "1", "Urgent", "t")) != null
                && lastPushTo(token) != null);
    }

    @Test
    public void aDonationTheServerFailsIsNotThanked() throws Exception {
        String donorId = logIn(newMobile(), "B-");
        // The request is stored directly, without a push, so only the donate call reaches the
        // server.
        new PreferenceManager(RuntimeEnvironment.getApplication()).setNotification("1", "Rahim", newMobile(), "Labaid", "Dhaka", "Dhanmondi", "B-", "1", "Urgent");
        // updateRequest.php answers 500, so the donation count must stay at "0" and the screen
        // must stay open without a thank-you dialog.
        serverAnswers("updateRequest.php", 500, "");
        RequestDetails screen = Robolectric.setupActivity(RequestDetails.class);
        screen.findViewById(R.id.details_donate).performClick();
        assertEquals(SERVER_ERROR, failureShown());
        assertEquals("0", call(api().getProfileInfo(donorId)).getString("donationCount"));
        assertFalse(screen.isFinishing());
    }
}
