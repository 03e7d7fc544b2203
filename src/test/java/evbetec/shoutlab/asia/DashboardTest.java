/*
 * Checks the dashboard against the server: each test logs in a user through ServerTest, starts
 * UserDashboard with Robolectric, and reads the views, the started intents and the stored
 * preferences. Server calls finish asynchronously, so values they set are awaited with waitFor
 * before they are checked.
 */
package evbetec.shoutlab.asia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The dashboard's figures, facts, notification switch, controls and log-out. */
public class DashboardTest extends ServerTest {

    @Test
    public void showsTheUsersFiguresAndFactsAndOpensEachScreen() throws Exception {
        String mobile = newMobile();
        String id = logIn(mobile, "AB+");
        // A request is posted and a donation recorded for this user before the screen starts, so
        // the profile call returns one donation.
        call(api().bloodRequest("Sumi", newMobile(), "Square Hospital", "Dhaka", "Panthapath", "AB+", "2", "Urgent", "t"));
        call(api().addtoHistory(id, "1"));

        final UserDashboard dashboard = Robolectric.setupActivity(UserDashboard.class);
        // The fact list and the donation figure come from separate callbacks, so the wait covers
        // both.
        waitFor(() -> dashboard.<RecyclerView>findViewById(R.id.facts_view).getAdapter() != null
                && text(dashboard.findViewById(R.id.dash_donations)).equals("Donations: 1"));
        assertEquals("Rahim", text(dashboard.findViewById(R.id.dash_name)));
        assertEquals("AB+", text(dashboard.findViewById(R.id.dash_blood_group)));
        // One recorded donation gives 90 days left.
        assertEquals("Days left before you can donate again: 90", text(dashboard.findViewById(R.id.dash_remaining)));
        assertEquals(4, ((RecyclerView) dashboard.findViewById(R.id.facts_view)).getAdapter().getItemCount());

        int[] buttons = {R.id.dash_request, R.id.dash_blood_bank, R.id.dash_my_requests, R.id.dash_edit_profile, R.id.dash_privacy};
        Class<?>[] screens = {BloodRequest.class, BloodBank.class, MyRequest.class, EditProfile.class, PrivacyPolicy.class};
        // Mirrors the dashboard's button-to-screen table: each click must start the screen at the
        // same index.
        for (int i = 0; i < buttons.length; i++) {
            dashboard.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void theNotificationSwitchReachesTheServer() throws Exception {
        final String id = logIn(newMobile(), "O+");
        final UserDashboard dashboard = Robolectric.setupActivity(UserDashboard.class);
        final Switch notify = dashboard.findViewById(R.id.dash_notification);
        // A newly logged-in user is expected to have notifications on.
        assertTrue(notify.isChecked());
        notify.performClick();
        // The switch stores "0" only after the server accepts it, so the test waits until both
        // sides agree.
        waitFor(() -> ServerTest.call(api().getNotifPref(id)).getString("pref").equals("0")
                && new PreferenceManager(dashboard).getNotifPref().equals("0"));
        // A new dashboard reads the stored "0" and starts with the switch off.
        assertFalse(Robolectric.setupActivity(UserDashboard.class).<Switch>findViewById(R.id.dash_notification).isChecked());
    }

    @Test
    public void logOutReturnsToLogin() throws Exception {
        logIn(newMobile(), "B+");
        UserDashboard dashboard = Robolectric.setupActivity(UserDashboard.class);
        dashboard.findViewById(R.id.dash_logout).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
        // Log-out must clear the stored login status, not only change the screen.
        assertFalse(new PreferenceManager(dashboard).getLoginStatus());
    }

    @Test
    public void theDashboardKeepsItsStoredFiguresWhenTheServerFails() throws Exception {
        logIn(newMobile(), "A-");
        new PreferenceManager(RuntimeEnvironment.getApplication()).setProfileInfo("3", "12");
        serverAnswers("getNotification.php", 500, "");
        serverAnswers("getFactList.php", 500, "");
        serverAnswers("getProfileInfo.php", 500, "");
        UserDashboard dashboard = Robolectric.setupActivity(UserDashboard.class);
        // All three calls fail, yet the donation figure must still be the stored "3", which
        // onResume showed before the failing call.
        afterFaultyAnswers(3);
        assertEquals("Donations: 3", text(dashboard.findViewById(R.id.dash_donations)));
    }
}
