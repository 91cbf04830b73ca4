package unnamed;

import android.app.Activity;

import com.mimetec.stalkertv.users.User;

public interface AccountFormPresenter extends Presenter<AddUserView> {
  void openPicker(Activity activity, AccountFormPresenter.TextCallback callback);
  void onStateChanged(Credentials state);

  void submitAccount(User user, String login, String password, String phoneNumber, String portalUrl, String portalName, String repeat, boolean mitv, int mode);

  void submitAccountExtended(User user, String login, String password, String phoneNumber, String portalUrl, String portalName, String repeat, boolean mitv, int mode,
      boolean allowEvents);

  interface TextCallback {
    void onTextPicked(String text);
  }
}
