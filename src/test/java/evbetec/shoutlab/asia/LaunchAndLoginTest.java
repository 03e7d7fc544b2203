/*
 * Checks, under Robolectric, the first-launch language choice, the routing of a returning user,
 * and login against the HTTP server that ServerTest starts. Each test drives a real activity and
 * then reads the activity it started through nextStarted and the values a fresh PreferenceManager
 * returns. Replies from the server arrive asynchronously, so waitFor keeps idling the main looper
 * until a condition holds, and fails after about ten seconds.
 */
package evbetec.shoutlab.asia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The language screen, the launch of a returning user, and login. */
public class LaunchAndLoginTest extends ServerTest {

    @Test
    public void choosingEnglishSavesItAndGoesOnToLogin() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Choosing English changes the title at once, before anything is saved, which is why the
        // title is checked before proceeding.
        main.findViewById(R.id.lang_en).performClick();
        assertEquals("Save Life", ((TextView) main.findViewById(R.id.title_text)).getText().toString());
        main.findViewById(R.id.proceed).performClick();
        // Waiting for both the stored key and the finishing activity ensures that the started
        // intent and the preferences read below are final, not read half-way through.
        waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("Save_Life", 0).contains("lang_screen")
                && main.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A new PreferenceManager is used so that the language "EN" and the cleared
        // language-screen flag are read back as stored values.
        PreferenceManager pref = new PreferenceManager(main);
        assertEquals("EN", pref.getLanguage());
        assertFalse(pref.showLanguageScreen());

        // A LoginActivity set up after the English choice must show the English label, in contrast
        // with the Bangla default checked in the login test.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("Sign In", ((TextView) login.findViewById(R.id.signin)).getText().toString());
    }

    @Test
    public void returningUserSkipsTheLanguageScreen() throws Exception {
        PreferenceManager pref = new PreferenceManager(RuntimeEnvironment.getApplication());
        // Clearing the language-screen flag makes the launch behave as for a returning user who
        // has not logged in, so MainActivity goes straight to login.
        pref.setLanguageScreen(false);
        Robolectric.setupActivity(MainActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Once logIn has stored user details, the same launch starts the dashboard instead of the
        // login screen.
        logIn(newMobile(), "A+");
        Robolectric.setupActivity(MainActivity.class);
        assertEquals(UserDashboard.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loginStoresTheUserAndOpensTheDashboard() throws Exception {
        String mobile = newMobile();
        // The account is created directly through the API, so the login screen is the only part
        // under test, and the server texts its password to the number.
        call(api().createUser("Karim", "Male", "2000-01-15", mobile, "Dhaka", "Mirpur", "O-", "1", "t"));
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Bangla until another language is chosen.
        assertEquals("সাইন ইন", ((TextView) login.findViewById(R.id.signin)).getText().toString());
        type(login.findViewById(R.id.mobile), mobile);
        // smsPassword takes the last word of the newest SMS logged for this number.
        type(login.findViewById(R.id.password), smsPassword(mobile));
        login.findViewById(R.id.sign_in_button).performClick();
        // The screen finishes only after the server reply is handled, so the stored values are
        // checked after this wait.
        waitFor(() -> login.isFinishing());
        assertEquals(UserDashboard.class.getName(), nextStarted().getComponent().getClassName());
        PreferenceManager pref = new PreferenceManager(login);
        assertTrue(pref.getLoginStatus());
        assertEquals("Karim", pref.getUserName());
        assertEquals("O-", pref.getUserBloodGroup());
        assertEquals("Mirpur", pref.getUserArea());
        assertEquals(mobile, pref.getMobileNumber());
    }

    @Test
    public void loginShowsTheServersMessageOrAsksForBothFields() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login.findViewById(R.id.mobile), newMobile());
        login.findViewById(R.id.sign_in_button).performClick();
        // With only the mobile filled in, the local check refuses the form before any request is
        // sent.
        okay("Please fill up all the information");

        type(login.findViewById(R.id.password), "wrong");
        login.findViewById(R.id.sign_in_button).performClick();
        // With both fields filled in, the server's own failure text is shown in the dialog, and
        // the screen stays open for another try.
        okay("Wrong mobile number or password.");
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginReportsAFailingServerAndStaysOpen() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login.findViewById(R.id.mobile), newMobile());
        type(login.findViewById(R.id.password), "secret");
        // Until this test ends, login.php answers 500 with an empty body; failureShown waits for
        // the progress dialog to close and returns the toast.
        serverAnswers("login.php", 500, "");
        login.findViewById(R.id.sign_in_button).performClick();
        assertEquals(SERVER_ERROR, failureShown());

        // A 200 reply whose body is HTML rather than JSON must also end in a failure toast; only
        // its presence is checked, not its wording.
        serverAnswers("login.php", 200, "<b>Database busy</b>");
        login.findViewById(R.id.sign_in_button).performClick();
        assertNotNull(failureShown());
        assertFalse(login.isFinishing());
    }
}
