/*
 * Shows a list of NotificationList records as RecyclerView rows inflated from notification_item.
 * onCreateViewHolder inflates a row, and its ViewHolder looks up the five child views once.
 * onBindViewHolder then fills those views for a position, and getItemCount reports the list's
 * size. The adapter keeps a reference to the list it was given, so later edits to that list appear
 * only after the caller notifies the adapter.
 */
package evbetec.shoutlab.asia;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder>{
    private Context mContext;
    private ArrayList<NotificationList> notificationLists;

    NotificationAdapter (Context context, ArrayList<NotificationList> List){

        mContext = context;
        this.notificationLists = List;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Passing false for attachToRoot lets the parent supply layout params, while RecyclerView
        // attaches the row itself later.
        View view = inflater.inflate(R.layout.notification_item, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // i is the adapter position, so it lies in 0..size-1 as reported by getItemCount.
        NotificationList notifList = notificationLists.get(i);

        ImageView image = viewHolder.item_image;
        TextView nameText = viewHolder.item_name;
        TextView hospitalText = viewHolder.item_hospital;
        TextView quantityText = viewHolder.item_quantity;
        TextView statusText = viewHolder.item_status;


        image.setImageResource(notifList.getImage());

        String name = "Name: " + notifList.getName();
        String hospital = "Hospital: " + notifList.getHospital();
        // For a quantity of "2" this reads "Quantity: 2 Bag", whatever the number.
        String quantity = "Quantity: " + notifList.getQuantity() +" Bag";

        nameText.setText(name);
        hospitalText.setText(hospital);
        quantityText.setText(quantity);

        // Only an exact, case-sensitive "Managed" gets the first text and color; any other value,
        // such as "managed" or "Pending", is shown as "Searching" with the other color.
        String status = notifList.getStatus();
        if(status.equals("Managed")){
            statusText.setText("Managed");
            statusText.setBackgroundColor(Color.parseColor("#4CAF50"));
        }else {
            statusText.setText("Searching");
            statusText.setBackgroundColor(Color.parseColor("#C62828"));
        }

    }

    @Override
    public int getItemCount() {
        return notificationLists.size();
    }


    /**
     * Each inflated row runs findViewById once, so rebinding a recycled row on scroll reuses the
     * cached views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView item_image;
        TextView item_name,item_hospital,item_quantity,item_status;
        public ViewHolder(View view) {
            super(view);
            item_image = view.findViewById(R.id.item_image);
            item_name = view.findViewById(R.id.username);
            item_hospital = view.findViewById(R.id.hospitalName);
            item_quantity = view.findViewById(R.id.quantity);
            item_status = view.findViewById(R.id.item_status);
        }
    }

}
