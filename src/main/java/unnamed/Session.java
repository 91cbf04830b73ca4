package unnamed;

/**
 * Holds the session id from the server response.
 */
public class Session
{
    @ale(a = "session_id")
    private String sessionId;

    public String getSessionId()
    {
        return sessionId;
    }
}
