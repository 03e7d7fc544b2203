/*
 * Shows a blood request stored on the device through PreferenceManager's notification fields, and
 * lets the user call the requester or record a donation for it. Every text and the dialled number
 * are read from those stored values. A donation runs two server calls in a fixed chain: the
 * request's quantity is lowered first, and only after that call succeeds is the pair of user id
 * and request id added to the user's history. RetrofitClient runs both callbacks on the main
 * thread, so they can close the progress dialog and show dialogs directly.
 */
package evbetec.shoutlab.asia;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Opened from a pushed request's notification: shows the stored request, calls the requester and
 * records a donation.
 */
public class RequestDetails extends AppCompatActivity {
    /**
     * Identifies the CALL_PHONE permission request made by the call button; Android hands the same
     * code back with that request's result.
     */
    int PERMISSION_REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_details);
        // Created once and captured by both click listeners, so the dialled number and the request
        // id are read from storage when a button is clicked, not when the screen starts.
        final PreferenceManager pref = new PreferenceManager(this);

        ((TextView) findViewById(R.id.details_name)).setText("Name: " + pref.getNotif_NAME());
        ((TextView) findViewById(R.id.details_mobile)).setText("Mobile: " + pref.getNotif_MOBILE());
        ((TextView) findViewById(R.id.details_hospital)).setText("Hospital: " + pref.getNotif_HOSPITAL());
        ((TextView) findViewById(R.id.details_location)).setText("Location: " + pref.getNotif_AREA() + ", " + pref.getNotif_DISTRICT());
        ((TextView) findViewById(R.id.details_blood)).setText("Blood Group: " + pref.getNotif_BLOOD());
        ((TextView) findViewById(R.id.details_quantity)).setText("Quantity: " + pref.getNotif_QUANTITY() + " Bag");
        ((TextView) findViewById(R.id.details_status)).setText(pref.getNotif_STATUS());
        Button call = findViewById(R.id.details_call);
        Button donate = findViewById(R.id.details_donate);

        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + pref.getNotif_MOBILE()));
                // ACTION_CALL needs CALL_PHONE; without it the permission is asked for instead.
                if (ActivityCompat.checkSelfPermission(RequestDetails.this, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // With the permission missing, this click only asks for it and does not start
                    // the intent built above.
                    ActivityCompat.requestPermissions(RequestDetails.this, new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CODE);
                } else {
                    startActivity(intent);
                }
            }
        });

        donate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                internetCheck check = new internetCheck(RequestDetails.this);
                // Without a connected network the click does nothing: no dialog and no server
                // call.
                if (check.checkConnection()) {
                    final ProgressDialog progressDialog = new ProgressDialog(RequestDetails.this);
                    progressDialog.setMessage("Processing request...");
                    progressDialog.show();

                    // Read once, so both chained calls send the same request id.
                    final String reqId = pref.getNotif_ID();
                    // First one bag less on the request, then the donation in the user's history.
                    RetrofitClient.getInstance().getApi().setReqQuantity(reqId).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // Nested in the first callback, so the history entry is written only
                            // after the quantity call got a 2xx status; RetrofitClient's
                            // interceptor turns any other status into an IOException, which goes
                            // to the outer onFailure instead. Neither reply body is read.
                            RetrofitClient.getInstance().getApi().addtoHistory(pref.getUserId(), reqId).enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    progressDialog.dismiss();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(RequestDetails.this);
                                    builder.setMessage("Thank you for donating blood. You have saved a life.");
                                    builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Closing the thank-you dialog also closes this
                                            // screen, so the user leaves it after a recorded
                                            // donation.
                                            finish();
                                        }
                                    });
                                    builder.create().show();
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    // A failed history call leaves the screen open with its
                                    // buttons; for an error status, t's message is
                                    // RetrofitClient's "HTTP <code> <message>" text.
                                    Toast.makeText(RequestDetails.this, t.getMessage(), Toast.LENGTH_LONG).show();
                                    progressDialog.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Toast.makeText(RequestDetails.this, t.getMessage(), Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        });
    }
}
