/*
 * Lists the signed-in user's own blood requests. On open it fetches them from the server by the
 * stored user id and turns each JSON entry into a NotificationList, with an icon picked by blood
 * group. The list is shown through NotificationAdapter in a vertical RecyclerView. A progress
 * dialog covers the load; it closes half a second after the adapter is built, or at once on
 * failure.
 */
package evbetec.shoutlab.asia;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyRequest extends AppCompatActivity {
    RecyclerView recyclerView;
    /**
     * Filled only inside the response callback by appending entries, and the adapter is given this
     * same list.
     */
    ArrayList<NotificationList> notificationLists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_requests);

        recyclerView = findViewById(R.id.recycle_view);

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Processing request...");
        progressDialog.show();

        PreferenceManager pref = new PreferenceManager(this);
        String userId = pref.getUserId();

        Call<ResponseBody> call = RetrofitClient.getInstance()
                .getApi()
                .getMyRequests(userId);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // An IOException while reading the body goes to onFailure, which closes the
                    // progress dialog and shows the message.
                    String response_string = response.body().string();

                    try {
                        JSONObject jsonObject = new JSONObject(response_string);
                        // The reply must be an object holding an array under "notif". A missing
                        // key or a non-JSON body raises JSONException, which is handled the same
                        // way.
                        JSONArray notifList = jsonObject.getJSONArray("notif");

                        for (int i=0; i<notifList.length(); i++) {
                            JSONObject noti = notifList.getJSONObject(i);

                            String group = noti.getString("bloodGroup");
                            String name = noti.getString("name");
                            String hospital = noti.getString("hospital");
                            String quantity = noti.getString("quantity");
                            String status = noti.getString("status");


                            // Each of eight exact group strings maps to one icon. An entry whose
                            // group is anything else, such as "b+" or "A +", is skipped and not
                            // shown.
                            if (group.equals("B+")) {
                                notificationLists.add(
                                        new NotificationList(R.drawable.b_positive, name, hospital, quantity, status));
                            } else if (group.equals("B-")) {
                                notificationLists.add(
                                        new NotificationList(R.drawable.b_negative, name, hospital, quantity, status));

                            } else if (group.equals("AB+")) {
                                notificationLists.add(
                                        new NotificationList(R.drawable.ab_positive, name, hospital, quantity, status));

                            } else if (group.equals("AB-")) {
                                notificationLists.add(
                                        new NotificationList(R.drawable.ab_neagtive, name, hospital, quantity, status));
                            } else if (group.equals("O+")) {
                                notificationLists.add(
                                        new NotificationList(R.drawable.o_positive, name, hospital, quantity, status));

                            } else if (group.equals("O-")) {
                                notificationLists.add(
                                        new NotificationList(R.drawable.o_negative, name, hospital, quantity, status));

                            } else if (group.equals("A+")) {
                                notificationLists.add(
                                        new NotificationList(R.drawable.a_positive, name, hospital, quantity, status));

                            } else if (group.equals("A-")) {
                                notificationLists.add(
                                        new NotificationList(R.drawable.a_negative, name, hospital, quantity, status));

                            }
                        }

                        NotificationAdapter adapter = new NotificationAdapter(MyRequest.this, notificationLists);
                        // The thread only waits 500 ms and then closes the progress dialog. The
                        // list is attached on the callback thread right after start, so the dialog
                        // briefly stays over the filled list.
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    super.run();
                                    sleep(500);
                                } catch (Exception e) {

                                } finally {
                                    progressDialog.dismiss();
                                }
                            }
                        };
                        thread.start();

                        recyclerView.setAdapter(adapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Calling onFailure directly reuses its toast and dismissal for a
                        // malformed reply.
                        onFailure(call, e);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                }

            }

            // On a failure the progress dialog is closed and the failure's message shown.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(MyRequest.this, t.getMessage(), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });




        // enqueue returns at once, so this layout manager is set before the callback attaches the
        // adapter.
        LinearLayoutManager manager = new LinearLayoutManager(MyRequest.this);
        recyclerView.setLayoutManager(manager);
    }
}
