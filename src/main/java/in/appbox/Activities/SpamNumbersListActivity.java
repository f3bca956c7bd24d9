/*
 * Loads the spam table once, in onCreate. The SpamDatabase cursor is walked row by row into
 * spamNumbers and then closed. The list is handed, with the same database instance, to a
 * RemovableBlockedListAdapter shown in a vertical RecyclerView. Nothing in this activity reloads
 * the list afterwards.
 */
package in.appbox.Activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.RemovableBlockedListAdapter;
import app.model.SpamNumber;
import app.util2.SpamDatabase;

import in.appbox.R;

import java.util.ArrayList;

/**
 * Lists the numbers in spam_numbers; each row's delete icon removes its number after a question.
 */
public class SpamNumbersListActivity extends AppCompatActivity {

    private ArrayList<SpamNumber> spamNumbers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spam_numbers_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Block List");

        RecyclerView spamListRV = findViewById(R.id.spamListRV);
        spamListRV.setLayoutManager(new LinearLayoutManager(this));

        SpamDatabase database = new SpamDatabase(this);
        Cursor spamCursor = database.getSpamNumbers();
        // moveToFirst returns false on an empty cursor, so an empty table gives an empty list and
        // no column is read.
        for (boolean more = spamCursor.moveToFirst(); more; more = spamCursor.moveToNext()) {
            SpamNumber spamNumber = new SpamNumber();
            // Both columns are looked up by name on every row and read as longs.
            spamNumber.setNumber(spamCursor.getLong(spamCursor.getColumnIndex("number")));
            spamNumber.setCreationTime(spamCursor.getLong(spamCursor.getColumnIndex("creation_time")));
            spamNumbers.add(spamNumber);
        }
        // The cursor is closed before the adapter is built; the adapter is given the filled list,
        // not the cursor.
        spamCursor.close();
        spamListRV.setAdapter(new RemovableBlockedListAdapter(this, spamNumbers, database));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
