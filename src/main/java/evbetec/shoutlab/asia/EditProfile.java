/*
 * Lets a signed-in user edit name, district, area and mobile number. The fields start from values
 * stored in PreferenceManager, district and area are picked from SpinnerDialog lists rather than
 * typed, and Update sends all four to the server through RetrofitClient. The district picker and
 * the area picker share the area list: picking a district rebuilds it, and the area picker is
 * built from it on each tap. On a successful reply the same values are written back to
 * PreferenceManager, and the screen closes once the user confirms the dialog.
 */
package evbetec.shoutlab.asia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfile extends AppCompatActivity {
    /**
     * Set up in onCreate; the listeners read the fields' current text when they fire, so the
     * values sent are whatever is on screen at that moment.
     */
    EditText areaED,name,district,mobile;
    Button update;

    /**
     * District names for the district picker, shown in the order added. initItems fills this list
     * once, before the picker is built.
     */
    ArrayList<String> items = new ArrayList<>();
    /**
     * Area names for the chosen district. The district listener replaces this with a new list
     * object, so a picker built earlier would keep the old one. Until a district is picked on this
     * screen, this is the empty list created here, and the area picker opens with no entries.
     */
    ArrayList<String> area = new ArrayList<>();

    /**
     * spinnerDialog is built once in onCreate; areaSpinner is rebuilt on every tap of the area
     * field so it uses the latest area list.
     */
    SpinnerDialog spinnerDialog,areaSpinner;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // Must run before spinnerDialog is constructed below, because that dialog is given the
        // items list.
        initItems();

        PreferenceManager pref = new PreferenceManager(this);

        name = findViewById(R.id.edit_name);
        district = findViewById(R.id.edit_division);
        areaED = findViewById(R.id.edit_area);
        mobile = findViewById(R.id.edit_mobile);
        update = findViewById(R.id.update_button);

        name.setText(pref.getUserName());
        district.setText(pref.getUserDistrict());
        areaED.setText(pref.getUserArea());
        mobile.setText(pref.getMobileNumber());

        spinnerDialog = new SpinnerDialog(EditProfile.this,items,"Select District");

        // Picking a district writes it to the field and clears the area, which may belong to the
        // previous district. Only "Dhaka" has areas to pick; any other district empties the list.
        spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
            @Override
            public void onClick(String item, int position) {
                district.setText(item);
                areaED.setText("");
                if (item.equals("Dhaka")){
                    area = new ArrayList<>();
                    initDhakaArea();
                } else {
                    area = new ArrayList<>();
                }
            }
        });

        district.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerDialog.showSpinerDialog();
            }
        });

        areaED.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty district blocks the area picker. A district loaded from
                // preferences counts as chosen even though no pick has filled the area list yet.
                if (district.getText().toString().equals("")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(EditProfile.this);
                    builder.setMessage("Select your district first");
                    builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }

                else {
                    // Built anew on each tap because the district listener swaps area for a new
                    // list object, and a dialog built earlier would still show the old entries.
                    areaSpinner = new SpinnerDialog(EditProfile.this,area,"Select Area");

                    areaSpinner.bindOnSpinerListener(new OnSpinerItemClick() {
                        @Override
                        public void onClick(String item, int position) {
                            areaED.setText(item);
                        }
                    });

                    areaSpinner.showSpinerDialog();
                }

            }
        });

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                internetCheck checkInternet = new internetCheck(EditProfile.this);
                // When checkConnection returns false, nothing is validated or sent.
                if (checkInternet.checkConnection()) {
                    final String reg_name = name.getText().toString();
                    final String reg_mobile = mobile.getText().toString();
                    final String reg_division = district.getText().toString();
                    final String reg_area = areaED.getText().toString();

                    // Every field must be non-empty. The text is not trimmed, so a name of " "
                    // passes.
                    if (reg_name.equals("") || reg_mobile.equals("") || reg_division.equals("") || reg_area.equals("")) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(EditProfile.this);
                        alertBuilder.setMessage("Please fill up all the information");
                        alertBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        AlertDialog alertDialog = alertBuilder.create();
                        alertDialog.show();
                    } else {
                        // The progress dialog stays up until the request ends. On success it is
                        // dismissed only when the user taps Okay; on failure it is dismissed at
                        // once.
                        final ProgressDialog progressDialog = new ProgressDialog(EditProfile.this);
                        progressDialog.setMessage("Processing request...");
                        progressDialog.show();

                        // The user id comes from preferences, not from the screen, so the update
                        // targets the stored account.
                        final String userId = pref.getUserId();
                        Call<ResponseBody> userProfileUpdate = RetrofitClient
                                .getInstance()
                                .getApi()
                                .updateUserProfileInfo(userId, reg_name, reg_mobile, reg_division, reg_area);

                        // enqueue returns at once and the callbacks below run later, when the
                        // request completes.
                        userProfileUpdate.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(EditProfile.this);
                                // Runs for any successful reply, without reading its body.
                                // The order here is name, district, area, mobile, which differs
                                // from the order of the API call.
                                pref.UpdateUserDetails(reg_name,reg_division,reg_area, reg_mobile);

                                builder.setMessage("Profile updated successfully.");
                                builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        progressDialog.dismiss();
                                        // The screen closes only after the success dialog is
                                        // confirmed, and by then the new values are already in
                                        // preferences.
                                        finish();
                                    }
                                });
                                AlertDialog mdialog = builder.create();
                                mdialog.show();
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // A failed request leaves the screen open with the entered values,
                                // so the user can try again; preferences are not changed.
                                Toast.makeText(EditProfile.this, t.getMessage(), Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            }
                        });
                    }
                }

            }
        });
    }

    /**
     * Adds eighteen district names in alphabetical order. It is called once from onCreate; a
     * second call would add duplicates. "Dhaka" must match the exact string the district listener
     * checks.
     */
    private void initItems() {
        items.add("Comilla");
        items.add("Dhaka");
        items.add("Faridpur");
        items.add("Gazipur");
        items.add("Gopalgonj");
        items.add("Jamalpur");
        items.add("Kishoregonj");
        items.add("Madaripur");
        items.add("Manikgonj");
        items.add("Munshigonj");
        items.add("Mymensingh");
        items.add("Narayangonj");
        items.add("Narsingdi");
        items.add("Netrokona");
        items.add("Rajbari");
        items.add("Shariatpur");
        items.add("Sherpur");
        items.add("Tangail");

    }

    /**
     * Appends fifty Dhaka area names. The district listener calls it right after replacing area
     * with an empty list, so picking Dhaka again does not duplicate entries.
     */
    private void initDhakaArea(){
        area.add("Adabor");
        area.add("Airport");
        area.add("Badda");
        area.add("Banani");
        area.add("Bangshal");
        area.add("Bhashantek");
        area.add("Cantonment");
        area.add("Chackbazar");
        area.add("Darussalam");
        area.add("Daskhinkhan");
        area.add("Demra");
        area.add("Dhamrai");
        area.add("Dhanmondi");
        area.add("Dohar");
        area.add("Gandaria");
        area.add("Gulshan");
        area.add("Hazaribag");
        area.add("Jatrabari");
        area.add("Kafrul");
        area.add("Kalabagan");
        area.add("Kamrangirchar");
        area.add("Keraniganj");
        area.add("Khilgaon");
        area.add("Khilkhet");
        area.add("Kotwali");
        area.add("Lalbag");
        area.add("Mirpur");
        area.add("Mohakhali");
        area.add("Mohammadpur");
        area.add("Motijheel");
        area.add("Mugda");
        area.add("Nawabganj");
        area.add("Pallabi");
        area.add("Paltan");
        area.add("Ramna");
        area.add("Rampura");
        area.add("Rupnagar");
        area.add("Sabujbag");
        area.add("Savar");
        area.add("Shahbag");
        area.add("Shahjahanpur");
        area.add("Sherebanglanagar");
        area.add("Shyampur");
        area.add("Sutrapur");
        area.add("Tejgaon");
        area.add("Turag");
        area.add("Uttara");
        area.add("Uttarkhan");
        area.add("Vatara");
        area.add("Wari");

    }
}
