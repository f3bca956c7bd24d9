/*
 * Shows the blocked numbers kept in SpamDatabase and lets the user add more. onCreate reads every
 * row of the blocked-numbers cursor into blockedNumbers, which backs the list adapter, and shows
 * an empty-state image instead when the cursor has no rows. Tapping the list row opens
 * SpamNumbersListActivity, and the floating button opens a dialog that checks a number and inserts
 * it. The list itself is filled only in onCreate.
 */
package in.appbox.Activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.adapters.BlockedListAdapter;
import app.model.SpamNumber;
import app.util2.AppUtils;
import app.util2.SpamDatabase;

import in.appbox.R;

import java.util.ArrayList;

public class CallBlockingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Backing list handed to the adapter; it starts empty and is filled from the cursor in
     * onCreate.
     */
    private ArrayList<SpamNumber> blockedNumbers = new ArrayList<>();
    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_blocking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Call Block");

        LinearLayout blockLL = findViewById(R.id.blockListLL);
        RecyclerView blockedListRV = findViewById(R.id.blockedListRV);
        ImageView noDataIV = findViewById(R.id.savePlanetIV);
        FloatingActionButton fab = findViewById(R.id.fab);

        // initialize recyclerviews
        blockedListRV.setLayoutManager(new LinearLayoutManager(this));
        blockedListRV.setHasFixedSize(true);

        // add click listeners
        blockLL.setOnClickListener(this);
        fab.setOnClickListener(this);

        // initialie database
        SpamDatabase database = new SpamDatabase(this);

        // initialize adapters
        RecyclerView.Adapter blockedListAdapter = new BlockedListAdapter(this, blockedNumbers);
        blockedListRV.setAdapter(blockedListAdapter);
        analytics = FirebaseAnalytics.getInstance(this);

        //fetch data from my database
        Cursor spamCursor = database.getBlockedNumbers();
        AppUtils.logError("cursor size = ", spamCursor.getCount() + "");
        // Visibility depends only on the row count: zero rows hide the list and show the image.
        if (spamCursor.getCount() == 0) {
            blockedListRV.setVisibility(View.GONE);
            noDataIV.setVisibility(View.VISIBLE);
        } else {
            noDataIV.setVisibility(View.GONE);
            blockedListRV.setVisibility(View.VISIBLE);
        }


        if (spamCursor != null) {
            if (spamCursor.moveToFirst()) {
                do {
                    SpamNumber spamNumber = new SpamNumber();
                    // Columns are looked up by name. starts_with is read as text and parsed with
                    // Boolean.parseBoolean, so only "true" in any letter case gives true, and a
                    // stored "1" gives false.
                    spamNumber.setNumber(spamCursor.getLong(spamCursor.getColumnIndex("number")));
                    spamNumber.setCreationTime(spamCursor.getLong(spamCursor.getColumnIndex("creation_time")));
                    spamNumber.setStartsWith(Boolean.parseBoolean(spamCursor.getString(spamCursor.getColumnIndex("starts_with"))));
                    blockedNumbers.add(spamNumber);
                } while (spamCursor.moveToNext());
            }
            spamCursor.close();
            // The adapter was attached while the list was empty, so it is told the data changed
            // once the rows are added.
            blockedListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.blockListLL:
                startActivity(new Intent(this, SpamNumbersListActivity.class));
                break;
            case R.id.fab:
                showAddNumberDialog();
                break;
        }
    }


    private void showAddNumberDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.add_spam_number_layout, null);

        final EditText numberET = view.findViewById(R.id.numberET);
        Button ok = view.findViewById(R.id.okBTN);
        Button cancel = view.findViewById(R.id.cancelBTN);
        // The dialog is created first so both button listeners can dismiss it; the inflated view
        // is attached just before show.
        AlertDialog finalDialog = dialog.create();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks length only. Empty input asks for a valid number, 1 to 9 characters ask
                // for the last 10 digits, and 10 or more are accepted with no upper limit. For
                // example "98765" gets the second message and "9876543210" is stored.
                if (numberET.getText().length() < 1) {
                    AppUtils.showToastMessage(CallBlockingActivity.this, "Please enter a valid number");
                } else if (numberET.getText().length() > 0 && numberET.getText().length() < 10) {
                    AppUtils.showToastMessage(CallBlockingActivity.this, "Please enter last 10 digits of number");
                } else {
                    // The analytics event is logged for every accepted entry, including one
                    // already in the database.
                    Bundle bundle = new Bundle();
                    bundle.putString("spamNumber", "added");
                    analytics.logEvent("callBlocking", bundle);
                    SpamDatabase database = new SpamDatabase(CallBlockingActivity.this);
                    // A number already marked as spam is not inserted twice; new ones are stored
                    // with the current time and starts_with false, and the success message shows
                    // either way.
                    if (!database.isSpam(numberET.getText().toString())) {
                        database.insertSpam(System.currentTimeMillis(), numberET.getText().toString(), false);
                    }
                    finalDialog.dismiss();
                    AppUtils.showToastMessage(CallBlockingActivity.this, "Number added successfully !");
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalDialog.dismiss();
            }
        });
        finalDialog.setView(view);
        finalDialog.show();
    }
}
