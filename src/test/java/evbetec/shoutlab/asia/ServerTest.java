package evbetec.shoutlab.asia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Call;
import standin.ApiServer;

/**
 * Runs the screens against the server stand-in (stubs/server), started once on RetrofitClient's
 * default address.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    private static HttpServer server;
    private static int users = 0;
    private static final Set<String> faulty = new HashSet<>();
    private static final Set<String> answered = Collections.synchronizedSet(new HashSet<String>());
    /** What a screen shows when the server answers with status 500. */
    static final String SERVER_ERROR = "HTTP 500 Internal Server Error";

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = ApiServer.start(8080);
        }
    }

    /**
     * Until the test ends, the server answers this call with this status and body; status 0 drops
     * the connection unanswered.
     */
    static void serverAnswers(String call, final int status, final String body) {
        final String path = "/" + call;
        if (!faulty.add(path)) {
            server.removeContext(path);
        }
        server.createContext(path, exchange -> {
            if (status > 0) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, bytes.length);
                exchange.getResponseBody().write(bytes);
            }
            exchange.close();
            answered.add(path);
        });
    }

    @After
    public void answerRightAgain() {
        for (String path : faulty) {
            server.removeContext(path);
        }
        faulty.clear();
        answered.clear();
    }

    /** Runs the main looper for a while after the server has answered these calls as told. */
    static void afterFaultyAnswers(int calls) throws Exception {
        waitFor(() -> answered.size() == calls);
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the progress dialog to close, and gives the failure toast shown with it. */
    static String failureShown() throws Exception {
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        String toast = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return toast;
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
