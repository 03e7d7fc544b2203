/*
 * Collects a blood bank's name, address and contact from three text fields and posts them through
 * Api.addBBList when Submit is tapped. A progress dialog stays up while the call runs. On a reply,
 * a worker thread keeps it up about one more second while a thank-you dialog opens, and that
 * dialog's Okay button closes the screen. On failure a toast appears, the progress dialog closes
 * and the form stays open for another try.
 */
package evbetec.shoutlab.asia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddNewBloodBank extends AppCompatActivity {

    /**
     * Bound once in onCreate. They are read only when Submit is tapped, so the latest typed text
     * is what gets sent.
     */
    EditText bb_name, bb_address, bb_contact;
    Button Submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_blood_bank);

        bb_name = findViewById(R.id.newbloodBankName);
        bb_address = findViewById(R.id.newBloodBankAddress);
        bb_contact = findViewById(R.id.newBloodBankContact);
        Submit = findViewById(R.id.add_bloodBank);

        Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is made on each tap. The callbacks capture it as final so they can
                // close the one that belongs to their own request.
                final ProgressDialog progressDialog = new ProgressDialog(AddNewBloodBank.this);
                progressDialog.setMessage("Processing request...");
                progressDialog.show();
                // The three texts go in the order bbname, bbaddress, bbcontact. Empty fields are
                // sent as empty strings.
                Call<ResponseBody> call = RetrofitClient
                        .getInstance()
                        .getApi()
                        .addBBList(bb_name.getText().toString(),bb_address.getText().toString(),bb_contact.getText().toString());
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Holds the progress dialog for 1000 ms after the reply. Because the
                        // dismiss is in finally, it still runs if the sleep is interrupted.
                        Thread t=new Thread(){
                            @Override
                            public void run() {
                                try{
                                    super.run();
                                    sleep(1000);
                                }catch (Exception e){
                                } finally {
                                    progressDialog.dismiss();
                                }
                            }
                        };
                        t.start();
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddNewBloodBank.this);
                        builder.setMessage("Thanks for your contribution. Our team will approve your request as soon as possible.");
                        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closes only this form. The list screen finished itself before
                                // opening it.
                                finish();
                            }
                        });
                        AlertDialog alertDialog=builder.create();
                        alertDialog.show();

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Gives a fixed message, not the throwable's text, and closes the progress
                        // dialog so the form can be used again.
                        Toast.makeText(AddNewBloodBank.this, "Something went wrong. Please contact support.", Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                });
            }
        });
    }
}
