/*
 * Wraps a SQLite database holding two tables of the same shape, spam_numbers and blocked_numbers.
 * Each row has a number as text, a creation time and a starts_with flag. The constructor opens a
 * writable connection, which insert, lookup and delete use. The two list methods reassign that
 * field from getReadableDatabase and return an open cursor already on its first row, which the
 * caller must close.
 */
package app.util2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SpamDatabase {

    /**
     * Column order fixes cursor indexes 0 to 3 for callers of getBlockedNumbers.
     */
    private String[] blockedColumns = {"id","number","starts_with","creation_time"};
    private DatabaseHelper helper;
    private SQLiteDatabase database;
    private String[] spamColumns = new String[]{"id", "number", "starts_with", "creation_time"};

    public class DatabaseHelper  extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            // Schema version 1. onCreate runs only when the database file does not exist yet.
            super(context, "AppBox", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // number is TEXT, so lookups compare strings: a number stored with different spacing
            // or prefix will not match isSpam.
            String spamQuery = "create table spam_numbers(id INTEGER primary key autoincrement,number TEXT(1000),creation_time INTEGER,starts_with BOOLEAN default false)";
            Log.d("Create ",spamQuery);
            db.execSQL(spamQuery);

            String blockedTableQuery = "create table blocked_numbers(id INTEGER primary key autoincrement,number TEXT(1000),creation_time INTEGER,starts_with BOOLEAN default false)";
            db.execSQL(blockedTableQuery);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops both tables and their rows before the tables are created
            // again.
            db.execSQL("DROP TABLE IF EXISTS spam_numbers");
            db.execSQL("DROP TABLE IF EXISTS blocked_numbers");
            onCreate(db);
        }
    }

    public SpamDatabase(Context context) {
        this.helper = new DatabaseHelper(context);
        this.database = this.helper.getWritableDatabase();
    }

    /**
     * Returns the new row id, or -1 if the insert fails. With no unique constraint, the same
     * number can be inserted into several rows. The boolean is stored as 1 or 0.
     */
    public long insertSpam(long creationTime, String number, boolean startsWith) {
        ContentValues values = new ContentValues();
        values.put("creation_time", creationTime);
        values.put("number", number);
        values.put("starts_with", startsWith);
        return this.database.insert("spam_numbers", "id", values);
    }

    /**
     * Exact string match. After two inserts of the same number, the count is 2 and the result is
     * still true.
     */
    public boolean isSpam(String number) {
        String query = "Select * from spam_numbers where number = ?";
        Cursor c = this.database.rawQuery(query,new String[]{number});
        int cnt  = c.getCount();
        c.close();
        return cnt > 0;
    }

    /**
     * Removes every row with that exact number and returns true even when none matched.
     */
    public boolean deleteSpam(String number) {
        this.database.delete("spam_numbers", "number=?", new String[]{number});
        return true;
    }

    public Cursor getBlockedNumbers() {
        this.database = this.helper.getReadableDatabase();
        // Sorted as text in descending order, so "9" comes before "10".
        Cursor query = this.database.query("blocked_numbers", this.blockedColumns, null, null, null, null, "number DESC");
        if (query != null) {
            query.moveToFirst();
        }
        return query;
    }

    public Cursor getSpamNumbers() {
        this.database = this.helper.getReadableDatabase();
        Cursor query = this.database.query("spam_numbers", this.spamColumns, null, null, null, null, "number DESC");
        if (query != null) {
            query.moveToFirst();
        }
        return query;
    }
}
