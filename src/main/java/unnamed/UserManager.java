/*
 * Process-wide singleton that mirrors the device's accounts of one fixed type as User objects,
 * publishes them through a BehaviorSubject and tracks the current user. The list is loaded once at
 * construction, then reloaded on a dedicated handler thread whenever AccountManager reports
 * account changes. On each load the current user is restored by matching User hash codes against
 * the id saved in SettingsPreferences. setCurrentUser and logout write that id back.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.mimetec.stalkertv.MainActivity;
import com.mimetec.stalkertv.app.App;
import com.mimetec.stalkertv.users.User;

import java.util.ArrayList;
import rx.subjects.BehaviorSubject;

public class UserManager
{
    private volatile static UserManager instance;

    private BehaviorSubject<ArrayList<User>> users;

    private volatile User currentUser;

    private AccountManager accountManager;

    private Handler handler;

    private UserManager()
    {
        users = BehaviorSubject.create(new ArrayList<>());
        accountManager = AccountManager.get(App.getInstance());

        // Account-change callbacks run on this background looper while the getters are called from
        // other threads. The volatile fields and the subject carry state between them.
        HandlerThread thread = new HandlerThread("usersThread");
        thread.start();
        handler = new Handler(thread.getLooper());

        // Loads synchronously before registering the listener, so subscribers to getUsers see the
        // accounts rather than only the initial empty list.
        loadAccounts(null);

        try
        {
            // Passing false stops the listener firing at registration, which would repeat the load
            // just done. A SecurityException leaves the manager without live updates.
            accountManager.addOnAccountsUpdatedListener(
                    this::loadAccounts,
                    handler,
                    false);
        }
        catch (SecurityException ignored)
        {

        }
    }

    public static UserManager getInstance()
    {
        if (instance == null)
        {
            synchronized (UserManager.class)
            {
                // Double-checked locking; the volatile instance field keeps other threads from
                // seeing a partly constructed manager.
                if (instance == null) instance = new UserManager();
            }
        }

        return instance;
    }

    public BehaviorSubject<ArrayList<User>> getUsers()
    {
        return users;
    }

    public User findUserByHash(int hash)
    {
        ArrayList<User> users = this.users.getValue();

        if (users == null || users.size() == 0) return null;

        for (User user : users)
        {
            // Linear scan in list order; if two users share a hash, the first one wins.
            if (user.hashCode() == hash) return user;
        }

        return null;
    }

    public User getCurrentUser()
    {
        return currentUser;
    }

    public void setCurrentUser(User currentUser)
    {
        this.currentUser = currentUser;

        SettingsPreferences.saveCurrentUser(currentUser);
    }

    public boolean containsUser(User user)
    {
        ArrayList<User> users = this.users.getValue();
        if (users == null || users.size() == 0) return false;
        return users.contains(user);
    }

    private void loadAccounts(Account[] accounts)
    {
        ArrayList<User> users = new ArrayList<>();

        if (accounts == null)
        {
            try
            {
                // A SecurityException leaves accounts null, and an empty list is then published.
                accounts = accountManager.getAccountsByType("br.com.sattvacabo.sattv");
            }
            catch (SecurityException ignored)
            {

            }
        }

        if (accounts != null)
        {
            int currentUserId = SettingsPreferences.getCurrentUserId();
            for (Account account : accounts)
            {
                // Listener callbacks deliver accounts of every type, so only this type is kept.
                if ("br.com.sattvacabo.sattv".equals(account.type))
                {
                    User user = new User(account);
                    users.add(user);

                    // Fills currentUser only while none is set, so a reload never replaces a
                    // chosen user, even one whose account has disappeared.
                    if (this.currentUser == null && user.hashCode() == currentUserId) this.currentUser = user;
                }
            }
        }

        this.users.onNext(users);
    }

    public void logout(boolean showNotification) {
        Context context = App.getInstance();
        // With no current user nothing happens: no logout call, no preference change and no
        // activity restart.
        if (currentUser != null) {
            currentUser.logout();
            setCurrentUser(null);

            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("notifyLogout", showNotification);
            intent.putExtra("isNeedSkipGuideFragment", true);
            // NEW_TASK is needed to start an activity from the application context, and CLEAR_TASK
            // drops the existing back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
