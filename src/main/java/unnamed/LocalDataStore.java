/*
 * A process-wide store over the DatabaseHelper database: reminders per user in the notifications
 * table, and per-user channel JSON plus last watched channel in the cache table. Notification
 * reads go through loadNotifications, which queries and republishes on a shared subject, so every
 * insert or delete pushes fresh data to subscribers. Channel lists are written and read with Gson
 * using the channel serializer pair, and last-channel writes are queued on a single background
 * thread. Cache rows are keyed by user.hashCode().
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mimetec.stalkertv.server.models.ChannelDeserializer;
import com.mimetec.stalkertv.server.models.ChannelSerializer;
import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;
import rx.subjects.BehaviorSubject;

public class LocalDataStore {
    /**
     * Double-checked locking over the volatile instance; only the first caller's context opens the
     * database, later contexts are ignored.
     */
    public static LocalDataStore getInstance(Context context) {
        if (instance == null) {
            synchronized (LocalDataStore.class) {
                if (instance == null) {
                    instance = new LocalDataStore(context);
                }
            }
        }
        return instance;
    }

    public void addNotification(Reminder item) {
        if (database == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("channelID", item.getChannelId());
        values.put("title", item.getTitle());
        values.put("message", item.getDescription());
        values.put("time", item.getTime().getMillis());
        values.put("userID", item.getUserHash());
        database.insert("notifications", null, values);
        // Reloads so subscribers of the notifications subject see the new row.
        loadNotifications(item.getUserHash());
    }

    /**
     * Publishes and leaves null, not an empty list, when the user has no rows or there is no
     * database; callers must check for null.
     */
    public BehaviorSubject<ArrayList<Reminder>> loadNotifications(int userHash) {
        ArrayList<Reminder> notifications = null;

        if (database != null) {
            Cursor cursor = database.rawQuery("SELECT * FROM notifications WHERE userID=" + userHash, null);
            if (cursor.moveToFirst()) {
                notifications = new ArrayList<>();
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    Reminder item = new Reminder();
                    // Indexes follow the column order _id, id, channelID, title, message, time,
                    // userID; the upgrade ALTER also appends userID last, so they hold for both
                    // schemas.
                    item.setId(cursor.getInt(1));
                    item.setChannelId(cursor.getInt(2));
                    item.setTitle(cursor.getString(3));
                    item.setDescription(cursor.getString(4));
                    item.setTime(new DateTime(cursor.getLong(5)));
                    item.setUserHash(cursor.getInt(6));
                    notifications.add(item);
                }
            }
            cursor.close();
        }

        this.notifications.onNext(notifications);
        return this.notifications;
    }

    /**
     * Returns null when no row matches both the user and the id; same column mapping as
     * loadNotifications.
     */
    public Reminder getNotification(int userHash, int notificationID) {
        if (database == null) {
            return null;
        }

        Reminder notification = null;
        Cursor cursor = database.rawQuery(
                "SELECT * FROM notifications WHERE id = " + notificationID + " AND userID=" + userHash, null);
        if (cursor.moveToFirst()) {
            notification = new Reminder();
            notification.setId(cursor.getInt(1));
            notification.setChannelId(cursor.getInt(2));
            notification.setTitle(cursor.getString(3));
            notification.setDescription(cursor.getString(4));
            notification.setTime(new DateTime(cursor.getLong(5)));
            notification.setUserHash(cursor.getInt(6));
        }
        cursor.close();
        return notification;
    }

    public void deleteNotification(int userHash, int notificationID) {
        // -1 marks rows without a user, which migration removes, so such requests are ignored.
        if (userHash == -1) {
            return;
        } else if (database != null) {
            database.delete("notifications", "id=" + notificationID + " AND userID=" + userHash, null);
            loadNotifications(userHash);
        }
    }

    /**
     * Removes reminders due at or before now, so one whose time equals now is removed too. Each
     * delete republishes, and the final load publishes the remaining list.
     */
    public void deleteExpiredNotifications(int userHash) {
        ArrayList<Reminder> notifications = loadNotifications(userHash).getValue();
        if (AppHelper.isNullOrEmpty(notifications)) return;

        ArrayList<Integer> expired = new ArrayList<>();
        DateTime now = new DateTime();

        for (Reminder item : notifications) {
            if (item.getTime().isBefore(now) || item.getTime().isEqual(now)) {
                expired.add(item.getId());
            }
        }

        for (int id : expired) {
            deleteNotification(userHash, id);
        }
        loadNotifications(userHash);
    }

    /**
     * Blanks an existing row's channels before serializing, so a null or empty list, or a failed
     * serialization, leaves "" instead of the old list; without a row and without channels nothing
     * is inserted.
     */
    public void saveChannels(User user, ArrayList<TvChannel> channels) {
        if (user == null) {
            return;
        }

        if (database != null) {
            // cache has no unique constraint on userID, so this check decides between update and
            // insert to avoid a second row.
            Cursor cursor = database.rawQuery("SELECT * FROM cache WHERE userID=" + user.hashCode(), null);
            boolean exists = cursor.getCount() > 0;
            cursor.close();

            if (exists) {
                ContentValues values = new ContentValues();
                values.put("channels", "");

                database.update("cache", values, "userID=" + user.hashCode(), null);
            }

            if (channels != null && 0 != channels.size()) {
                try {
                    ChannelSerializer channelSerializer = new ChannelSerializer();
                    String json = new GsonBuilder()
                            .registerTypeAdapter(TvChannel.class, channelSerializer)
                            .create()
                            .toJson(channels, ArrayList.class);
                    if (!exists) {
                        ContentValues values = new ContentValues();
                        values.put("userID", user.hashCode());
                        values.put("channels", json);
                        database.insert("cache", null, values);
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("channels", json);
                        database.update("cache", values, "userID=" + user.hashCode(), null);
                    }
                } catch (Throwable error) {
                }
            }
        }
    }

    public void clearCache(int selectedUserHash) {
        if (database == null) {
            return;
        }
        database.delete("cache", "userID=" + selectedUserHash, null);
    }

    /**
     * Returns null when the user, database or row is missing or parsing fails; column 2 holds the
     * channels JSON.
     */
    public ArrayList<TvChannel> loadChannels(User user) {
        ArrayList<TvChannel> collection = null;

        if (user != null && database != null) {
            Cursor cursor = database.rawQuery("SELECT * FROM cache WHERE userID = " + user.hashCode(), null);
            if (cursor.moveToFirst()) {
                try {
                    TypeToken token = new TypeToken<ArrayList<TvChannel>>() {
                    };
                    ChannelDeserializer deserializer = new ChannelDeserializer();
                    collection = new GsonBuilder()
                            .registerTypeAdapter(TvChannel.class, deserializer)
                            .create()
                            .fromJson(cursor.getString(2), token.getType());
                } catch (Throwable error) {
                }
            }
            cursor.close();
        }
        return collection;
    }

    /**
     * -1 when no user, database or row exists; rows inserted by saveChannels also start at the
     * column default -1.
     */
    public int loadLastChannel(User user) {
        int id = -1;

        if (user != null && database != null) {
            Cursor cursor = database.rawQuery("SELECT last_channel FROM cache WHERE userID = " + user.hashCode(), null);
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
            cursor.close();
        }

        return id;
    }

    /**
     * Queued on one background thread, so writes apply in call order and the caller does not
     * block.
     */
    public void saveLastChannel(User user, int id) {
        executor.submit(() -> writeLastChannel(user, id));
    }

    private void writeLastChannel(User user, int channelID) {
        if (user == null) {
            return;
        }

        if (database != null) {
            Cursor cursor = database.rawQuery("SELECT * FROM cache WHERE userID=" + user.hashCode(), null);
            boolean found = cursor.getCount() > 0;
            cursor.close();

            // Updates only last_channel on an existing row; otherwise inserts one with empty
            // channels to satisfy its NOT NULL constraint.
            if (found) {
                ContentValues values = new ContentValues();
                values.put("last_channel", channelID);
                database.update("cache", values, "userID=" + user.hashCode(), null);
            } else {
                ContentValues values = new ContentValues();
                values.put("userID", user.hashCode());
                values.put("channels", "");
                values.put("last_channel", channelID);

                database.insert("cache", null, values);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (database != null) {
            database.close();
        }
        instance = null;
        super.finalize();
    }

    private LocalDataStore(Context context) {
        SQLiteOpenHelper helper = new DatabaseHelper(context);
        database = helper.getWritableDatabase();
    }

    /**
     * Shared by all users; holds whichever user's reminders were loaded last.
     */
    private BehaviorSubject<ArrayList<Reminder>> notifications = BehaviorSubject.create();
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private SQLiteDatabase database;

    private volatile static LocalDataStore instance;
}
