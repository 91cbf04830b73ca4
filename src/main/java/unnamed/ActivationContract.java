/*
 * Operations ActivationPresenter implements for the activation screen: server, credentials and MAC
 * address input, key activation, credential saving and cleanup.
 */
package unnamed;

import android.app.Activity;

public interface ActivationContract {

    void setServerAddress(String serverAddress);

    void setCredentials(String login, String password);

    void setMacAddress(String macAddress);

    void activate(Activity activity);

    void dispose();

    void showActivationKey();

    void saveCredentials(Credentials credentials);
}
