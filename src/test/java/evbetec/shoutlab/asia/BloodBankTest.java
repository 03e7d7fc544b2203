/*
 * Drives the blood bank screens against the server through ServerTest's helpers and checks what
 * the user sees: the list's size under each search text, a row's fields, the intents its buttons
 * start, and the dialogs and messages after a proposal or a failed call. The server's list holds
 * three banks in these tests.
 */
package evbetec.shoutlab.asia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The blood bank list, its search, call and directions, and proposing a bank. */
public class BloodBankTest extends ServerTest {

    @Test
    public void listsSearchesCallsAndGivesDirections() throws Exception {
        // Granted first, so the row's call button is expected to start an ACTION_CALL intent
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        BloodBank screen = Robolectric.setupActivity(BloodBank.class);
        RecyclerView list = screen.findViewById(R.id.recycle_view_blood);
        // The list is filled by a server callback after setup, so the test waits for the adapter
        // before counting.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());

        // "dhanmondi" is in one bank's name and address, and the bank is listed once.
        type(screen.findViewById(R.id.searchBox), "DHANMONDI");
        assertEquals(1, list.getAdapter().getItemCount());
        // Search also matches addresses: only the Mirpur bank's address contains this text.
        type(screen.findViewById(R.id.searchBox), "Section 10");
        assertEquals(1, list.getAdapter().getItemCount());
        View row = row(list, 0);
        assertEquals("Mirpur Community Blood Bank", text(row.findViewById(R.id.bloodBankName)));
        // The row shows the contact number, while the call below dials a different one, the bank's
        // mobile.
        assertEquals("Contact: 02-0000003", text(row.findViewById(R.id.bloodBankContact)));

        row.findViewById(R.id.bloodBankCall).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01700000003", call.getDataString());
        row.findViewById(R.id.bloodBankDirection).performClick();
        // The directions link ends in the bank's address as stored, with its spaces unencoded.
        assertEquals("https://www.google.com/maps/dir/current+location/Section 10, Mirpur, Dhaka", nextStarted().getDataString());

        type(screen.findViewById(R.id.searchBox), "");
        // An empty search shows every bank again.
        assertEquals(3, list.getAdapter().getItemCount());
        screen.findViewById(R.id.add_blood_bank).performClick();
        assertEquals(AddNewBloodBank.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aProposedBankIsThankedAndWaitsForApproval() throws Exception {
        AddNewBloodBank screen = Robolectric.setupActivity(AddNewBloodBank.class);
        type(screen.findViewById(R.id.newbloodBankName), "Uttara Blood Bank");
        type(screen.findViewById(R.id.newBloodBankAddress), "Sector 4, Uttara, Dhaka");
        type(screen.findViewById(R.id.newBloodBankContact), "01700000009");
        screen.findViewById(R.id.add_bloodBank).performClick();
        okay("Thanks for your contribution. Our team will approve your request as soon as possible.");
        assertTrue(screen.isFinishing());
        // The thanked proposal isn't listed yet: the list stays at three until the bank is
        // approved.
        assertEquals(3, call(api().getBBList("bblist")).getJSONArray("bloodBank").length());
    }

    @Test
    public void aFailedListIsReportedAndTheSearchBoxStillWorks() throws Exception {
        // An empty answer from BloodBankList.php must still end in a reported failure, and typing
        // in the search box must still work with no list.
        serverAnswers("BloodBankList.php", 0, "");
        BloodBank screen = Robolectric.setupActivity(BloodBank.class);
        assertNotNull(failureShown());
        type(screen.findViewById(R.id.searchBox), "Mirpur");

        serverAnswers("BloodBankList.php", 500, "");
        Robolectric.setupActivity(BloodBank.class);
        // A 500 status reaches the screen's onFailure through RetrofitClient's interceptor.
        assertEquals(SERVER_ERROR, failureShown());
    }

    @Test
    public void aProposalTheServerFailsIsNotThanked() throws Exception {
        String failed = "Something went wrong. Please contact support.";
        AddNewBloodBank screen = Robolectric.setupActivity(AddNewBloodBank.class);
        type(screen.findViewById(R.id.newbloodBankName), "Uttara Blood Bank");
        serverAnswers("AddBloodBank.php", 500, "");
        screen.findViewById(R.id.add_bloodBank).performClick();
        // Both faulty answers are expected to show the same fixed text and no thank-you dialog,
        // and the screen stays open.
        assertEquals(failed, failureShown());
        assertNull(dialogMessage());

        serverAnswers("AddBloodBank.php", 0, "");
        screen.findViewById(R.id.add_bloodBank).performClick();
        assertEquals(failed, failureShown());
        assertFalse(screen.isFinishing());
    }
}
