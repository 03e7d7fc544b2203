/*
 * Lets a user request a new password by mobile number. onCreate chooses Bengali or English texts
 * from the stored language and wires two links that leave for LoginActivity or SignupActivity. The
 * recover button checks connectivity, checks that the number is filled in and posts it with
 * RetrofitClient's recoverPassword. The reply is parsed as JSON with an "error" flag: on success a
 * dialog reports the new password and closes the screen, on an error flag the server's "message"
 * is shown, and read or parse failures end in a toast. A progress dialog covers the request, and
 * each handled outcome dismisses it.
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

public class PasswordRecovery extends AppCompatActivity {
    /**
     * Holds the last number entered, set on each recover click before the request is sent.
     */
    String reg_mobile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_recovery);
        PreferenceManager pref = new PreferenceManager(this);
        String lang =pref.getLanguage();
        TextView title_login = findViewById(R.id.title_login);
        TextView pass_recovery = findViewById(R.id.recovery);
        TextView recovery_help = findViewById(R.id.recovery_help);
        final EditText mobile = findViewById(R.id.mobile);
        TextView remember_pass = findViewById(R.id.remember_pass_nav);
        TextView sign_up = findViewById(R.id.sign_up_nav);
        Button recoverButton = findViewById(R.id.recover_button);

        // getLanguage defaults to "BN", so a user who never chose a language sees the Bengali
        // texts; any other stored value selects English.
        if(lang.equals("BN")){
            title_login.setText(R.string.title_text_bangla);
            pass_recovery.setText(R.string.recovery_bn);
            recovery_help.setText(R.string.recovery_help_bn);
            mobile.setHint(R.string.hint_bn);
            remember_pass.setText(R.string.rememberPass_bn);
            sign_up.setText(R.string.signup_help_bn);
            recoverButton.setText(R.string.retrive_pass_bn);
        }else{
            title_login.setText(R.string.title_text_english);
            pass_recovery.setText(R.string.password_recovery);
            recovery_help.setText(R.string.recovery_help);
            mobile.setHint(R.string.mobile_number);
            remember_pass.setText(R.string.remeber_text);
            sign_up.setText(R.string.signup_helper_text_bottom);
            recoverButton.setText(R.string.recover_password);
        }

        remember_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PasswordRecovery.this, LoginActivity.class);
                // CLEAR_TOP removes any activities above an existing LoginActivity in the task, so
                // the task goes back to it instead of growing. finish then drops this screen as
                // well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
            }
        });
        sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PasswordRecovery.this, SignupActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                // finish removes this screen from the back stack, so Back from sign-up does not
                // return here.
                finish();
            }
        });
        recoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                internetCheck netCheck = new internetCheck(PasswordRecovery.this);
                boolean isConnected = netCheck.checkConnection();
                // When checkConnection returns false the click has no effect and no message is
                // shown.
                if(isConnected){
                    reg_mobile = mobile.getText().toString();
                    // Only an exactly empty field is refused; text made of spaces passes and is
                    // sent as typed.
                    if(reg_mobile.equals("")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(PasswordRecovery.this);
                        builder.setMessage("Please fill up all the information");
                        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }else{
                        final ProgressDialog progressDialog = new ProgressDialog(PasswordRecovery.this);
                        progressDialog.setMessage("Processing request...");
                        // The dialog is shown before enqueue, so it stays up while the call runs
                        // in the background and the callbacks below report the result.
                        progressDialog.show();
                        RetrofitClient.getInstance().getApi().recoverPassword(reg_mobile).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                try {
                                    // The body is read into a String once; a failed read goes to
                                    // the IOException handler.
                                    String res = response.body().string();
                                    try {
                                        JSONObject obj = new JSONObject(res);
                                        // getBoolean throws JSONException when "error" is absent
                                        // or not a boolean, and that exception is routed to
                                        // onFailure like a network error.
                                        boolean error = obj.getBoolean("error");
                                        // An error flag of false means success. The Okay button
                                        // then finishes the activity, returning the user to the
                                        // previous screen.
                                        if(!error){
                                            progressDialog.dismiss();

                                            AlertDialog.Builder builder = new AlertDialog.Builder(PasswordRecovery.this);
                                            builder.setMessage("New password generated and sent to you by sms. Login with your new password.");
                                            builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            });
                                            AlertDialog alertDialog = builder.create();
                                            alertDialog.show();
                                        }else{
                                            progressDialog.dismiss();
                                            AlertDialog.Builder builder = new AlertDialog.Builder(PasswordRecovery.this);
                                            // The server's "message" is shown as received; if the
                                            // key is missing, getString throws JSONException,
                                            // which is handled through onFailure.
                                            builder.setMessage(obj.getString("message"));
                                            builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            });
                                            AlertDialog alertDialog = builder.create();
                                            alertDialog.show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // Calling onFailure directly reuses its toast and
                                        // dismissal, so parse and read errors reach the user the
                                        // same way as network failures.
                                        onFailure(call, e);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    onFailure(call, e);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // The progress dialog is closed and the failure's message shown.
                                Toast.makeText(PasswordRecovery.this, t.getMessage(), Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            }
                        });
                    }
                }
            }
        });
    }
}
