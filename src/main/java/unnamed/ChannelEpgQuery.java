/*
 * Builds the relative EPG path for one or more channels on behalf of a user. It uses either a
 * next-programme mode or an optional from/to time range.
 */
package unnamed;

import com.mimetec.stalkertv.users.User;

public class ChannelEpgQuery
{
    private int[] channelIds;
    private boolean nextOnly;
    private int fromTime;
    private int toTime;

    private User user;


    public ChannelEpgQuery(User user)
    {
        this.user = user;
    }

    public void setChannelIds(int[] ids)
    {
        this.channelIds = ids;
    }

    public void setChannelId(int id)
    {
        this.channelIds = new int[1];
        channelIds[0] = id;
    }

    public void setNext(boolean next)
    {
        nextOnly = next;
    }

    public void setFromTime(int time)
    {
        fromTime = time;
    }

    public void setToTime(int time)
    {
        toTime = time;
    }

    /**
     * Needs setChannelIds or setChannelId to have been called first.
     */
    public boolean hasMultipleChannels()
    {
        return channelIds.length > 1;
    }

    /**
     * For ids {3,7}, nextOnly false, from 100 and to 200, the result is
     * "/tv-channels/3,7/epg?from=100&to=200". nextOnly ignores the range, and the range is
     * appended only when both times are nonzero.
     */
    public String toUrl()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("/tv-channels/");
        for (int i = 0; i < channelIds.length; i++)
        {
            sb.append(channelIds[i]);
            if (i != channelIds.length - 1)
            {
                sb.append(",");
            }
        }

        if (nextOnly)
        {
            sb.append("/epg?next=1");
        }
        else
        {
            sb.append("/epg");
            if (fromTime != 0 && toTime != 0)
            {
                sb.append("?from=").append(fromTime).append("&to=").append(toTime);
            }
        }

        return sb.toString();
    }

    public User getUser()
    {
        return user;
    }
}
