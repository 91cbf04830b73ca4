package unnamed;

/**
 * An owned in-app item as the billing side reports it: the account (package) name it was bought
 * for and its purchase token.
 */
public class ActivityResult {

    private final String accountName;
    private final String token;

    /**
     * Both values are stored as given; neither is checked for null.
     */
    public ActivityResult(String accountName, String token) {
        this.accountName = accountName;
        this.token = token;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getToken() {
        return token;
    }
}
