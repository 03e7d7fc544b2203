/*
 * Builds the home screen from values stored by PreferenceManager, then refreshes them from the
 * server: the notification preference and the fact list once per onCreate, and the donation
 * figures on every onResume. The preference and the figures are stored before they are shown, so a
 * later start shows the last known values even when the server can't be reached. The switch keeps
 * a new choice only after the server accepts it. Callbacks run on the main thread, so they update
 * the views directly.
 */
package evbetec.shoutlab.asia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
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

/**
 * Home screen after login: the user's name, blood group, donations and days left, the facts about
 * giving blood, the notification switch, a button for each screen and log out.
 */
public class UserDashboard extends AppCompatActivity {

    /**
     * Filled by the fact-list callback, which runs once per onCreate, and handed whole to
     * FactsAdapter.
     */
    ArrayList<FactsList> factsLists = new ArrayList<>();
    RecyclerView factsView;
    TextView userName, bloodGroup, donationCount, remaining;
    Switch notifSwitch;
    PreferenceManager pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_dashboard);
        pref = new PreferenceManager(this);

        userName = findViewById(R.id.dash_name);
        bloodGroup = findViewById(R.id.dash_blood_group);
        donationCount = findViewById(R.id.dash_donations);
        remaining = findViewById(R.id.dash_remaining);
        notifSwitch = findViewById(R.id.dash_notification);
        factsView = findViewById(R.id.facts_view);
        Button logout = findViewById(R.id.dash_logout);

        factsView.setLayoutManager(new LinearLayoutManager(this));
        // Shows the stored choice at once; the getNotifPref call below may replace it.
        notifSwitch.setChecked(pref.getNotifPref().equals("1"));

        // Each button opens the screen at the same position.
        int[] buttons = {R.id.dash_request, R.id.dash_blood_bank, R.id.dash_my_requests, R.id.dash_edit_profile, R.id.dash_privacy};
        Class<?>[] screens = {BloodRequest.class, BloodBank.class, MyRequest.class, EditProfile.class, PrivacyPolicy.class};
        for (int i = 0; i < buttons.length; i++) {
            // A final copy for each pass of the loop, because the anonymous listener can't capture
            // the changing i.
            final Class<?> screen = screens[i];
            findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(UserDashboard.this, screen));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
        }

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP and finish() leave the login screen on top with no dashboard behind
                // it.
                pref.Logout();
                Intent intent = new Intent(UserDashboard.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
            }
        });

        // The click has already flipped the switch, so its new state is the choice to send.
        notifSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "1" means on and "0" means off, the same encoding read from the stored
                // preference.
                final String choice = notifSwitch.isChecked() ? "1" : "0";
                RetrofitClient.getInstance().getApi().setNotifPref(pref.getUserId(), choice).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Only a 2xx reply reaches here, so the stored choice follows the server;
                        // the body isn't read.
                        pref.setNotifPref(choice);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Toast.makeText(UserDashboard.this, t.getMessage(), Toast.LENGTH_LONG).show();
                        // The stored value still holds the previous choice, because only
                        // onResponse writes it, so this flips the switch back.
                        notifSwitch.setChecked(pref.getNotifPref().equals("1"));
                    }
                });
            }
        });

        // When "error" is false, the server's value replaces the stored choice; with "error" true
        // or a failed call, the switch keeps the stored value.
        RetrofitClient.getInstance().getApi().getNotifPref(pref.getUserId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (!jsonObject.getBoolean("error")) {
                        pref.setNotifPref(jsonObject.getString("pref"));
                        notifSwitch.setChecked(pref.getNotifPref().equals("1"));
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });

        RetrofitClient.getInstance().getApi().getFactList("fact").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONArray facts = new JSONObject(response.body().string()).getJSONArray("facts");
                    for (int i = 0; i < facts.length(); i++) {
                        JSONObject fact = facts.getJSONObject(i);
                        factsLists.add(new FactsList(fact.getString("question"), fact.getString("answer")));
                    }
                    // The adapter is set only after every item has parsed, so one bad item leaves
                    // the fact list empty.
                    factsView.setAdapter(new FactsAdapter(UserDashboard.this, factsLists));
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Shows the stored figures and asks the server for new ones, also on return from a screen that
     * changed them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Name and blood group come only from storage and aren't refreshed here.
        userName.setText(pref.getUserName());
        bloodGroup.setText(pref.getUserBloodGroup());
        // The stored figures are shown first, so the screen is filled before the profile call
        // answers, and they stay if that call fails.
        showProfileInfo();

        RetrofitClient.getInstance().getApi().getProfileInfo(pref.getUserId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (!jsonObject.getBoolean("error")) {
                        // Example: a reply with donationCount "1" and remaining "90" is stored,
                        // then shown as "Donations: 1".
                        pref.setProfileInfo(jsonObject.getString("donationCount"), jsonObject.getString("remaining"));
                        showProfileInfo();
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Reads both figures from storage, so it shows whatever values were stored last.
     */
    private void showProfileInfo() {
        donationCount.setText(getString(R.string.donation_count, pref.getDonationCount()));
        remaining.setText(getString(R.string.days_remaining, pref.getRemaining()));
    }
}
