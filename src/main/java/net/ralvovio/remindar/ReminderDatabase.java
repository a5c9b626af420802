/*
 * Keeps the reminders in one SQLite table, where every column except the autoincrement id holds
 * text. The helper creates the table on first open. On a version change it drops and recreates the
 * table, so all stored reminders are lost then. addReminder writes one row and returns its id, and
 * clearDatabase empties the table. Each write opens the writable database and closes it again
 * before it returns.
 */
package net.ralvovio.remindar;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite store of the reminders. Row ids are the alarms' request codes.
 */
public class ReminderDatabase extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "ReminderDatabase";
    private static final String TABLE_REMINDERS = "ReminderTable";

    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_DATE = "date";
    private static final String KEY_TIME = "time";
    private static final String KEY_REPEAT = "repeat";
    private static final String KEY_REPEAT_NO = "repeat_no";
    private static final String KEY_REPEAT_TYPE = "repeat_type";
    private static final String KEY_ACTIVE = "active";

    public ReminderDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT stops SQLite from reusing ids of deleted rows, so a new reminder never
        // takes an older reminder's id.
        db.execSQL("CREATE TABLE " + TABLE_REMINDERS + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_TITLE + " TEXT,"
                + KEY_DATE + " TEXT,"
                + KEY_TIME + " TEXT,"
                + KEY_REPEAT + " TEXT,"
                + KEY_REPEAT_NO + " TEXT,"
                + KEY_REPEAT_TYPE + " TEXT,"
                + KEY_ACTIVE + " TEXT" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade keeps no data: the table is dropped and built again by onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REMINDERS);
        onCreate(db);
    }

    /**
     * Returns the new row id, or -1 if the insert failed.
     */
    public long addReminder(Reminder reminder) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, reminder.getTitle());
        values.put(KEY_DATE, reminder.getDate());
        values.put(KEY_TIME, reminder.getTime());
        values.put(KEY_REPEAT, reminder.getRepeat());
        values.put(KEY_REPEAT_NO, reminder.getRepeatNo());
        values.put(KEY_REPEAT_TYPE, reminder.getRepeatType());
        values.put(KEY_ACTIVE, reminder.getActive());
        // The id column is not put, so SQLite assigns it; insert reports a failed write as -1
        // rather than throwing.
        long id = db.insert(TABLE_REMINDERS, null, values);
        db.close();
        return id;
    }

    /**
     * Deletes every reminder.
     */
    public void clearDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause deletes every row, but AUTOINCREMENT keeps its counter, so later ids
        // keep climbing after a clear.
        db.delete(TABLE_REMINDERS, null, null);
        db.close();
    }
}
