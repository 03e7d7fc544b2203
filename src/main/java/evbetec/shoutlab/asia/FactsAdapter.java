/*
 * Binds a list of FactsList question and answer pairs to a RecyclerView. Each row is inflated from
 * facts_item, its two TextViews are cached in a ViewHolder, and both are filled on bind.
 */
package evbetec.shoutlab.asia;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class FactsAdapter extends RecyclerView.Adapter<FactsAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<FactsList> factsLists;

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show once the
     * adapter is notified.
     */
    FactsAdapter(Context mContext, ArrayList<FactsList> factsLists) {
        this.mContext = mContext;
        this.factsLists = factsLists;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View item = inflater.inflate(R.layout.facts_item, viewGroup, false);
        return new ViewHolder(item);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        FactsList factsList = factsLists.get(i);

        TextView quesText = viewHolder.item_ques;
        TextView ansText = viewHolder.item_ans;

        // A leading space goes before each text, so a question "Why?" shows as " Why?". A null
        // value shows as " null" through string concatenation.
        String question = " " + factsList.getQues();
        String answer = " " + factsList.getAns();

        quesText.setText(question);
        ansText.setText(answer);

    }

    @Override
    public int getItemCount() {
        return factsLists.size();
    }


    /**
     * Looks up the two text views once per inflated row, so onBindViewHolder does not search the
     * layout on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView item_ques, item_ans;

        public ViewHolder(View itemView) {
            super(itemView);

            item_ques = itemView.findViewById(R.id.question);
            item_ans = itemView.findViewById(R.id.answer);

        }
    }
}
