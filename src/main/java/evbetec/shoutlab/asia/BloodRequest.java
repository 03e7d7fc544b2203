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

/**
 * Form for posting a blood request. District, area and blood group are chosen from dialogs; the
 * other fields are typed in.
 */
public class BloodRequest extends AppCompatActivity {

    EditText req_name,req_contact,req_hospital,req_district,req_area,req_bloodGroup,req_bags;
    CheckBox req_urgent;
    Button requestBlood;
    ArrayList<String> district_array=new ArrayList<>();
    ArrayList<String> area_array=new ArrayList<>();
    ArrayList<String> blood_array=new ArrayList<>();
    /**
     * Snapshot of the form taken at submit time, sent as the request's fields.
     */
    String r_name,r_contact,r_hospital,r_district,r_bags,r_bloodGroup,r_area,r_urgent,r_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_request);

        // The lists are filled before the spinner dialogs below are built with them.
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
        final PreferenceManager preferenceManager=new PreferenceManager(BloodRequest.this);

        // Name and mobile are prefilled from stored preferences and can still be edited.
        req_name.setText(preferenceManager.getUserName());
        req_contact.setText(preferenceManager.getMobileNumber());

        // The district dialog is built once, because district_array never changes after
        // initDistrict.
        final SpinnerDialog spinnerDialog=new SpinnerDialog(BloodRequest.this,district_array,"Select District");
        spinnerDialog.bindOnSpinerListener(new OnSpinerItemClick() {
            @Override
            public void onClick(String item, int position) {
                req_district.setText(item);
                // Only "Dhaka" fills area_array. Every other district leaves it empty, so its area
                // dialog has nothing to pick.
                if (item.equals("Dhaka")){
                    // A fresh list is needed because initDhakaArea appends. Picking Dhaka twice on
                    // the same list would double every area. The old area is cleared, since it may
                    // belong to the previous district.
                    area_array=new ArrayList<>();
                    initDhakaArea();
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
                // An empty district means no area list has been chosen yet.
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

                    // Built on every click so that it uses the area_array current at that moment.
                    // The district listener replaces that list rather than clearing it, so a
                    // dialog built earlier would keep the old one.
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

                internetCheck check=new internetCheck(BloodRequest.this);

                // When checkConnection() returns false the click does nothing, and no message is
                // shown.
                if (check.checkConnection()){


                    r_name=req_name.getText().toString();
                    r_contact=req_contact.getText().toString();
                    r_hospital=req_hospital.getText().toString();
                    r_district=req_district.getText().toString();
                    r_area=req_area.getText().toString();
                    r_bloodGroup=req_bloodGroup.getText().toString();
                    r_bags=req_bags.getText().toString();
                    r_token=preferenceManager.getDeviceToken();

                    // This text is sent as the "status" form field.
                    if (req_urgent.isChecked()){
                        r_urgent="Urgent";
                    } else {
                        r_urgent="Normal";
                    }

                    // Every field must be non-empty. Only exact empty strings are refused, so
                    // whitespace passes. Urgency and token are not checked.
                    if (!r_name.equals("") && !r_contact.equals("") && !r_hospital.equals("") && !r_district.equals("") && !r_area.equals("") && !r_bloodGroup.equals("") && !r_bags.equals("")){

                        final ProgressDialog progressDialog=new ProgressDialog(BloodRequest.this);
                        progressDialog.setMessage("Processing request...");
                        progressDialog.show();
                        // The argument order must match bloodRequest's parameters: name, mobile,
                        // hospital, district, area, blood group, quantity, status, token.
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
                                // Shows the failure's own message. The form stays open, so the
                                // user can retry.
                                Toast.makeText(BloodRequest.this, t.getMessage(), Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            }
                        });

                    } else {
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
     * The order of the add calls is the order shown in the dialog, kept alphabetical. Dhaka's
     * entry must stay exactly "Dhaka" to match the check in the district listener.
     */
    private void initDistrict() {
        String d1="Comilla";
        district_array.add(d1);
        String d2="Dhaka";
        district_array.add(d2);
        String d3="Faridpur";
        district_array.add(d3);
        String d4="Gazipur";
        district_array.add(d4);
        String d5="Gopalgonj";
        district_array.add(d5);
        String d6="Jamalpur";
        district_array.add(d6);
        String d7="Kishoregonj";
        district_array.add(d7);
        String d8="Madaripur";
        district_array.add(d8);
        String d9="Manikgonj";
        district_array.add(d9);
        String d10="Munshigonj";
        district_array.add(d10);
        String d11="Mymensingh";
        district_array.add(d11);
        String d12="Narayangonj";
        district_array.add(d12);
        String d13="Narsingdi";
        district_array.add(d13);
        String d14="Netrokona";
        district_array.add(d14);
        String d15="Rajbari";
        district_array.add(d15);
        String d16="Shariatpur";
        district_array.add(d16);
        String d17="Sherpur";
        district_array.add(d17);
        String d18="Tangail";
        district_array.add(d18);
    }

    /**
     * 50 areas. The numeric suffixes are out of sequence, but the order of the add calls sets the
     * alphabetical display order.
     */
    private void initDhakaArea() {
        String a1="Adabor";
        area_array.add(a1);
        String a2="Airport";
        area_array.add(a2);
        String a3="Badda";
        area_array.add(a3);
        String a4="Banani";
        area_array.add(a4);
        String a5="Bangshal";
        area_array.add(a5);
        String a29="Bhashantek";
        area_array.add(a29);
        String a6="Cantonment";
        area_array.add(a6);
        String a30="Chackbazar";
        area_array.add(a30);
        String a7="Darussalam";
        area_array.add(a7);
        String a31="Daskhinkhan";
        area_array.add(a31);
        String a8="Demra";
        area_array.add(a8);
        String a9="Dhamrai";
        area_array.add(a9);
        String a10="Dhanmondi";
        area_array.add(a10);
        String a11="Dohar";
        area_array.add(a11);
        String a12="Gandaria";
        area_array.add(a12);
        String a13="Gulshan";
        area_array.add(a13);
        String a14="Hazaribag";
        area_array.add(a14);
        String a15="Jatrabari";
        area_array.add(a15);
        String a16="Kafrul";
        area_array.add(a16);
        String a32="Kalabagan";
        area_array.add(a32);
        String a33="Kamrangirchar";
        area_array.add(a33);
        String a34="Keraniganj";
        area_array.add(a34);
        String a35="Khilgaon";
        area_array.add(a35);
        String a18="Khilkhet";
        area_array.add(a18);
        String a19="Kotwali";
        area_array.add(a19);
        String a36="Lalbag";
        area_array.add(a36);
        String a21="Mirpur";
        area_array.add(a21);
        String a22="Mohakhali";
        area_array.add(a22);
        String a20="Mohammadpur";
        area_array.add(a20);
        String a23="Motijheel";
        area_array.add(a23);
        String a37="Mugda";
        area_array.add(a37);
        String a38="Nawabganj";
        area_array.add(a38);
        String a24="Pallabi";
        area_array.add(a24);
        String a39="Paltan";
        area_array.add(a39);
        String a25="Ramna";
        area_array.add(a25);
        String a26="Rampura";
        area_array.add(a26);
        String a27="Rupnagar";
        area_array.add(a27);
        String a40="Sabujbag";
        area_array.add(a40);
        String a41="Savar";
        area_array.add(a41);
        String a43="Shahbag";
        area_array.add(a43);
        String a44="Shahjahanpur";
        area_array.add(a44);
        String a42="Sherebanglanagar";
        area_array.add(a42);
        String a45="Shyampur";
        area_array.add(a45);
        String a46="Sutrapur";
        area_array.add(a46);
        String a28="Tejgaon";
        area_array.add(a28);
        String a47="Turag";
        area_array.add(a47);
        String a17="Uttara";
        area_array.add(a17);
        String a48="Uttarkhan";
        area_array.add(a48);
        String a49="Vatara";
        area_array.add(a49);
        String a50="Wari";
        area_array.add(a50);
    }

    /**
     * The 8 ABO/Rh groups. The chosen text is sent as-is as the "bloodGroup" field.
     */
    private void initBloodGroup() {
        String e1="A+";
        blood_array.add(e1);
        String e2="A-";
        blood_array.add(e2);
        String e3="B+";
        blood_array.add(e3);
        String e4="B-";
        blood_array.add(e4);
        String e5="AB+";
        blood_array.add(e5);
        String e6="AB-";
        blood_array.add(e6);
        String e7="O+";
        blood_array.add(e7);
        String e8="O-";
        blood_array.add(e8);
    }

}
