/*
 * Checks sign-up and password recovery, where each password reaches the user only through the SMS
 * that the server logs. fillSignup opens a sign-up form with every field set but does not submit
 * it, so each test submits it or changes a field first. smsPassword reads the newest logged SMS
 * for a number, which lets the tests log in with, or compare, issued passwords, and serverAnswers
 * forces 500 replies for the failure test.
 */
package evbetec.shoutlab.asia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Signing up and recovering a password; each password arrives by SMS. */
public class SignupAndRecoveryTest extends ServerTest {
    /**
     * Both sign-up tests wait for this exact dialog text after a successful registration.
     */
    static final String REGISTERED = "Registration successful. Your password has been sent to you by SMS.";

    /**
     * Fields backed by list dialogs are set with pick, which taps the named item, and free-text
     * fields are set with type.
     */
    private SignupActivity fillSignup(String mobile) {
        SignupActivity signup = Robolectric.setupActivity(SignupActivity.class);
        type(signup.findViewById(R.id.signup_name), "Nusrat");
        pick(signup.findViewById(R.id.signup_gender), "Female");
        type(signup.findViewById(R.id.signup_dob), "1995-03-20");
        type(signup.findViewById(R.id.signup_mobile), mobile);
        pick(signup.findViewById(R.id.signup_district), "Dhaka");
        pick(signup.findViewById(R.id.signup_area), "Uttara");
        pick(signup.findViewById(R.id.signup_bloodGroup), "B-");
        return signup;
    }

    @Test
    public void aNewUserSignsUpAndTheSmsPasswordLogsIn() throws Exception {
        String mobile = newMobile();
        SignupActivity signup = fillSignup(mobile);
        ((CheckBox) signup.findViewById(R.id.signup_notify)).setChecked(false);
        signup.findViewById(R.id.signup_button).performClick();
        okay(REGISTERED);
        // Acknowledging the success dialog moves the user on to the login screen.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        JSONObject user = call(api().userLogin(mobile, smsPassword(mobile), "t"));
        // The SMS password must log in, with the "error" field false.
        assertFalse(user.getBoolean("error"));
        assertEquals("0", call(api().getNotifPref(user.getString("id"))).getString("pref"));
    }

    @Test
    public void signupRefusesARegisteredNumberAndEmptyFields() throws Exception {
        String mobile = newMobile();
        fillSignup(mobile).findViewById(R.id.signup_button).performClick();
        okay(REGISTERED);

        SignupActivity again = fillSignup(mobile);
        // A second sign-up with the same number is refused by the server with its own message.
        again.findViewById(R.id.signup_button).performClick();
        okay("This mobile number is already registered.");

        // Another district empties the area.
        pick(again.findViewById(R.id.signup_district), "Tangail");
        assertEquals("", ((TextView) again.findViewById(R.id.signup_area)).getText().toString());
        again.findViewById(R.id.signup_button).performClick();
        okay("Please fill up all the information");
    }

    @Test
    public void recoveryMakesANewPasswordForARegisteredNumberOnly() throws Exception {
        String mobile = newMobile();
        // logIn registers the number, which sends its first password by SMS, and that password is
        // kept for comparison.
        logIn(mobile, "A-");
        String old = smsPassword(mobile);

        PasswordRecovery recovery = Robolectric.setupActivity(PasswordRecovery.class);
        // A fresh number was never registered, so recovery is refused.
        type(recovery.findViewById(R.id.mobile), newMobile());
        recovery.findViewById(R.id.recover_button).performClick();
        okay("This mobile number is not registered.");

        type(recovery.findViewById(R.id.mobile), mobile);
        recovery.findViewById(R.id.recover_button).performClick();
        okay("New password generated and sent to you by sms. Login with your new password.");
        // Recovery sends a new SMS whose password differs from the old one and logs in.
        assertNotEquals(old, smsPassword(mobile));
        assertFalse(call(api().userLogin(mobile, smsPassword(mobile), "t")).getBoolean("error"));
    }

    @Test
    public void recoveryAndSignupReportAFailingServer() throws Exception {
        // Each override set here lasts until the test ends, so recovery.php and then register.php
        // both answer 500.
        serverAnswers("recovery.php", 500, "");
        PasswordRecovery recovery = Robolectric.setupActivity(PasswordRecovery.class);
        type(recovery.findViewById(R.id.mobile), newMobile());
        recovery.findViewById(R.id.recover_button).performClick();
        assertEquals(SERVER_ERROR, failureShown());
        assertFalse(recovery.isFinishing());

        serverAnswers("register.php", 500, "");
        fillSignup(newMobile()).findViewById(R.id.signup_button).performClick();
        assertEquals(SERVER_ERROR, failureShown());
    }
}
