/*
 * Lists blocked numbers, and each row's delete icon opens a confirmation dialog. Confirming
 * deletes the number from SpamDatabase first, then removes the matching entry from the in-memory
 * list and notifies the RecyclerView, so only that row animates out. The number travels as text,
 * and entries are matched by comparing their numbers as text.
 */
package app.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.model.SpamNumber;
import app.util2.DateFormatter;
import app.util2.SpamDatabase;

import in.appbox.R;

import java.util.ArrayList;

public class RemovableBlockedListAdapter extends RecyclerView.Adapter<RemovableBlockedListAdapter.RemovableNumberViewHolder> {

    private final Context context;
    private SpamDatabase blockManager;
    /**
     * Shared with the caller and changed in place when a number is removed.
     */
    private ArrayList<SpamNumber> numbers;
    static class RemovableNumberViewHolder extends RecyclerView.ViewHolder {
        public TextView numberView;
        public TextView sinceView;
        public ImageView deleteView;

        public RemovableNumberViewHolder(View view) {
            super(view);

            numberView = view.findViewById(R.id.numberTV);
            sinceView = view.findViewById(R.id.sinceTV);
            deleteView = view.findViewById(R.id.deleteIV);
        }
    }

    public RemovableBlockedListAdapter(Context context,ArrayList<SpamNumber> numbers,SpamDatabase blockManager) {
        this.context = context;
        this.numbers = numbers;
        this.blockManager = blockManager;
    }

    @Override
    public int getItemCount() {
        return numbers.size();
    }

    /**
     * Example: with list [111, 222, 333] and number "222", the database row is deleted, the loop
     * matches at x = 1, and that entry is removed with notifyItemRemoved(1). The break stops at
     * the first match, so a duplicate of the same number stays in the list.
     */
    private void confirmRemove(final String number){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Remove " + number + " from block list ?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                blockManager.deleteSpam(number);
                for(int x = 0; x < numbers.size(); x++){
                    if(String.valueOf(numbers.get(x).getNumber()).equals(number)){
                        numbers.remove(x);
                        notifyItemRemoved(x);
                        break;
                    }
                }
            }
        });

        // NO does nothing more than let the dialog close on the button press.
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onBindViewHolder(RemovableNumberViewHolder numberViewHolder, int position) {
        final SpamNumber spamNumber = numbers.get(position);
        numberViewHolder.numberView.setText(spamNumber.getNumber() + "");
        numberViewHolder.sinceView.setText("Blocked since "
                + DateFormatter.formatDate(spamNumber.getCreationTime()));
        // The listener is replaced on every bind, so a recycled row always removes the number it
        // is showing now.
        numberViewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmRemove(spamNumber.getNumber() + "");

            }
        });
    }

    @Override
    public RemovableNumberViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from
                (viewGroup.getContext()).inflate(R.layout.block_list_single_row,
                viewGroup, false);

        return new RemovableNumberViewHolder(view);
    }
}
