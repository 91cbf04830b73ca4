/*
 * Gson-mapped TV channel listed as an Item, titled by its name and numbered by its channel number.
 * Equality and hashing use only the id, so changing the favorite flag never moves a channel within
 * a set or map.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class Channel implements Item {

    @SerializedName("id") private int channelId;
    @SerializedName("name") private String name;
    @SerializedName("number") private int number;
    @SerializedName("url") private String url;
    @SerializedName("favorite") private boolean favorite;

    public int getChannelId() {
        return channelId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getDisplayTitle() {
        return name;
    }

    @Override
    public int getNumber() {
        return number;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Same id means equal even when other fields differ; a non-Channel falls to Object identity,
     * which is false here.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj instanceof Channel) {
            Channel otherChannel = (Channel) obj;
            return channelId == otherChannel.getChannelId();
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return channelId;
    }
}
