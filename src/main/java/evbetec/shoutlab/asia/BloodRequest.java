/*
 * Builds a blood request form and posts it through Api.bloodRequest. onCreate fills the district
 * and blood group lists, pre-fills name and mobile from PreferenceManager, and wires picker
 * dialogs to the district, area and blood group fields. Picking a district rebuilds area_array,
 * which the area picker reads each time it opens. Submitting checks connectivity, copies every
 * field into the r_ strings, requires all seven typed fields to be non-empty, then posts them with
 * an urgency status and the device token. A success dialog's Okay button closes the screen, and a
 * failure shows the throwable's message.
 */
package evbetec.shoutlab.asia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BloodRequest extends AppCompatActivity {

    /**
     * District, area and blood group are filled by the picker dialogs below. The others are typed
     * or pre-filled.
     */
    EditText req_name,req_contact,req_hospital,req_district,req_area,req_bloodGroup,req_bags;
    CheckBox req_urgent;
    Button requestBlood;
    /**
     * District and blood group lists are filled once. area_array is replaced whenever a district
     * is picked.
     */
    ArrayList<String> district_array=new ArrayList<>();
    ArrayList<String> area_array=new ArrayList<>();
    ArrayList<String> blood_array=new ArrayList<>();
    /**
     * Snapshots of the form taken at each submit tap. r_urgent and r_token do not come from text
     * fields.
     */
    String r_name,r_contact,r_hospital,r_district,r_bags,r_bloodGroup,r_area,r_urgent,r_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_request);

        // Must run before the SpinnerDialogs below are built, since each is given its list at
        // construction.
        initDistrict();
        initBloodGroup();

        req_name=findViewById(R.id.req_name);
        req_contact=findViewById(R.id.req_mobile);
        req_hospital=findViewById(R.id.req_hospital);
        req_district=findViewById(R.id.req_division);
        req_area=findViewById(R.id.req_area);
        req_bloodGroup=findViewById(R.id.req_bloodGroup);
        req_bags=findViewById(R.id.req_quantity);
        req_urgent=findViewById(R.id.req_emergency);
        requestBlood=findViewById(R.id.request_button);
        // Final so the submit listener can read the device token from it.
        final PreferenceManager preferenceManager=new PreferenceManager(BloodRequest.this);

        // Pre-filled values can still be edited before submitting.
        req_name.setText(preferenceManager.getUserName());
        req_contact.setText(preferenceManager.getMobileNumber());

        // Built once because district_array never changes after initDistrict.
        final SpinnerDialog spinnerDialog=new SpinnerDialog(BloodRequest.this,district_array,"Select District");
        spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
            @Override
            public void onClick(String item, int position) {
                req_district.setText(item);
                // Only the exact string "Dhaka" gets an area list. For any other district the list
                // stays empty, so the area picker has nothing to offer.
                if (item.equals("Dhaka")){
                    // A fresh list is needed because initDhakaArea appends. Reusing the old one
                    // would add the same 50 names again on each Dhaka pick.
                    area_array=new ArrayList<>();
                    initDhakaArea();
                    // Clears any area chosen for the previous district.
                    req_area.setText("");
                } else {
                    area_array=new ArrayList<>();
                    req_area.setText("");
                }
            }
        });

        req_district.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerDialog.showSpinerDialog();
            }
        });

        req_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The district field starts empty and is set only by the picker, so an empty value
                // means no district has been chosen yet.
                if (req_district.getText().toString().equals("")){
                    AlertDialog.Builder builder1=new AlertDialog.Builder(BloodRequest.this);
                    builder1.setMessage("Select your district first");
                    builder1.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder1.create().show();
                } else {

                    // Built on every tap instead of once, because area_array is swapped for a new
                    // list on each district pick and the dialog keeps the list it was given.
                    final SpinnerDialog spinnerDialog1 = new SpinnerDialog(BloodRequest.this, area_array, "Select Area");
                    spinnerDialog1.bindOnSpinerListener(new OnSpinerItemClick() {
                        @Override
                        public void onClick(String item, int position) {
                            req_area.setText(item);
                        }
                    });
                    spinnerDialog1.showSpinerDialog();

                }
            }
        });

        // Built once because blood_array is fixed after initBloodGroup.
        final SpinnerDialog spinnerDialog2=new SpinnerDialog(BloodRequest.this,blood_array,"Select Blood Group");
        spinnerDialog2.bindOnSpinerListener(new OnSpinerItemClick() {
            @Override
            public void onClick(String item, int position) {
                req_bloodGroup.setText(item);

            }
        });

        req_bloodGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerDialog2.showSpinerDialog();
            }
        });

        requestBlood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When checkConnection returns false, this tap does nothing further.
                internetCheck check=new internetCheck(BloodRequest.this);

                if (check.checkConnection()){


                    r_name=req_name.getText().toString();
                    r_contact=req_contact.getText().toString();
                    r_hospital=req_hospital.getText().toString();
                    r_district=req_district.getText().toString();
                    r_area=req_area.getText().toString();
                    r_bloodGroup=req_bloodGroup.getText().toString();
                    r_bags=req_bags.getText().toString();
                    // Taken from preferences, not the form, and left out of the empty-field check
                    // below.
                    r_token=preferenceManager.getDeviceToken();

                    // The checkbox becomes the status field: checked sends "Urgent", unchecked
                    // sends "Normal".
                    if (req_urgent.isChecked()){
                        r_urgent="Urgent";
                    } else {
                        r_urgent="Normal";
                    }

                    // Only exact empty strings are rejected. A field holding only spaces passes.
                    if (!r_name.equals("") && !r_contact.equals("") && !r_hospital.equals("") && !r_district.equals("") && !r_area.equals("") && !r_bloodGroup.equals("") && !r_bags.equals("")){

                        final ProgressDialog progressDialog=new ProgressDialog(BloodRequest.this);
                        progressDialog.setMessage("Processing request...");
                        progressDialog.show();
                        // Arguments follow Api.bloodRequest order: the blood group goes to
                        // bloodGroup, the bag count to quantity, and the urgency to status.
                        Call<ResponseBody> call= RetrofitClient
                                .getInstance()
                                .getApi()
                                .bloodRequest(r_name,r_contact,r_hospital,r_district,r_area,r_bloodGroup,r_bags,r_urgent,r_token);
                        call.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                // Runs only for a successful reply, since RetrofitClient turns an
                                // error status into onFailure. The screen closes once the user
                                // taps Okay.
                                progressDialog.dismiss();
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(BloodRequest.this);
                                builder1.setMessage("Your request has been sent successfully. You will receive calls shortly if the donors are available at your requested area.");
                                builder1.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                                builder1.create().show();
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // Shows the throwable's own message, unlike AddNewBloodBank's
                                // fixed text.
                                Toast.makeText(BloodRequest.this, t.getMessage(), Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            }
                        });

                    } else {
                        // The dialog only informs. Its Okay does nothing, and the typed values
                        // stay in place.
                        AlertDialog.Builder builder=new AlertDialog.Builder(BloodRequest.this);
                        builder.setMessage("Please fill up all the information");
                        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.create().show();
                    }

                }


            }
        });

    }

    /**
     * Insertion order is the order the picker shows. "Dhaka" must match the equals check in the
     * district listener.
     */
    private void initDistrict() {
        district_array.add("Comilla");
        district_array.add("Dhaka");
        district_array.add("Faridpur");
        district_array.add("Gazipur");
        district_array.add("Gopalgonj");
        district_array.add("Jamalpur");
        district_array.add("Kishoregonj");
        district_array.add("Madaripur");
        district_array.add("Manikgonj");
        district_array.add("Munshigonj");
        district_array.add("Mymensingh");
        district_array.add("Narayangonj");
        district_array.add("Narsingdi");
        district_array.add("Netrokona");
        district_array.add("Rajbari");
        district_array.add("Shariatpur");
        district_array.add("Sherpur");
        district_array.add("Tangail");
    }

    /**
     * 50 areas. The order of the add calls sets the alphabetical display order.
     */
    private void initDhakaArea() {
        area_array.add("Adabor");
        area_array.add("Airport");
        area_array.add("Badda");
        area_array.add("Banani");
        area_array.add("Bangshal");
        area_array.add("Bhashantek");
        area_array.add("Cantonment");
        area_array.add("Chackbazar");
        area_array.add("Darussalam");
        area_array.add("Daskhinkhan");
        area_array.add("Demra");
        area_array.add("Dhamrai");
        area_array.add("Dhanmondi");
        area_array.add("Dohar");
        area_array.add("Gandaria");
        area_array.add("Gulshan");
        area_array.add("Hazaribag");
        area_array.add("Jatrabari");
        area_array.add("Kafrul");
        area_array.add("Kalabagan");
        area_array.add("Kamrangirchar");
        area_array.add("Keraniganj");
        area_array.add("Khilgaon");
        area_array.add("Khilkhet");
        area_array.add("Kotwali");
        area_array.add("Lalbag");
        area_array.add("Mirpur");
        area_array.add("Mohakhali");
        area_array.add("Mohammadpur");
        area_array.add("Motijheel");
        area_array.add("Mugda");
        area_array.add("Nawabganj");
        area_array.add("Pallabi");
        area_array.add("Paltan");
        area_array.add("Ramna");
        area_array.add("Rampura");
        area_array.add("Rupnagar");
        area_array.add("Sabujbag");
        area_array.add("Savar");
        area_array.add("Shahbag");
        area_array.add("Shahjahanpur");
        area_array.add("Sherebanglanagar");
        area_array.add("Shyampur");
        area_array.add("Sutrapur");
        area_array.add("Tejgaon");
        area_array.add("Turag");
        area_array.add("Uttara");
        area_array.add("Uttarkhan");
        area_array.add("Vatara");
        area_array.add("Wari");
    }

    /**
     * Eight groups, listed in the order the picker shows them. The chosen text is sent as the
     * bloodGroup field as it stands.
     */
    private void initBloodGroup() {
        blood_array.add("A+");
        blood_array.add("A-");
        blood_array.add("B+");
        blood_array.add("B-");
        blood_array.add("AB+");
        blood_array.add("AB-");
        blood_array.add("O+");
        blood_array.add("O-");
    }

}
