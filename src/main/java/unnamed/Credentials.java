package unnamed;

import android.content.Intent;

/**
 * One onActivityResult call, handed on to ActivityResultManager.configure: getAccount is the
 * request code, getPassword the result code and getServer the returned data, which may be null.
 */
public class Credentials {

    private final int requestCode;
    private final int resultCode;
    private final Intent data;

    public Credentials(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    /**
     * Returns the request code given to onActivityResult.
     */
    public int getAccount() {
        return requestCode;
    }

    /**
     * Returns the result code given to onActivityResult.
     */
    public int getPassword() {
        return resultCode;
    }

    /**
     * Returns the result Intent, which is null when the finished activity sent none.
     */
    public Intent getServer() {
        return data;
    }
}
