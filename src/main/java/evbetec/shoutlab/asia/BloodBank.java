/*
 * Shows blood banks fetched from the server in a RecyclerView and lets the user narrow them with a
 * search box. onCreate asks for the phone-call permission if it is missing, starts the getBBList
 * call, and wires up the add button and the search watcher. The reply's "bloodBank" JSON array
 * fills bloodBankLists, which then backs a new BloodBankAdapter. filter always scans that full
 * list and hands the matches to the adapter, so narrowing never loses entries. Read and parse
 * errors go through the same onFailure path as network errors.
 */
package evbetec.shoutlab.asia;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class BloodBank extends AppCompatActivity {

    /**
     * The full fetched list, never replaced in this class. The adapter first shares this exact
     * list and later gets new filtered lists instead.
     */
    ArrayList<BloodBankList> bloodBankLists=new ArrayList<>();
    BloodBankAdapter bloodBankAdapter;
    RecyclerView recyclerViewBlood;
    /**
     * Passed to requestPermissions so a permission result can be matched to this request.
     */
    int PERMISSION_REQUEST_CODE=100;
    Button add_new;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_bank);

        // The request is made up front because the adapter's call button starts a call only when
        // CALL_PHONE is already granted.
        if(ContextCompat.checkSelfPermission(BloodBank.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(BloodBank.this, new String[]{Manifest.permission.CALL_PHONE},PERMISSION_REQUEST_CODE);
        }

        recyclerViewBlood=findViewById(R.id.recycle_view_blood);
        add_new=findViewById(R.id.add_blood_bank);

        final ProgressDialog progressDialog = new ProgressDialog(BloodBank.this);
        progressDialog.setMessage("Processing request...");
        progressDialog.show();

        final EditText editText = findViewById(R.id.searchBox);

        Call<ResponseBody> call = RetrofitClient
                .getInstance()
                .getApi()
                .getBBList("bblist");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Reads the whole body as one string, which is then parsed as a JSON object.
                    String s=response.body().string();
                    try {
                        JSONObject jsonObject1 = new JSONObject(s);
                        // Each array element must have string fields name, address, contact and
                        // mobile. A missing key throws JSONException, and entries added before the
                        // bad element stay in bloodBankLists.
                        JSONArray jsonArray=jsonObject1.getJSONArray("bloodBank");
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject object=jsonArray.getJSONObject(i);
                            String name=object.getString("name");
                            String address=object.getString("address");
                            String contact=object.getString("contact");
                            String mobile=object.getString("mobile");
                            bloodBankLists.add(new BloodBankList(name,address,contact,mobile));
                        }
                        bloodBankAdapter=new BloodBankAdapter(BloodBank.this,bloodBankLists);

                        // Keeps the progress dialog up about 100 ms more. The dismiss is in
                        // finally, so it still runs if the sleep is interrupted.
                        Thread thread=new Thread(){
                            @Override
                            public void run() {
                                try {
                                    super.run();
                                    sleep(100);
                                }catch (Exception e){
                                } finally {
                                    progressDialog.dismiss();
                                }
                            }
                        };
                        thread.start();
                        // Enqueue callbacks arrive on the main thread on Android, so the adapter
                        // can be attached here directly.
                        recyclerViewBlood.setAdapter(bloodBankAdapter);


                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Reuses the failure path so read and parse errors also show a toast and
                        // close the progress dialog.
                        onFailure(call, e);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(BloodBank.this, t.getMessage(), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        });

        add_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(BloodBank.this,AddNewBloodBank.class);
                startActivity(intent);
                // Closing this screen means the list is fetched again in onCreate only if it is
                // opened anew.
                finish();
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Refilters on every edit. Clearing the box restores every entry, since any string
                // contains "".
                filter(s.toString());
            }
        });

        // Set after the call is enqueued but before its callback can run, so the list has a layout
        // manager when the adapter arrives.
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        recyclerViewBlood.setLayoutManager(linearLayoutManager);
    }

    /**
     * Matches the text case-insensitively against the name or the address. For example, "DHAN"
     * against name "City Blood Bank" and address "Dhanmondi" fails on the name, then matches
     * "dhanmondi", so the item is kept.
     */
    public void filter(String text) {
        ArrayList<BloodBankList> filteredList = new ArrayList<>();

        for (BloodBankList item : bloodBankLists) {
            if (item.getName().toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(item);
            }
            else if(item.getAddress().toLowerCase().contains(text.toLowerCase())){
                filteredList.add(item);
            }
        }

        // There is no adapter until the list has arrived.
        if (bloodBankAdapter != null) {
            bloodBankAdapter.filterList(filteredList);
        }
    }

}
