/*
 * Lists blocked numbers for viewing only: each row shows a SpamNumber's number and the date it was
 * blocked, formatted by DateFormatter. It uses the same row layout as the removable list but hides
 * the delete icon, so a row offers no action.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.SpamNumber;
import app.util2.DateFormatter;

import in.appbox.R;

import java.util.ArrayList;

public class BlockedListAdapter extends RecyclerView.Adapter<BlockedListAdapter.NumberViewHolder> {

    /**
     * Kept as passed in; the row count and each row's data are read straight from it.
     */
    private final ArrayList<SpamNumber> numbers;

    public BlockedListAdapter(Context context, ArrayList<SpamNumber> numbers) {
        this.numbers = numbers;
    }

    static class NumberViewHolder extends RecyclerView.ViewHolder {
        public TextView numberView;
        public TextView sinceView;
        public ImageView deleteView;

        public NumberViewHolder(View view) {
            super(view);

            numberView = view.findViewById(R.id.numberTV);
            sinceView = view.findViewById(R.id.sinceTV);
            deleteView = view.findViewById(R.id.deleteIV);
        }
    }

    @Override
    public int getItemCount() {
        return numbers.size();
    }

    @Override
    public void onBindViewHolder(NumberViewHolder numberViewHolder, int position) {
        final SpamNumber spamNumber = numbers.get(position);
        // The row layout includes a delete icon, and hiding it on every bind keeps this list free
        // of removal.
        numberViewHolder.deleteView.setVisibility(View.GONE);
        // Appending an empty string turns the stored number into text for the view.
        numberViewHolder.numberView.setText(spamNumber.getNumber() + "");
        numberViewHolder.sinceView.setText("Blocked since "
                + DateFormatter.formatDate(spamNumber.getCreationTime()));
    }

    @Override
    public NumberViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from
                (viewGroup.getContext()).inflate(R.layout.block_list_single_row,
                viewGroup, false);

        return new NumberViewHolder(view);
    }
}
