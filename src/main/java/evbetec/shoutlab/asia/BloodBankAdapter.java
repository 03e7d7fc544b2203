/*
 * Binds each BloodBankList entry to a bloodbank_item row that shows name, address and contact,
 * with a call icon and a directions icon. getItemCount and onBindViewHolder both read the single
 * bloodBankLists field, which holds the list passed to the constructor or the one last given to
 * filterList. Swapping that field and calling notifyDataSetChanged therefore redraws every row.
 * Click handlers start phone and Maps activities through mContext, which BloodBank passes as
 * itself.
 */
package evbetec.shoutlab.asia;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class BloodBankAdapter extends RecyclerView.Adapter<BloodBankAdapter.ViewHolder> {

    /**
     * Held by reference and not copied, so at first it is the same list the activity filled.
     */
    private ArrayList<BloodBankList>bloodBankLists;
    private Context mContext;

    BloodBankAdapter(Context context,ArrayList<BloodBankList>BLL){
        mContext=context;
        bloodBankLists=BLL;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Rows are inflated with attachToRoot false because RecyclerView attaches them itself.
        LayoutInflater inflater=LayoutInflater.from(mContext);
        View view=inflater.inflate(R.layout.bloodbank_item,viewGroup,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        // The position i indexes whichever list filterList last set.
        BloodBankList bloodBankList=bloodBankLists.get(i);
        TextView textView1=viewHolder.item_name;
        TextView textView2=viewHolder.item_address;
        TextView textView3=viewHolder.item_contact;
        ImageView imageView=viewHolder.item_call;
        ImageView imageView1=viewHolder.item_map;

        // String concatenation turns a null getter result into the text "null" instead of
        // throwing.
        final String name="" + bloodBankList.getName();
        final String address="" + bloodBankList.getAddress();
        final String contact="Contact: " + bloodBankList.getContact();
        // A tel: URI built from getCall_button_contact, which is separate from the contact text
        // shown in the row.
        final String setCall="tel:" + bloodBankList.getCall_button_contact();
        final String myAddress=bloodBankList.getAddress();


        textView1.setText(name);
        textView2.setText(address);
        textView3.setText(contact);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(setCall));
                // ACTION_CALL needs CALL_PHONE, so when the permission is not granted the click
                // does nothing.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED){
                }else {
                    mContext.startActivity(intent);
                }
            }
        });

        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for directions from the current location to the raw address text appended
                // to the path.
                String url = "https://www.google.com/maps/dir/current+location/"+myAddress;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Targets the Google Maps activity by explicit class name instead of letting the
                // system pick an app.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return bloodBankLists.size();
    }

    /**
     * Looks up the five row views once per inflated row, so binding only sets text and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView item_name,item_address,item_contact;
        ImageView item_call,item_map;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            item_name=itemView.findViewById(R.id.bloodBankName);
            item_address=itemView.findViewById(R.id.bloodBankAddress);
            item_contact=itemView.findViewById(R.id.bloodBankContact);
            item_call=itemView.findViewById(R.id.bloodBankCall);
            item_map=itemView.findViewById(R.id.bloodBankDirection);
        }
    }

    public void filterList(ArrayList<BloodBankList> filteredList) {
        // Replaces the shown list with the given one. The activity's full list is left unchanged.
        bloodBankLists = filteredList;
        notifyDataSetChanged();
    }

}
