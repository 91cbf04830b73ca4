/*
 * Holds one portal user's credentials, server addresses and session tokens. When an Android
 * AccountManager account is attached, every setter also stores its value encrypted in that
 * account, and every getter reads the stored value back lazily on first use. Login runs on a
 * single-thread executor: it checks the portal version, requests and stores a password token, then
 * fetches modules and checks that the portal is available, and can make this user current and
 * start background work. Settings, theme and module list are cached for the session and cleared by
 * logout, which also cancels the notifications keyed by hashCode.
 */
package com.mimetec.stalkertv.users;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mimetec.stalkertv.app.App;
import com.mimetec.stalkertv.services.RadioService;
import com.mimetec.stalkertv.services.RecentService;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.VideoListModel;
import unnamed.NotificationScheduler;
import unnamed.LockTimer;
import unnamed.BookmarkListModel;
import unnamed.FavoritesStore;
import unnamed.PreferenceStore;
import unnamed.ApiClient;
import unnamed.ApiResponse;
import unnamed.AuthToken;
import unnamed.EmptyResponse;
import unnamed.ThemeSettings;
import unnamed.ThemeItem;
import unnamed.ThemeConfig;
import unnamed.ThemeDto;
import unnamed.CounterDto;
import unnamed.ValueDto;
import unnamed.UserManager;
import unnamed.SettingsPreferences;
import unnamed.AppHelper;
import rx.Observable;
import rx.Scheduler;
import rx.Single;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class User {

    /**
     * Every AccountManager call, service start and cache lookup in this class goes through this
     * one context.
     */
    private final Context context = App.getInstance();
    /**
     * Module names for the current session. authorize and loadModules append to it;
     * clearSessionData empties it, and so does loadModules when it sees a logged-out user.
     */
    private final ArrayList<String> modules = new ArrayList<>();
    /**
     * A single thread backs the scheduler below, so async loads, logins and the logout cleanup all
     * run one at a time, in the order they were submitted.
     */
    private final ExecutorService executor;
    private final PreferenceStore preferenceStore;
    private final ApiClient apiClient;
    /**
     * When null, the user lives only in memory: setters change their fields but persist nothing,
     * and getters return only what the fields hold. addAccount attaches an account and
     * removeAccount detaches it.
     */
    private Account account;
    private AccountManager accountManager;
    private Scheduler scheduler;

    /**
     * Cached flag. isCustomServers rereads the stored value only while this is false, so once true
     * it stays true for this object.
     */
    private boolean customServers = false;
    private String login;
    private String password;
    private String server;
    private String authServer;
    private String apiServer;
    private String imagesServer;
    private String versionJs;
    private String activationCode;
    /**
     * The value -1 means there is no user; isLoggedIn needs an id of 0 or more.
     */
    private int userId = -1;
    private String accessToken;
    private String refreshToken;
    private String typeToken;
    private String macAlgorithm;
    private String macKey;

    private EmptyResponse sessionInfo;
    private ThemeConfig theme;
    private ThemeSettings settings;
    private FavoritesStore mFavoritesStore;
    private VideoListModel mVideoListModel;
    private BookmarkListModel mChannelStore;
    private LockTimer mLockTimer;

    /**
     * The executor and scheduler are built before the login check. A user that already holds a
     * token and an id reschedules its notifications on the executor, off the calling thread,
     * because isLoggedIn and hashCode may read from AccountManager.
     */
    public User(Account account) {
        executor = Executors.newSingleThreadExecutor();
        preferenceStore = PreferenceStore.getInstance(App.getInstance());
        apiClient = ApiClient.getInstance(App.getInstance());

        this.account = account;
        this.accountManager = AccountManager.get(context);
        scheduler = Schedulers.from(executor);

        if (isLoggedIn()) {
            executor.submit(this::rescheduleNotifications);
        }
    }

    private void rescheduleNotifications() {
        // The key is hashCode, which is derived from credentials and server addresses, so changing
        // any of them changes the key.
        NotificationScheduler.rescheduleNotifications(context, hashCode());
    }

    private String buildAuthUrl() {
        try {
            URL mUrl = new URL(getServer());
            String mProtocol = mUrl.getProtocol();
            String mHost = mUrl.getHost();
            int mPort = mUrl.getPort();
            String mPath = mUrl.getPath();
            if (TextUtils.isEmpty(mPath) || mPath.length() == 1) {
                mPath = "/stalker_portal";
            } else {
                mPath = mPath.endsWith("/") ? mPath.substring(0, mPath.length() - 1) : mPath;
            }

            return String.format("%s://%s%s%s/auth", mProtocol, mHost, mPort >= 0 ? ":" + mPort : "", mPath);
        } catch (MalformedURLException e) {
            return null;
        }

    }

    private String buildApiUrl() {
        try {
            URL mUrl = new URL(getServer());
            String mProtocol = mUrl.getProtocol();
            String mHost = mUrl.getHost();
            int mPort = mUrl.getPort();
            String mPath = mUrl.getPath();
            if (TextUtils.isEmpty(mPath) || mPath.length() == 1) {
                mPath = "/stalker_portal";
            } else {
                mPath = mPath.endsWith("/") ? mPath.substring(0, mPath.length() - 1) : mPath;
            }

            return String.format("%s://%s%s%s/api/v3", mProtocol, mHost, mPort >= 0 ? ":" + mPort : "", mPath);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    private String buildBaseUrl() {
        try {
            URL mUrl = new URL(getServer());
            String mProtocol = mUrl.getProtocol();
            String mHost = mUrl.getHost();
            int mPort = mUrl.getPort();
            return String.format("%s://%s%s", mProtocol, mHost, mPort >= 0 ? ":" + mPort : "");
        } catch (MalformedURLException e) {
            return null;
        }
    }

    private Observable<ThemeSettings> loadSettingsAsync() {
        // The callable runs on the single executor thread, after any work already queued there.
        return Observable.fromCallable((Callable<ThemeSettings>) this::loadSettings).subscribeOn(scheduler);
    }

    /**
     * The settings are fetched once and cached until clearSessionData resets them; a logged-out user
     * gets null rather than a request.
     */
    private ThemeSettings loadSettings() throws Exception {
        if (!isLoggedIn()) {
            return null;
        }
        if (settings != null) {
            return settings;
        }

        settings = apiClient.getSettings(this);
        return settings;
    }

    private Observable<String> loadThemeAliasAsync() {
        return loadSettingsAsync().flatMap(new Func1<ThemeSettings, Observable<String>>() {
            @Override
            public Observable<String> call(ThemeSettings themeSettings) {
                return getThemeAlias(themeSettings);
            }

            // Yields "" when there are no settings or the selected key has no item, so later steps
            // always receive a non-null string.
            public Observable<String> getThemeAlias(ThemeSettings settings) {
                String value = "";
                if (settings == null) {
                    return Observable.just(value);
                }
                // The themes map is looked up with the selected theme key, and the result is cast
                // to ThemeItem.
                ThemeItem item =
                        (ThemeItem) settings.getThemes().get(settings.getTheme());
                if (item != null) {
                    value = item.getAlias();
                }

                return Observable.just(value);
            }
        });
    }

    /**
     * Builds a theme with no profile when none was loaded; that theme is then cached and
     * getThemeAsync returns it without fetching a profile.
     */
    public ThemeConfig getTheme() {
        if (theme != null) {
            return theme;
        }

        theme = new ThemeConfig(context, null);
        return theme;
    }

    /**
     * Returns the cached theme without a network call when either getTheme or an earlier
     * createTheme has set it.
     */
    public Single<ThemeConfig> getThemeAsync() {
        if (theme != null) {
            return Single.just(theme);
        }

        // Loads the settings, picks the selected theme's alias, then requests that theme with it;
        // an empty alias is still passed on.
        return loadThemeAliasAsync().toSingle().map(this::createTheme);
    }

    private ThemeConfig createTheme(String alias) {
        // A blocking request, run on the executor because the chain starts from loadSettingsAsync;
        // the result replaces the cached theme.
        ThemeDto profile = apiClient.getTheme(this, alias);
        theme = new ThemeConfig(context, profile);
        return theme;
    }

    /**
     * A missing or undecodable stored value throws inside the try and is swallowed, which leaves
     * the flag false. A stored 1 makes it true.
     */
    public boolean isCustomServers() {
        if (account != null && !customServers) {
            String data = accountManager.getUserData(account, "custom_servers");
            try {
                customServers = Integer.valueOf(AppHelper.decrypt(context, data)) == 1;
            } catch (Throwable ignored) {
            }
        }

        return customServers;
    }

    public void setCustomServers(boolean customServers) {
        // Stored as an encrypted "1" or "0", the same form isCustomServers and addAccount use.
        this.customServers = customServers;

        if (account != null) {
            accountManager.setUserData(account, "custom_servers", AppHelper.encrypt(context, String.valueOf(this.customServers ? 1 : 0)));
        }
    }

    /**
     * Both parts must hold: for example, token "abc" with id 0 counts as logged in, while token
     * "abc" with id -1, or an empty token with id 5, does not.
     */
    public boolean isLoggedIn() {
        return !(TextUtils.isEmpty(getAccessToken()) || getUserId() <= -1);
    }

    public String getLogin() {
        // Reads from storage whenever the field is empty, so an absent login is looked up again on
        // every call. The "mLogin" key is tried before the "login" key.
        if (TextUtils.isEmpty(login) && account != null) {
            String value = accountManager.getUserData(account, "mLogin");
            if (TextUtils.isEmpty(value)) {
                // fall back to the "login" key
                value = accountManager.getUserData(account, "login");
            }
            login = AppHelper.decrypt(context, value);
        }

        return login;
    }

    public void setLogin(String login) {
        this.login = login;

        if (account != null) {
            // Writes only the "mLogin" key; getLogin still checks it first.
            accountManager.setUserData(account, "mLogin", AppHelper.encrypt(context, this.login));
        }
    }

    public String getPassword() {
        // The password lives in the account's password slot rather than in user data. The field is
        // filled only while it is null.
        if (password == null && account != null) {
            String encryptedPassword = accountManager.getPassword(account);
            password = AppHelper.decrypt(context, encryptedPassword);
        }

        return password;
    }

    public void setPassword(String password) {
        this.password = password;

        if (account != null) {
            accountManager.setPassword(account, AppHelper.encrypt(context, this.password));
        }
    }

    public String getServer() {
        // Same lazy lookup as getLogin: the "mServer" key first, then the "server" key.
        if (TextUtils.isEmpty(server) && account != null) {
            String value = accountManager.getUserData(account, "mServer");
            if (TextUtils.isEmpty(value)) {
                // fall back to the "server" key
                value = accountManager.getUserData(account, "server");
            }
            server = AppHelper.decrypt(context, value);
        }

        return server;
    }

    public void setServer(String server) {
        this.server = server != null && server.endsWith("/") ? server.substring(0, server.length() - 1) : server;

        if (account != null) {
            accountManager.setUserData(account, "mServer", AppHelper.encrypt(context, this.server));
        }
    }

    public String getAuthServer() {
        // Without custom servers the address is rebuilt from getServer on every call and
        // overwrites the field. With custom servers it is read from storage only while the field
        // is empty.
        if (!isCustomServers()) {
            authServer = buildAuthUrl();
        } else if (TextUtils.isEmpty(authServer) && account != null) {
            String value = accountManager.getUserData(account, "auth_server");
            authServer = AppHelper.decrypt(context, value);
        }

        return authServer;
    }

    public void setAuthServer(String server) {
        this.authServer = server != null && server.endsWith("/") ? server.substring(0, server.length() - 1) : server;

        if (account != null) {
            accountManager.setUserData(account, "auth_server", AppHelper.encrypt(context, this.authServer));
        }
    }

    public String getApiServer() {
        // Same choice as getAuthServer, but using the "api_server" key or buildApiUrl.
        if (!isCustomServers()) {
            apiServer = buildApiUrl();
        } else if (TextUtils.isEmpty(apiServer) && account != null) {
            String value = accountManager.getUserData(account, "api_server");
            apiServer = AppHelper.decrypt(context, value);
        }
        return apiServer;
    }

    public void setApiServer(String server) {
        this.apiServer = server != null && server.endsWith("/") ? server.substring(0, server.length() - 1) : server;

        if (account != null) {
            accountManager.setUserData(account, "api_server", AppHelper.encrypt(context, this.apiServer));
        }
    }

    public String getImagesServer() {
        // Same choice as getAuthServer, but using the "images_server" key or buildBaseUrl.
        if (!isCustomServers()) {
            imagesServer = buildBaseUrl();
        } else if (TextUtils.isEmpty(imagesServer) && account != null) {
            String value = accountManager.getUserData(account, "images_server");
            imagesServer = AppHelper.decrypt(context, value);
        }

        return imagesServer;
    }

    public void setImagesServer(String server) {
        this.imagesServer = server != null && server.endsWith("/") ? server.substring(0, server.length() - 1) : server;

        if (account != null) {
            accountManager.setUserData(account, "images_server", AppHelper.encrypt(context, this.imagesServer));
        }
    }

    public String getAccessToken() {
        // Locks the same monitor as the synchronized store getters below, so the lazy load and the
        // caching happen under one lock.
        synchronized (this) {
            if (accessToken == null && account != null) {
                String value = accountManager.getUserData(account, "access_token");
                accessToken = AppHelper.decrypt(context, value);
            }
            return accessToken;
        }
    }

    public void setAccessToken(String token) {
        // Passing null clears the field and writes the encrypted null, as clearSessionData does on
        // logout.
        this.accessToken = token;

        if (account != null) {
            accountManager.setUserData(account, "access_token", AppHelper.encrypt(context, this.accessToken));
        }
    }

    public String getRefreshToken() {
        if (refreshToken == null && account != null) {
            String value = accountManager.getUserData(account, "refresh_token");
            refreshToken = AppHelper.decrypt(context, value);
        }

        return refreshToken;
    }

    public void setRefreshToken(String token) {
        this.refreshToken = token;

        if (account != null) {
            accountManager.setUserData(account, "refresh_token", AppHelper.encrypt(context, this.refreshToken));
        }
    }

    public int getUserId() {
        // The value stays -1 when nothing is stored or decoding fails, and then storage is read
        // again on the next call.
        if (userId == -1 && account != null) {
            String value = accountManager.getUserData(account, "user_id");

            if (!TextUtils.isEmpty(value)) {
                try {
                    userId = Integer.valueOf(AppHelper.decrypt(context, value));
                } catch (Throwable ignore) {
                }
            }
        }

        return userId;
    }

    public void setUserId(int id) {
        this.userId = id;

        if (account != null) {
            accountManager.setUserData(account, "user_id", AppHelper.encrypt(context, String.valueOf(this.userId)));
        }
    }

    public String getVersionJs() {
        if (versionJs == null && account != null) {
            String value = accountManager.getUserData(account, "version_js");
            versionJs = AppHelper.decrypt(context, value);
        }

        return versionJs;
    }

    public void setVersionJs(String version) {
        this.versionJs = version;

        if (account != null) {
            accountManager.setUserData(account, "version_js", AppHelper.encrypt(context, this.versionJs));
        }
    }

    /**
     * The token type, MAC algorithm and MAC key have setters only; they are written here, in
     * authorize and in addAccount, and cleared by clearSessionData.
     */
    public void setTypeToken(String typeToken) {
        this.typeToken = typeToken;

        if (account != null) {
            accountManager.setUserData(account, "type_token", AppHelper.encrypt(context, this.typeToken));
        }
    }

    public void setMacAlgorithm(String algorithm) {
        this.macAlgorithm = algorithm;

        if (account != null) {
            accountManager.setUserData(account, "mac_algorithm", AppHelper.encrypt(context, this.macAlgorithm));
        }
    }

    public void setMacKey(String macKey) {
        this.macKey = macKey;

        if (account != null) {
            accountManager.setUserData(account, "mac_key", AppHelper.encrypt(context, this.macKey));
        }
    }

    /**
     * Never returns null; an absent code becomes "".
     */
    public String getActivationCode() {
        if (activationCode == null && account != null) {
            String value = accountManager.getUserData(account, "activation_code");
            activationCode = AppHelper.decrypt(context, value);
        }

        return activationCode == null ? "" : activationCode;
    }

    public void setActivationCode(String code) {
        this.activationCode = code;

        if (account != null) {
            accountManager.setUserData(account, "activation_code", AppHelper.encrypt(context, this.activationCode));
        }
    }

    public Observable<Boolean> hasModuleAsync(String module) {
        // Waits for loadModules on the executor, then emits whether the name is in the list; a
        // logged-out user always gets false.
        return loadModulesAsync().concatMap((Func1<ArrayList<String>, Observable<? extends Boolean>>) modules -> containsItem(module, modules));
    }

    private static Observable containsItem(String item, ArrayList<String> holder) {
        return Observable.just(holder.contains(item));
    }

    private Observable<ArrayList<String>> loadModulesAsync() {
        return Observable.fromCallable((Callable<ArrayList<String>>) this::loadModules).subscribeOn(scheduler);
    }

    /**
     * Fetches from the server only while the list is empty, so a user with no modules asks again
     * on every call. A logged-out user gets the list cleared.
     */
    private ArrayList<String> loadModules() throws Exception {
        // The list is cleared rather than left alone, so module names from an earlier session
        // never answer hasModuleAsync.
        if (!isLoggedIn()) {
            modules.clear();
            return modules;
        }

        if (modules.isEmpty()) {
            ApiResponse apiResponse = apiClient.getModules(this);
            // Names are appended only from a successful response that has data.
            if (!apiResponse.isError() && apiResponse.getData() != null) {
                ArrayList<String> value = (ArrayList<String>) apiResponse.getData();
                this.modules.addAll(value);
            } else {
                AppHelper.handleEmptyList(modules);
            }
        }
        return modules;
    }

    private static Observable getParentPassword(ThemeSettings settings) {
        // Emits null both when the user is logged out and when settings failed to load.
        String value = settings == null ? null : settings.getParentPassword();
        return Observable.just(value);
    }

    public Observable<String> getParentPasswordAsync() {
        return loadSettingsAsync().flatMap((Func1<ThemeSettings, Observable<String>>) settings -> getParentPassword(settings));
    }

    public Observable<Boolean> setParentPasswordAsync(String password) {
        // The server call runs on the executor, queued behind any pending login or load.
        return Observable.fromCallable((Callable<Boolean>) () -> setParentPassword(password)).subscribeOn(scheduler);
    }

    /**
     * On success the new password is also stored on the cached settings; the User's own password is
     * left alone.
     */
    private Boolean setParentPassword(String password) throws Exception {
        boolean verified = apiClient.setParentPassword(this, password);
        if (verified && settings != null) {
            settings.setParentPassword(password);
        }
        return verified;
    }

    /**
     * Normalises a portal version response. A null input is fetched first, and an error is
     * returned unchanged. A string version that compareVersions ranks below the app's version
     * name, or a numeric version below the app's major version, is turned into an error response
     * with code 1005. Otherwise the version is stored through setVersionJs. For example, a
     * CounterDto of 3 stores "3". A response of any other type passes through without storing a
     * version.
     */
    public ApiResponse handleResponse(ApiResponse result) {
        if (result == null) {
            result = apiClient.fetchPortalVersion(this);
        }

        if (result.isError()) {
            return result;
        }

        boolean isStringApiVersion = result instanceof ValueDto;
        if (isStringApiVersion && AppHelper.compareVersions(((ValueDto) result).getValue(), AppHelper.getVersionName()) < 0) {
            return new ApiResponse<>(1005);
        }

        boolean isInterApiVersion = result instanceof CounterDto;
        if (isInterApiVersion && ((CounterDto) result).getCount() < AppHelper.getMajorVersion()) {
            return new ApiResponse<>(1005);
        }

        if (isStringApiVersion) {
            setVersionJs(((ValueDto) result).getValue());
        } else if (isInterApiVersion) {
            setVersionJs(String.valueOf(((CounterDto) result).getCount()));
        }

        return result;
    }

    public Observable<ApiResponse> authorizeAsync(ApiResponse versionResponse, boolean makeCurrent) {
        return Observable.fromCallable((Callable<ApiResponse>) () -> authorize(versionResponse, makeCurrent)).subscribeOn(scheduler);
    }

    /**
     * Order matters: version check, then password token, then modules and account info, each
     * stopping at the first error. Tokens are saved before the later calls because those requests
     * use this User's stored credentials.
     */
    private ApiResponse authorize(ApiResponse result, boolean makeCurrent) throws Exception {
        // A passed-in version response skips the fetch, which lets loginWithResultAsync reuse a
        // version the caller already obtained.
        result = handleResponse(result);

        if (result.isError()) {
            return result;
        }

        result = apiClient.refreshToken(this, "password");
        if (result.isError()) {
            return result;
        }

        // The cast relies on the token request returning an AuthToken whenever it is not an error.
        AuthToken authToken = (AuthToken) result;
        // A token reporting an API version below 3 is rejected before any credential is saved, so
        // the stored session stays as it was.
        if (authToken.getApiVersion() < 3) {
            return new ApiResponse<>(1005);
        }

        setAccessToken(authToken.getAccessToken());
        setRefreshToken(authToken.getRefreshToken());
        setUserId(authToken.getUserId());
        setTypeToken(authToken.getTokenType());
        setMacAlgorithm(authToken.getMacAlgorithm());
        setMacKey(authToken.getMacKey());

        // An activation code that is already stored is never replaced; the token's code is used
        // only to fill an empty one.
        if (TextUtils.isEmpty(getActivationCode()) && !TextUtils.isEmpty(authToken.getActivationCode())) {
            setActivationCode(authToken.getActivationCode());
        }

        result = apiClient.getModules(this);
        if (result.isError()) {
            return result;
        }

        // These names are appended to the module list without clearing it first.
        ArrayList<String> value = ((ArrayList<String>) result.getData());
        if (value != null) {
            this.modules.addAll(value);
        }

        result = apiClient.checkPortalAvailable(this);
        if (result.isError()) {
            return result;
        }

        // This flag decides whether this user becomes the current user and
        // whether its notifications and background service start.
        if (makeCurrent) {
            UserManager.getInstance().setCurrentUser(this);
            NotificationScheduler.rescheduleNotifications(this.context, hashCode());
            // Android 8.0 and later require startForegroundService to start a service from the
            // background, so the call depends on the platform level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, RecentService.class));
            } else {
                context.startService(new Intent(context, RecentService.class));
            }
            // This flag is removed again by clearSessionData on logout.
            preferenceStore.putFlag("JobMessage");
        }

        return result;
    }

    public Observable<ApiResponse> loginDefaultAsync() {
        // Logs in with a fresh version check and always makes this user current.
        return authorizeAsync(null, true);
    }

    public Observable<ApiResponse> loginAsync(boolean makeCurrent) {
        // Logs in with a fresh version check; the caller decides whether this user becomes
        // current.
        return authorizeAsync(null, makeCurrent);
    }

    public Observable<ApiResponse> loginWithResultAsync(ApiResponse versionResponse) {
        // Logs in with a version response the caller already has, and always makes this user
        // current.
        return authorizeAsync(versionResponse, true);
    }

    public Observable<Boolean> addAccountAsync() {
        return Observable.fromCallable((Callable<Boolean>) this::addAccount).subscribeOn(scheduler);
    }

    private Boolean addAccount() throws Exception {
        // An attached account is never replaced, and a SecurityException while listing accounts
        // also yields false with nothing created.
        if (account != null) {
            return false;
        }

        Account[] accounts;
        try {
            accounts = accountManager.getAccountsByType("br.com.sattvacabo.sattv");
        } catch (SecurityException e) {
            return false;
        }

        // pick the first "User N" name that is not taken yet
        int index = 1;
        String name;
        do {
            name = "User " + index;
            boolean exists = false;
            for (Account item : accounts) {
                if (item.name.equals(name)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                break;
            }

            index++;
        } while (true);

        // The password goes into the account's password slot, matching what getPassword reads
        // back.
        String encryptedPassword = AppHelper.encrypt(context, password);

        account = new Account(name, "br.com.sattvacabo.sattv");
        boolean result = accountManager.addAccountExplicitly(account, encryptedPassword, null);
        // Fields held in memory are copied into the new account only if it was created. The JS
        // version is not among them.
        if (result) {
            accountManager.setUserData(account, "custom_servers", AppHelper.encrypt(context, String.valueOf(customServers ? 1 : 0)));
            accountManager.setUserData(account, "mLogin", AppHelper.encrypt(context, login));
            accountManager.setUserData(account, "mServer", AppHelper.encrypt(context, server));
            accountManager.setUserData(account, "auth_server", AppHelper.encrypt(context, authServer));
            accountManager.setUserData(account, "api_server", AppHelper.encrypt(context, apiServer));
            accountManager.setUserData(account, "images_server", AppHelper.encrypt(context, imagesServer));
            accountManager.setUserData(account, "access_token", AppHelper.encrypt(context, accessToken));
            accountManager.setUserData(account, "refresh_token", AppHelper.encrypt(context, refreshToken));
            accountManager.setUserData(account, "user_id", AppHelper.encrypt(context, String.valueOf(userId)));
            accountManager.setUserData(account, "type_token", AppHelper.encrypt(context, typeToken));
            accountManager.setUserData(account, "mac_algorithm", AppHelper.encrypt(context, macAlgorithm));
            accountManager.setUserData(account, "mac_key", AppHelper.encrypt(context, macKey));
            accountManager.setUserData(account, "activation_code", AppHelper.encrypt(context, activationCode));
        }

        return result;
    }

    /**
     * Platforms before Android 5.1 use the older asynchronous removal, with no callback and no
     * waiting. Afterwards account is null, so later setters update memory only.
     */
    public void removeAccount() {
        if (account != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                accountManager.removeAccount(account, null, null);
            } else {
                accountManager.removeAccountExplicitly(account);
            }

            account = null;
        }
    }

    /**
     * Synchronized lazy creation yields one store per User. The other three getters below follow
     * the same pattern and lock the same monitor as getAccessToken.
     */
    synchronized public FavoritesStore getFavoritesStore() {
        if (mFavoritesStore == null) {
            mFavoritesStore = new FavoritesStore(context, this);
        }

        return mFavoritesStore;
    }

    synchronized public VideoListModel getVideoListModel() {
        if (mVideoListModel == null) {
            mVideoListModel = new VideoListModel(context, this);
        }

        return mVideoListModel;
    }

    synchronized public BookmarkListModel getChannelStore() {
        if (mChannelStore == null) {
            mChannelStore = new BookmarkListModel(context, this);
        }
        return mChannelStore;
    }

    synchronized public LockTimer getLockTimer() {
        if (mLockTimer == null) {
            mLockTimer = new LockTimer(this);
        }

        return mLockTimer;
    }

    public void logout() {
        // The cleanup is queued on the executor, so it runs after any login or load already
        // pending there. The services are stopped on the main thread.
        executor.submit(this::clearSessionData);
        new Handler(Looper.getMainLooper()).post(this::stopServices);
    }

    /**
     * Login, password, servers, activation code and the custom-servers flag are kept, so the same
     * user can log in again. Tokens go through their setters so that the stored copies are cleared
     * as well.
     */
    private void clearSessionData() {
        setRefreshToken(null);
        setAccessToken(null);
        setUserId(-1);

        setTypeToken(null);
        setMacKey(null);
        setMacAlgorithm(null);

        modules.clear();
        settings = null;
        sessionInfo = null;
        theme = null;

        if (mFavoritesStore != null) {
            mFavoritesStore.clear();
            mFavoritesStore.setNeedsReload(true);
        }
        if (mVideoListModel != null) {
            mVideoListModel.reset();
        }

        // Marks the settings as changed for code that reads this flag.
        SettingsPreferences.setChanged(context, true);

        // Uses the same hashCode key as the constructor and authorize. That key depends only on
        // credentials and server addresses, none of which this method clears.
        NotificationScheduler.cancelAllAlarms(context, hashCode());
        preferenceStore.removeFlag("JobMessage");

        // Deletes everything under the app's cache directory, not only data belonging to this
        // user.
        AppHelper.deleteRecursively(context.getCacheDir().getAbsolutePath());
    }

    private void stopServices() {
        context.stopService(new Intent(context, RecentService.class));
        context.stopService(new Intent(context, RadioService.class));
    }

    @Override
    public int hashCode() {
        // Every getter here may read from AccountManager, and the server getters may rebuild their
        // URLs and overwrite the fields as a side effect.
        boolean customServers = isCustomServers();

        String login = getLogin();
        String password = getPassword();
        String activationCode = getActivationCode();
        String server = getServer();
        String authServer = getAuthServer();
        String apiServer = getApiServer();
        String imagesServer = getImagesServer();

        final int prime = 31;
        // Worked example with no custom servers, null login, password and server, and activation
        // code "" (which hashes to 0): 31, then 961, 29791, 923521, 28629151, and finally
        // 887503681.
        int result = prime;
        result = prime * result + ((login == null) ? 0 : login.hashCode());
        result = prime * result + ((password == null) ? 0 : password.hashCode());
        result = prime * result + ((activationCode == null) ? 0 : activationCode.hashCode());

        if (!customServers) {
            // The mode adds a marker, 0 here and 1 below, so the two modes mix differently even
            // when the other values match.
            result = prime * result;
            result = prime * result + ((server == null) ? 0 : server.hashCode());
        } else {
            result = prime * result + 1;
            result = prime * result + ((authServer == null) ? 0 : authServer.hashCode());
            result = prime * result + ((apiServer == null) ? 0 : apiServer.hashCode());
            result = prime * result + ((imagesServer == null) ? 0 : imagesServer.hashCode());
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the same fields as hashCode: the custom-servers mode first, then credentials,
        // then the server fields that the mode selects. The activation code comes from its getter,
        // so null and "" compare as equal.
        if (!(obj instanceof User)) {
            return false;
        }

        User user = (User) obj;

        boolean customServers = isCustomServers();
        if (customServers != user.isCustomServers()) {
            return false;
        }

        boolean equals = TextUtils.equals(getLogin(), user.getLogin())
                && TextUtils.equals(getPassword(), user.getPassword())
                && TextUtils.equals(getActivationCode(), user.getActivationCode())
                && isCustomServers() == user.isCustomServers();

        if (!equals) {
            return false;
        }

        if (!customServers) {
            equals = TextUtils.equals(getServer(), user.getServer());
        } else {
            equals = TextUtils.equals(getAuthServer(), user.getAuthServer())
                    && TextUtils.equals(getApiServer(), user.getApiServer())
                    && TextUtils.equals(getImagesServer(), user.getImagesServer());
        }

        return equals;
    }
}
