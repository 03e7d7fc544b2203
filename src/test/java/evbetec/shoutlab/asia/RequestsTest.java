/*
 * Checks the blood request form, the pushes a request produces, and the user's own request list.
 * Users come from logIn, and the last user logged in is the one the form and the list read from
 * preferences. lastPushTo inspects the server's sent log to tell which tokens received a push, and
 * serverAnswers forces 500 replies to test failure reporting. List rows are built with the row
 * helper, which creates and binds a fresh view holder for a position.
 */
package evbetec.shoutlab.asia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Posting a blood request, and following one's own requests. */
public class RequestsTest extends ServerTest {

    @Test
    public void aRequestIsPushedToOtherDonorsOfItsGroup() throws Exception {
        String donor = newMobile();
        logIn(donor, "A-");
        String otherGroup = newMobile();
        logIn(otherGroup, "B+");
        String mobile = newMobile();
        // The requester logs in last, so the form pre-fills this number; the other A- user is the
        // donor who should receive the push.
        logIn(mobile, "A-");

        BloodRequest form = Robolectric.setupActivity(BloodRequest.class);
        assertEquals(mobile, text(form.findViewById(R.id.req_mobile)));
        type(form.findViewById(R.id.req_hospital), "Dhaka Medical College Hospital");
        pick(form.findViewById(R.id.req_division), "Dhaka");
        pick(form.findViewById(R.id.req_area), "Ramna");
        pick(form.findViewById(R.id.req_bloodGroup), "A-");
        type(form.findViewById(R.id.req_quantity), "2");
        // Ticking emergency sends the status "Urgent", which appears in the push.
        form.findViewById(R.id.req_emergency).performClick();
        form.findViewById(R.id.request_button).performClick();
        okay("Your request has been sent successfully. You will receive calls shortly if the donors are available at your requested area.");
        assertTrue(form.isFinishing());

        JSONObject push = lastPushTo("token-" + donor);
        assertEquals(mobile, push.getString("mobile"));
        assertEquals("Ramna", push.getString("area"));
        assertEquals("Urgent", push.getString("status"));
        assertEquals("2", push.getString("quantity"));
        // Neither the requester, although in the same group, nor a donor of another group receives
        // the push.
        assertNull(lastPushTo("token-" + mobile));
        assertNull(lastPushTo("token-" + otherGroup));
    }

    @Test
    public void theRequestFormChecksItsFields() throws Exception {
        BloodRequest form = Robolectric.setupActivity(BloodRequest.class);
        // Opening the area list before choosing a district is refused with a dialog.
        form.findViewById(R.id.req_area).performClick();
        okay("Select your district first");
        pick(form.findViewById(R.id.req_division), "Dhaka");
        pick(form.findViewById(R.id.req_area), "Badda");
        // Another district clears the area picked for the last one.
        pick(form.findViewById(R.id.req_division), "Sherpur");
        // The area field is empty after the district changes, so the form then fails the fill-up
        // check.
        assertEquals("", text(form.findViewById(R.id.req_area)));
        form.findViewById(R.id.request_button).performClick();
        okay("Please fill up all the information");
    }

    @Test
    public void myRequestsListsTheUsersRequestsNewestFirstWithTheirStatus() throws Exception {
        String donor = newMobile();
        logIn(donor, "O-");
        String mobile = newMobile();
        logIn(mobile, "O-");
        // The donor is O-, so this request yields a push whose req_id is used to mark it through
        // setReqQuantity.
        call(api().bloodRequest("Rahim", mobile, "Hospital One", "Dhaka", "Badda", "O-", "1", "Normal", "t"));
        call(api().setReqQuantity(lastPushTo("token-" + donor).getString("req_id")));
        // The second request is B+ and has no matching donor, so it only needs to appear in the
        // list.
        call(api().bloodRequest("Rahim", mobile, "Hospital Two", "Dhaka", "Badda", "B+", "3", "Urgent", "t"));

        MyRequest screen = Robolectric.setupActivity(MyRequest.class);
        RecyclerView list = screen.findViewById(R.id.recycle_view);
        // The adapter is set only after the server replies, so its presence marks the loaded list.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 is the later request, which shows newest first; the request marked through
        // setReqQuantity shows "Managed", and the open one shows "Searching".
        assertEquals("Hospital: Hospital Two", text(row(list, 0).findViewById(R.id.hospitalName)));
        assertEquals("Quantity: 3 Bag", text(row(list, 0).findViewById(R.id.quantity)));
        assertEquals("Searching", text(row(list, 0).findViewById(R.id.item_status)));
        assertEquals("Managed", text(row(list, 1).findViewById(R.id.item_status)));
    }

    @Test
    public void aFailingServerIsReportedOnBothRequestScreens() throws Exception {
        logIn(newMobile(), "AB-");
        serverAnswers("request.php", 500, "");
        BloodRequest form = Robolectric.setupActivity(BloodRequest.class);
        type(form.findViewById(R.id.req_hospital), "Labaid");
        pick(form.findViewById(R.id.req_division), "Gazipur");
        // The area is typed directly, so the form is complete without the area list.
        type(form.findViewById(R.id.req_area), "Tongi");
        pick(form.findViewById(R.id.req_bloodGroup), "AB-");
        type(form.findViewById(R.id.req_quantity), "1");
        form.findViewById(R.id.request_button).performClick();
        assertEquals(SERVER_ERROR, failureShown());
        // No dialog is showing after the failure, so the success message never appeared.
        assertNull(dialogMessage());
        assertFalse(form.isFinishing());

        serverAnswers("myrequests.php", 500, "");
        // The list screen calls myrequests.php on launch and reports the 500 reply without any
        // tap.
        Robolectric.setupActivity(MyRequest.class);
        assertEquals(SERVER_ERROR, failureShown());
    }
}
