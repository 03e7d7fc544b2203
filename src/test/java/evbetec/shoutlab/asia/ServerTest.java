package evbetec.shoutlab.asia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.Callable;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import retrofit2.Call;
import standin.ApiServer;

/**
 * Runs the screens against the server stand-in (stubs/server), started once on RetrofitClient's
 * default address.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    private static Object server;
    private static int users = 0;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = ApiServer.start(8080);
        }
    }

    static Api api() {
        return RetrofitClient.getInstance().getApi();
    }

    static JSONObject call(Call<ResponseBody> call) throws Exception {
        return new JSONObject(call.execute().body().string());
    }

    static String newMobile() {
        return "01" + (700000000 + System.nanoTime() % 100000000 + users++);
    }

    /** The password in the last SMS the server sent to this number. */
    static String smsPassword(String mobile) {
        String found = null;
        for (String line : ApiServer.sent.toArray(new String[0])) {
            if (line.startsWith("SMS to " + mobile + ":")) {
                found = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        return found;
    }

    /** The data of the last push the server sent to this device token, or null. */
    static JSONObject lastPushTo(String token) throws Exception {
        JSONObject found = null;
        for (String line : ApiServer.sent.toArray(new String[0])) {
            if (line.startsWith("PUSH to " + token + ": ")) {
                found = new JSONObject(line.substring(line.indexOf(": ") + 2));
            }
        }
        return found;
    }

    /** Registers a user on the server and logs them in on this device, as LoginActivity does. */
    static String logIn(String mobile, String bloodGroup) throws Exception {
        call(api().createUser("Rahim", "Male", "1990-05-01", mobile, "Dhaka", "Badda", bloodGroup, "1", "token-" + mobile));
        JSONObject user = call(api().userLogin(mobile, smsPassword(mobile), "token-" + mobile));
        new PreferenceManager(RuntimeEnvironment.getApplication()).setUserDetails(user.getString("id"), "Rahim",
                "Male", user.getString("age"), bloodGroup, "Dhaka", "Badda", mobile);
        return user.getString("id");
    }

    /** Runs the main looper until done holds, while the server's replies come in. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Waits for the dialog with this message and taps its Okay. */
    static void okay(final String message) throws Exception {
        waitFor(() -> message.equals(dialogMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a field that opens a list dialog, then the item. */
    static void pick(View field, String item) {
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list's row at this position, as its adapter makes and binds it. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static void type(View field, String text) {
        ((TextView) field).setText(text);
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
