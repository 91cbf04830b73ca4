/*
 * Declares the account form's presenter contract: it attaches to an AddUserView, takes Credentials
 * state, submits account data and opens a picker whose chosen text comes back through
 * TextCallback.
 */
package unnamed;

import android.app.Activity;

import com.mimetec.stalkertv.users.User;

public interface AccountFormPresenter extends Presenter<AddUserView> {
  void openPicker(Activity activity, AccountFormPresenter.TextCallback callback);
  void onStateChanged(Credentials state);

  void submitAccount(User user, String login, String password, String activationCode, String tvServer, String portalServer, String picturesServer, boolean isCustomServers, int actionType);

  /**
   * Takes the same arguments as submitAccount plus an isValidateUrls flag.
   */
  void submitAccountExtended(User user, String login, String password, String activationCode, String tvServer, String portalServer, String picturesServer, boolean isCustomServers, int actionType,
      boolean isValidateUrls);

  interface TextCallback {
    void onTextPicked(String text);
  }
}
