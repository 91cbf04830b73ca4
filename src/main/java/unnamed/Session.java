/*
 * Gson model carrying the session id string read from the "session_id" field.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class Session
{
    @SerializedName("session_id")
    private String sessionId;

    public String getSessionId()
    {
        return sessionId;
    }
}
