/*
 * Signs a user in by mobile number and password. The labels switch between Bengali and English
 * according to the stored language, the form is checked for empty fields, and the credentials plus
 * the stored device token are sent through RetrofitClient. A reply whose error flag is false has
 * its profile fields saved to PreferenceManager, then opens UserDashboard and closes this screen.
 * A reply with the flag set to true shows the server's message. Unreadable or malformed replies
 * take the same onFailure path as transport errors, and two links open PasswordRecovery and
 * SignupActivity.
 */
package evbetec.shoutlab.asia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    /**
     * Set from the form on each sign-in tap. log_mobile is read again in the callback and stored
     * as the user's mobile number, because the reply fields read here include none.
     */
    String log_mobile,log_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final PreferenceManager pref = new PreferenceManager(this);

        String language = pref.getLanguage();

        TextView title_text = findViewById(R.id.title_login);
        TextView signin_text = findViewById(R.id.signin);
        TextView signin_help = findViewById(R.id.signin_help);
        final EditText mobile = findViewById(R.id.mobile);
        final EditText password = findViewById(R.id.password);
        TextView forgot_passwrod = findViewById(R.id.forgot_pass);
        TextView signup_text = findViewById(R.id.sign_up_nav);
        Button signinButton = findViewById(R.id.sign_in_button);

        // Only the exact value "BN" selects Bengali; any other stored value, such as "EN", gets
        // the English texts.
        if (language.equals("BN")) {
            title_text.setText(R.string.title_text_bangla);
            signin_text.setText(R.string.signin_text_bn);
            signin_help.setText(R.string.signin_help_bn);
            mobile.setHint(R.string.hint_bn);
            password.setHint(R.string.password_bn);
            forgot_passwrod.setText(R.string.forgot_password_bn);
            signup_text.setText(R.string.signup_help_bn);
            signinButton.setText(R.string.signin_button_text_bn);
        } else {
            title_text.setText(R.string.title_text_english);
            signin_text.setText(R.string.sign_in_text);
            signin_help.setText(R.string.signin_help);
            mobile.setHint(R.string.mobile_number);
            password.setHint(R.string.password);
            forgot_passwrod.setText(R.string.forgot_password);
            signup_text.setText(R.string.signup_helper_text_bottom);
            signinButton.setText(R.string.sign_in_button_text);
        }

        forgot_passwrod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LoginActivity.this, PasswordRecovery.class);
                // With CLEAR_TOP, if a PasswordRecovery instance is already in the task, the
                // activities above it are removed; otherwise a new one starts as usual.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        });

        signup_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LoginActivity.this, SignupActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        });

        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                internetCheck checkInternet = new internetCheck(LoginActivity.this);

                // When checkConnection returns false, nothing is validated or sent.
                if (checkInternet.checkConnection()) {
                    log_mobile = mobile.getText().toString();
                    log_password = password.getText().toString();

                    // Fields are compared to the empty string without trimming, so a password made
                    // only of spaces is sent.
                    if (log_mobile.equals("") || log_password.equals("")) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(LoginActivity.this);
                        alertBuilder.setMessage("Please fill up all the information");
                        alertBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        AlertDialog alertDialog = alertBuilder.create();
                        alertDialog.show();

                    } else {
                        final ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this);
                        progressDialog.setMessage("Processing request...");
                        progressDialog.show();

                        // The device token is read from preferences and sent along with the
                        // credentials.
                        String deviceToken = pref.getDeviceToken();

                        Call<ResponseBody> call = RetrofitClient.getInstance()
                                .getApi()
                                .userLogin(log_mobile, log_password, deviceToken);

                        call.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                                try {
                                    // The body is read once into a string. An IOException while
                                    // reading it goes to onFailure, like a network error.
                                    String response_string = response.body().string();
                                    try {
                                        JSONObject jsonObject = new JSONObject(response_string);
                                        // getBoolean throws JSONException when "error" is missing
                                        // or is not a boolean, and that also ends in onFailure. So
                                        // do missing profile fields below.
                                        if (!jsonObject.getBoolean("error")) {
                                            String userId = jsonObject.getString("id");
                                            String userName = jsonObject.getString("name");
                                            String gender = jsonObject.getString("gender");
                                            String age = jsonObject.getString("age");
                                            String division = jsonObject.getString("division");
                                            String area = jsonObject.getString("area");
                                            String bloodGroup = jsonObject.getString("bloodGroup");

                                            // The argument order is id, name, gender, age, blood
                                            // group, division, area, mobile, which is not the
                                            // order the fields are read above. The mobile stored
                                            // is the one typed in the form.
                                            pref.setUserDetails(userId, userName, gender, age, bloodGroup, division, area, log_mobile);
                                            Intent intent = new Intent(LoginActivity.this, UserDashboard.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                                            // This screen is finished after the dashboard starts,
                                            // so Back from the dashboard does not return to the
                                            // login form.
                                            progressDialog.dismiss();
                                            finish();


                                        } else {
                                            // On a refused sign-in the progress dialog closes
                                            // first, and the form keeps its input so the user can
                                            // correct it.
                                            progressDialog.dismiss();
                                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(LoginActivity.this);
                                            alertBuilder.setMessage(jsonObject.getString("message"));
                                            alertBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            });

                                            AlertDialog alertDialog = alertBuilder.create();
                                            alertDialog.show();

                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // Calling onFailure directly reuses its toast and dialog
                                        // dismissal for a malformed reply; the exception's message
                                        // becomes the toast text.
                                        onFailure(call, e);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    onFailure(call, e);
                                }

                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                Toast.makeText(LoginActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            }
                        });
                    }
                }

            }
        });





    }
}
