/*
 * Collects a new donor's details and sends them in one createUser call, together with the device
 * token held by PreferenceManager. Clicking the gender, blood group, district and area fields
 * opens list dialogs, and clicking the birth date field opens a date picker. District and area are
 * linked: picking a district replaces the area list and empties the area field. Submitting needs a
 * connected network and a non-empty value in each of the seven text fields; a successful reply
 * leads back to the login screen through openLogin.
 */
package evbetec.shoutlab.asia;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-up form. Gender, district, area and blood group are chosen from dialogs and the date of
 * birth from a date picker. The server sends the password by SMS.
 */
public class SignupActivity extends AppCompatActivity {

    /**
     * Assigned once in onCreate and read later by the click listeners.
     */
    EditText su_name, su_gender, su_dob, su_mobile, su_district, su_area, su_bloodGroup;
    CheckBox su_notify;
    /**
     * Stays empty until "Dhaka" is picked, the one district whose areas are listed.
     */
    ArrayList<String> area_array = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Used only for the device token sent with the new user.
        final PreferenceManager pref = new PreferenceManager(this);

        su_name = findViewById(R.id.signup_name);
        su_gender = findViewById(R.id.signup_gender);
        su_dob = findViewById(R.id.signup_dob);
        su_mobile = findViewById(R.id.signup_mobile);
        su_district = findViewById(R.id.signup_district);
        su_area = findViewById(R.id.signup_area);
        su_bloodGroup = findViewById(R.id.signup_bloodGroup);
        su_notify = findViewById(R.id.signup_notify);
        Button signupButton = findViewById(R.id.signup_button);
        TextView login_nav = findViewById(R.id.login_nav);

        // Gender and blood group affect no other field, so the shared binder fits them; district
        // is wired by hand below because picking it also resets the area.
        bindPicker(su_gender, R.array.genders, "Select Gender");
        bindPicker(su_bloodGroup, R.array.blood_groups, "Select Blood Group");

        final SpinnerDialog districtDialog = new SpinnerDialog(SignupActivity.this, listOf(R.array.districts), "Select District");
        districtDialog.bindOnSpinerListener(new OnSpinerItemClick() {
            @Override
            public void onClick(String item, int position) {
                // Example: picking "Dhaka" loads the dhaka_areas list; picking any other district
                // leaves area_array empty, so the area dialog then opens with no items.
                su_district.setText(item);
                // The old area may belong to the previous district, so it is cleared.
                area_array = item.equals("Dhaka") ? listOf(R.array.dhaka_areas) : new ArrayList<String>();
                su_area.setText("");
            }
        });
        su_district.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                districtDialog.showSpinerDialog();
            }
        });

        su_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty district field means no area list has been chosen yet, so a message is
                // shown instead of a dialog.
                if (su_district.getText().toString().equals("")) {
                    showMessage("Select your district first", null);
                } else {
                    // Built on every click, unlike the other dialogs, because area_array is
                    // replaced whenever a district is picked, and a dialog built earlier would be
                    // built on the old list.
                    SpinnerDialog areaDialog = new SpinnerDialog(SignupActivity.this, area_array, "Select Area");
                    areaDialog.bindOnSpinerListener(new OnSpinerItemClick() {
                        @Override
                        public void onClick(String item, int position) {
                            su_area.setText(item);
                        }
                    });
                    areaDialog.showSpinerDialog();
                }
            }
        });

        su_dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens 18 years before today's year, on today's month and day; no
                // limits are set, so any date can be picked. Example: month index 4 and day 7 are
                // written as "-05-07" after the four-digit year, and Locale.US keeps the digits
                // ASCII whatever the device's locale.
                Calendar today = Calendar.getInstance();
                new DatePickerDialog(SignupActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The month of the picker starts at 0.
                        su_dob.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
                    }
                }, today.get(Calendar.YEAR) - 18, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        login_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same exit as after a successful sign-up.
                openLogin();
            }
        });

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                internetCheck check = new internetCheck(SignupActivity.this);
                // Without a connected network the button does nothing.
                if (check.checkConnection()) {
                    String name = su_name.getText().toString();
                    String gender = su_gender.getText().toString();
                    String dob = su_dob.getText().toString();
                    String mobile = su_mobile.getText().toString();
                    String district = su_district.getText().toString();
                    String area = su_area.getText().toString();
                    String bloodGroup = su_bloodGroup.getText().toString();
                    // The check box is sent as "1" or "0", the same encoding the dashboard uses
                    // for the notification preference.
                    String notify = su_notify.isChecked() ? "1" : "0";

                    // Only emptiness is checked. A value made of spaces, or a mobile number of any
                    // length or form, is passed on to the server.
                    if (name.equals("") || gender.equals("") || dob.equals("") || mobile.equals("") || district.equals("") || area.equals("") || bloodGroup.equals("")) {
                        showMessage("Please fill up all the information", null);
                    } else {
                        final ProgressDialog progressDialog = new ProgressDialog(SignupActivity.this);
                        progressDialog.setMessage("Processing request...");
                        progressDialog.show();

                        // All nine values go in one call, and the server's reply decides whether
                        // the user is created.
                        Call<ResponseBody> call = RetrofitClient.getInstance()
                                .getApi()
                                .createUser(name, gender, dob, mobile, district, area, bloodGroup, notify, pref.getDeviceToken());
                        call.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                // Closed before parsing, so the progress dialog is gone in every
                                // branch below, including a parse failure.
                                progressDialog.dismiss();
                                try {
                                    // A 2xx reply is read as a JSON object with a boolean "error"
                                    // and a "message" string; "error" false means success.
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    if (!jsonObject.getBoolean("error")) {
                                        // The password comes by SMS, so the user goes on to login.
                                        showMessage(jsonObject.getString("message"), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                openLogin();
                                            }
                                        });
                                    } else {
                                        // With "error" true, the server's message is shown and the
                                        // form keeps its input.
                                        showMessage(jsonObject.getString("message"), null);
                                    }
                                } catch (IOException | JSONException e) {
                                    e.printStackTrace();
                                    // A body that can't be read, or isn't the expected JSON, is
                                    // reported like a network failure: the toast below shows the
                                    // exception's message.
                                    onFailure(call, e);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // The form keeps its input for another try.
                                Toast.makeText(SignupActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Copies the string array resource into a new ArrayList, the type the dialogs and area_array
     * are given.
     */
    private ArrayList<String> listOf(int arrayId) {
        return new ArrayList<>(Arrays.asList(getResources().getStringArray(arrayId)));
    }

    /**
     * A click on the field opens a dialog of the array's items; the pick is written to the field.
     */
    private void bindPicker(final EditText field, int arrayId, String title) {
        // Built once per field and reused on each click, because the list never changes.
        final SpinnerDialog dialog = new SpinnerDialog(SignupActivity.this, listOf(arrayId), title);
        dialog.bindOnSpinerListener(new OnSpinerItemClick() {
            @Override
            public void onClick(String item, int position) {
                field.setText(item);
            }
        });
        field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.showSpinerDialog();
            }
        });
    }

    /**
     * With a null onOkay, the Okay button only closes the dialog.
     */
    private void showMessage(String message, DialogInterface.OnClickListener onOkay) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SignupActivity.this);
        builder.setMessage(message);
        builder.setPositiveButton("Okay", onOkay);
        builder.create().show();
    }

    /**
     * CLEAR_TOP removes any screens above an existing login screen in the task, and finish() takes
     * the sign-up form off the stack; the left-to-right slide shows a move back.
     */
    private void openLogin() {
        Intent intent = new Intent(SignupActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }
}
