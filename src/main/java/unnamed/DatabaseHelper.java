/*
 * Creates and migrates the SQLite file "db" with two tables: notifications, holding reminders per
 * user, and cache, holding a user's serialized channels and last channel. Every upgrade path ends
 * at schema version 4.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 4;

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table notifications (_id integer primary key autoincrement," +
                "id integer not null," +
                "channelID integer not null," +
                "title text not null," +
                "message text not null," +
                "time integer not null," +
                "userID integer not null" +
                ")");
        createCacheTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each case adds only what its version lacks and breaks without fall-through: from 1 the
        // cache table plus notification userID, from 2 last_channel plus userID, from 3 userID
        // alone.
        switch (oldVersion) {
            case 1:
                // The cache table is created with last_channel already in it.
                createCacheTable(db);
                addUserIdColumn(db);
                break;
            case 2:
                addLastChannelColumn(db);
                addUserIdColumn(db);
                break;
            case 3:
                addUserIdColumn(db);
                break;
        }
    }

    private void createCacheTable(SQLiteDatabase db) {
        db.execSQL("create table cache (_id integer primary key autoincrement," +
                "userID integer not null," +
                "channels text not null," +
                "last_channel integer default -1" +
                ")");
    }

    private void addLastChannelColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE cache ADD COLUMN last_channel INTEGER default -1");
    }

    private void addUserIdColumn(SQLiteDatabase db) {
        // Existing rows get -1 from the default and are then deleted, as they belong to no user.
        db.execSQL("ALTER TABLE notifications ADD COLUMN userID INTEGER not null default -1");
        db.delete("notifications", "userID=-1", null);
    }

    public DatabaseHelper(Context context) {
        super(context, "db", null, DATABASE_VERSION);
    }

}
