/*
 * Plain data holder for a programme reminder: each setter stores its value as given and each
 * getter returns it, with no checks. Only userHash has a non-zero default, -1, so a reminder whose
 * setUserHash is never called reads as one with no user.
 */
package unnamed;

import org.joda.time.DateTime;

/**
 * A programme reminder as stored for a user; userHash starts at -1, the value of rows with no user.
 */
public class Reminder {
    private int id;
    private int channelId;
    /**
     * Joda-Time DateTime of the reminder; it stays null until setTime is called.
     */
    private DateTime time;
    private String title;
    private String description;
    private int userHash = -1;

    public int getId() {
        return id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int value) {
        this.channelId = value;
    }

    public DateTime getTime() {
        return time;
    }

    public void setTime(DateTime value) {
        this.time = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public int getUserHash() {
        return userHash;
    }

    public void setUserHash(int value) {
        this.userHash = value;
    }
}
