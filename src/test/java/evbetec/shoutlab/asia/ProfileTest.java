/*
 * Checks that a profile edit reaches both the server record and the stored preferences, that
 * nothing is stored when the server fails, and that the privacy policy page shows its text. Users
 * come from logIn, which registers them on the server and stores their details, so the editor
 * starts pre-filled. Server failures are injected with serverAnswers and are undone after each
 * test.
 */
package evbetec.shoutlab.asia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Editing the profile, and the privacy policy. */
public class ProfileTest extends ServerTest {

    @Test
    public void anEditReachesTheServerAndTheDevice() throws Exception {
        String mobile = newMobile();
        logIn(mobile, "B-");
        // The password is read before the mobile changes, because smsPassword looks messages up by
        // number.
        String password = smsPassword(mobile);
        EditProfile screen = Robolectric.setupActivity(EditProfile.class);
        // The editor is pre-filled from the stored details, and logIn stores the area "Badda".
        assertEquals("Badda", text(screen.findViewById(R.id.edit_area)));

        type(screen.findViewById(R.id.edit_name), "");
        screen.findViewById(R.id.update_button).performClick();
        // An empty name is refused locally with the fill-up message before any update is sent.
        okay("Please fill up all the information");

        String newMobile = newMobile();
        type(screen.findViewById(R.id.edit_name), "Rahim Uddin");
        type(screen.findViewById(R.id.edit_mobile), newMobile);
        pick(screen.findViewById(R.id.edit_division), "Dhaka");
        pick(screen.findViewById(R.id.edit_area), "Savar");
        screen.findViewById(R.id.update_button).performClick();
        okay("Profile updated successfully.");
        assertTrue(screen.isFinishing());

        PreferenceManager pref = new PreferenceManager(screen);
        assertEquals("Rahim Uddin", pref.getUserName());
        assertEquals("Savar", pref.getUserArea());
        assertEquals(newMobile, pref.getMobileNumber());
        // Logging in with the new number and the old password shows that the server moved the
        // account to the new number and kept the password.
        JSONObject user = call(api().userLogin(newMobile, password, "t"));
        assertEquals("Rahim Uddin", user.getString("name"));
        assertEquals("Savar", user.getString("area"));
    }

    @Test
    public void thePrivacyPolicyShowsThePolicy() {
        PrivacyPolicy screen = Robolectric.setupActivity(PrivacyPolicy.class);
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The policy text is reached by position, the content root's first child and then its
        // first child, so a change in the layout's nesting breaks this lookup.
        ViewGroup page = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertTrue(text(page.getChildAt(1)).contains("Your details are not sold"));
    }

    @Test
    public void anEditTheServerFailsIsNotSaved() throws Exception {
        logIn(newMobile(), "O+");
        serverAnswers("updateMe.php", 500, "");
        EditProfile screen = Robolectric.setupActivity(EditProfile.class);
        type(screen.findViewById(R.id.edit_name), "Rahim Uddin");
        screen.findViewById(R.id.update_button).performClick();
        assertEquals(SERVER_ERROR, failureShown());
        // The stored name is still the one logIn wrote, so preferences change only after a
        // successful reply.
        assertEquals("Rahim", new PreferenceManager(screen).getUserName());
        assertFalse(screen.isFinishing());
    }
}
