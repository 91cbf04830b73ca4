/*
 * Wraps one shared OkHttp client that talks to a user's portal API, its auth server and its web
 * root, and turns most outcomes into an ApiResponse status code rather than an exception. Endpoint
 * methods build a path and a Gson TypeToken, then call request. request prefixes the user's API
 * server and id, adds language, density and bearer headers, follows at most one redirect by hand,
 * and on a 401 refreshes the token through refreshToken before repeating the call once. Transport
 * failures become 404 or numeric codes such as 1000, 1002 or 1003, depending on whether AppHelper
 * reports a network. List endpoints fetch extra pages through the same request path, and the
 * instance is a process-wide singleton built from the application context.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.mimetec.guard.NativeGuard;
import com.mimetec.hash.Hash;
import com.mimetec.stalkertv.server.InAppPurchaseApi;
import com.mimetec.stalkertv.users.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Process-wide client whose one OkHttpClient is reused by every endpoint method except activate,
 * so connection pooling and the retry interceptor are shared across callers.
 */
public class ApiClient {

	/**
	 * Sent as Accept-Language on every request built by buildRequest; it stays "en-EN" unless the
	 * constructor finds a Russian default locale.
	 */
	private String language = "en-EN";
	/**
	 * Sent as the UA-Resolution header; the constructor replaces the default, so after
	 * construction it is one of the low, medium, high or extra-high density constants.
	 */
	private int    screenDpi = 320;

	/**
	 * Held as the application context, not the caller's context, so the singleton does not keep an
	 * Activity alive; it is also used for broadcasts and for starting the mail activity.
	 */
	private final Context appContext;
	private final  OkHttpClient httpClient;
	private        Hash       hasher    = new Hash();
	private        AppConfig  appConfig = AppConfig.getInstance();
	private static volatile ApiClient instance;

	/**
	 * Computed once per process, with spaces stripped: a model "My Box" on SDK 28 gives
	 * "MyBox_api_28". buildSignature puts it on its second line.
	 */
	private static final         String deviceModel  = (Build.MODEL + "_api_" + Build.VERSION.SDK_INT).replaceAll(" ", "");
	/**
	 * Drawn once per process from nextInt(900_001) + 900_000, so it lies in the range 900000 to
	 * 1800000 inclusive.
	 */
	private static final         int    requestSalt  = new Random().nextInt(900_001) + 900_000;
	/**
	 * While true, requestWithRetry skips the request cap; only when it is false does retryCount
	 * limit the number of calls.
	 */
	private              boolean strictMode  = true;
	/**
	 * Counts requestWithRetry calls made while strictMode is false; it is shared by all threads
	 * using the singleton, and nothing in this class resets it.
	 */
	private  int retryCount;


	/**
	 * Package-private so that callers go through getInstance; the constructor fixes the language,
	 * the density and the client setup for the life of the singleton.
	 */
	ApiClient(Context context) {
		appContext = context.getApplicationContext();

		// getISO3Language returns three-letter codes, so only a "rus" default locale switches the
		// header to "ru-RU"; every other locale keeps "en-EN".
		if ("rus".equals(Locale.getDefault().getISO3Language())) {
			setLanguage("ru-RU");
		}

		// Only low, medium and high densities are reported as they are. Every other density,
		// including 480 or 640 dpi and odd values such as 213, is reported as extra-high (320),
		// which is also the field's default.
		switch (context.getResources().getDisplayMetrics().densityDpi)
		{
			case DisplayMetrics.DENSITY_LOW:
				setScreenDpi(DisplayMetrics.DENSITY_LOW);
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				setScreenDpi(DisplayMetrics.DENSITY_MEDIUM);
				break;
			case DisplayMetrics.DENSITY_HIGH:
				setScreenDpi(DisplayMetrics.DENSITY_HIGH);
				break;
			default:
				setScreenDpi(DisplayMetrics.DENSITY_XHIGH);
				break;
		}

		// Redirects are turned off because each request method follows one redirect itself, after
		// checking the new URL with NativeGuard. Connection-failure retry is left to
		// RetryInterceptor instead of OkHttp's built-in retry. Each timeout is 10 seconds.
		OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.readTimeout(10, TimeUnit.SECONDS)
				.writeTimeout(10, TimeUnit.SECONDS)
				.followRedirects(false)
				.retryOnConnectionFailure(false)
				.addInterceptor(new RetryInterceptor(2, 10, TimeUnit.SECONDS));

		// Trust setup runs before configureClient, so anything configureClient sets on the builder
		// is applied on top of the trust setup.
		applyDefaultTrust(builder);

		// configureClient has an empty body, so the builder goes to build unchanged.
		configureClient(builder);

		httpClient = builder.build();
	}

	/**
	 * Installs a socket factory and hostname verifier built from the platform's default trust
	 * managers. Any exception on the way, including one from a context that could not be created,
	 * is swallowed, and the builder keeps OkHttp's own default TLS settings.
	 */
	private void applyDefaultTrust(OkHttpClient.Builder builder) {
		try {
			TrustManager[] trustManagers = createTrustManagers();

			// OkHttp needs the X509TrustManager together with the socket factory; the first entry
			// from the default factory is cast to that type, and a ClassCastException here is
			// caught below.
			builder.sslSocketFactory(createSocketFactory(trustManagers),
					(X509TrustManager) trustManagers[0])
					.hostnameVerifier((host, session) -> verifyHostname(host, session));
		} catch (Exception e) {
			// Keep the client's default TLS configuration.
		}
	}

	/**
	 * Passing a null KeyStore to init makes the factory use the platform's default set of trusted
	 * certificate authorities. Lookup failures are rethrown as IllegalStateException, which
	 * applyDefaultTrust catches.
	 */
	private TrustManager[] createTrustManagers() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			return factory.getTrustManagers();
		} catch (NoSuchAlgorithmException | KeyStoreException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Builds an SSL context over the given trust managers, with no key managers of its own and a
	 * fresh SecureRandom. Exceptions from getInstance and init are ignored; if no context was
	 * created, the later calls throw and applyDefaultTrust falls back to the default TLS setup.
	 */
	private SSLSocketFactory createSocketFactory(TrustManager[] trustManagers) {
		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("SSL");
		} catch (NoSuchAlgorithmException e) {
			// Ignore.
		}
		try {
			assert sslContext != null;
			sslContext.init(null, trustManagers, new SecureRandom());
		} catch (KeyManagementException e) {
			// Ignore.
		}

		return sslContext.getSocketFactory();
	}


	/**
	 * Double-checked locking on the class monitor, with the volatile field, makes sure only one
	 * instance is built. The context is used only on the first call; contexts passed later are
	 * ignored.
	 */
	public static ApiClient getInstance(Context context) {
		if( instance == null ) {
			synchronized( ApiClient.class ) {
				if( instance == null ) {
					instance = new ApiClient( context );
				}
			}
		}
		return instance;
	}

	private void setLanguage(String language) {
		this.language = language;
	}

	private void setScreenDpi(int screenDpi) {
		this.screenDpi = screenDpi;
	}

	/**
	 * Whole seconds since the epoch as a decimal string; for example, 1234567890123 ms becomes
	 * "1234567890".
	 */
	private String currentTimestamp() {
		return Long.valueOf(System.currentTimeMillis()/1000).toString();
	}

	/**
	 * Joins the timestamp, the device model, the HTTP method, the path with any query, the host
	 * and the default port (80 for http, 443 for https, nothing for other schemes) into lines
	 * ending with a blank line. For a GET of an https URL with path /users/5/ping, the lines are
	 * timestamp, model, GET, /users/5/ping, host, 443. A URL that cannot be parsed yields "".
	 */
	private String buildSignature(String url, String method, String timestamp) {
		URL _url;
		try {
			_url = new URL(url);
		} catch (Throwable e) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		sb.append(timestamp + "\n");
		sb.append(deviceModel.trim() + "\n");
		sb.append(method + "\n");
		sb.append(_url.getPath().trim());
		if(!TextUtils.isEmpty(_url.getQuery())) {
			sb.append('?');
			sb.append(_url.getQuery());
		}
		sb.append("\n");
		sb.append(_url.getHost().trim() + "\n");

		if("http".equals(_url.getProtocol())) {
			sb.append(80);
		} else if("https".equals(_url.getProtocol())) {
			sb.append(443);
		}

		sb.append("\n\n");
		return sb.toString();
	}


	/**
	 * Every request carries the JSON Accept header, the language and the density. The bearer token
	 * is added only for logged-in users.
	 */
	private Request.Builder buildRequest(String url, String method, RequestBody body, User user) {
		Request.Builder b = new Request.Builder().url(url)
										.header("Accept", "application/json")
										.header("Accept-Language", language)
										.header("UA-Resolution", String.valueOf(screenDpi));
		if (user.isLoggedIn()) {
			buildSignature(url, method, currentTimestamp());

			b.header("Authorization", "Bearer " + user.getAccessToken());
		}

		// Methods other than PUT, POST and DELETE leave the builder's default GET and ignore body.
		// PUT and POST hand body to OkHttp as given, and DELETE works with or without a body.
		switch (method)
		{
			case "PUT":
				b.put(body);
				break;
			case "POST":
				b.post(body);
				break;
			case "DELETE":
				if(body == null) {
					b.delete();
				} else {
					b.delete(body);
				}
				break;
		}
		return b;
	}

	/**
	 * Convenience entry that allows one token refresh on a 401.
	 */
	private <T> ApiResponse<T> request(User user, String path, String method, RequestBody body, Type type) {
		return requestWithRetry(user, path, method, body, type, true);
	}

	/**
	 * Central request path. It returns 401 for a null user and 404 when NativeGuard rejects the
	 * URL. It follows one redirect, parses the body with Gson into type, and on a 401 refreshes
	 * the token and calls itself again with allowRefresh false, so a second 401 is returned
	 * instead of looping. Exceptions become status codes, and the finally block closes whichever
	 * response is current.
	 */
	private <T> ApiResponse<T> requestWithRetry(User user, String path, String method, RequestBody body, Type type, boolean allowRefresh) {
		Response  response = null;

		try {
			if( user == null ) {
				return new ApiResponse<>(401);
			}

			// Every endpoint path is relative to the user's own resource; for example, user id 7
			// and path "/ping" give the API server followed by "/users/7/ping".
			String url = user.getApiServer() + "/users/" + user.getUserId() + path;

			// A true result abandons the call with 404 before anything is sent.
			if( NativeGuard.verifyAndNotify( appContext, url ) ) {
				return new ApiResponse<>(404);
			}

			Request.Builder b = buildRequest(url, method, body, user);

			Gson jsonParser = new Gson();

			// Caps the number of requests once strict mode is off
			if (!strictMode)
			{
				// Pre-increment means calls one to five go through and the sixth and later calls
				// get 404.
				if (++retryCount > 5)
				{
					return new ApiResponse<>(404);
				}
			}

			try {
				response = httpClient.newCall(b.build()).execute();

				// Covers the 3xx codes up to 308. Only one hop is followed: the second response is
				// read as the final one, even if it is itself a redirect.
				if (response.code() >= 300 && response.code() <= 308) {
					String newUrl = response.header("location");

					if (!TextUtils.isEmpty(newUrl)) {
						// A relative Location such as "/v2/x" is resolved against the scheme and
						// authority of the user's API server, not against the URL that was
						// redirected.
						if (!newUrl.startsWith("http")) {
							Uri uri      = Uri.parse(user.getApiServer());
							String scheme = uri.getScheme();
							newUrl = scheme + "://" + uri.getAuthority() + newUrl;
						}
						// The first response is closed before the second call replaces the
						// variable; the finally block only ever sees the last response.
						response.close();
						if (NativeGuard.verifyAndNotify(appContext, newUrl)) {
							return new ApiResponse<>(404);
						}
						// The same method and body are sent again, so a redirected POST or PUT
						// stays a POST or PUT with its form body.
						b = buildRequest(newUrl, method, body, user);
						response = httpClient.newCall(b.build()).execute();
					} else {
						return new ApiResponse<>(404);
					}
				}

				// The body is read in full before the status is checked, because error replies are
				// parsed too, to get their message.
				String jsonString = response.body().string();

				ApiResponse apiResponse;

				if (response.isSuccessful()) {
					// A null type marks a fire-and-forget call: a successful reply returns null,
					// and callers such as setParentPassword treat that null as success.
					if (type == null) {
						return null;
					}

					try {
						apiResponse = jsonParser.fromJson(jsonString, type);
					} catch (Throwable e) {
						// A 2xx body that Gson cannot map to type becomes status 1001.
						apiResponse = new ApiResponse(1001);
					}
				} else {
					try {
						// Error bodies are parsed only as a plain ApiResponse to get their
						// message; if that fails an empty one is used, and its status is then
						// overwritten with the normalized HTTP code.
						apiResponse = jsonParser.fromJson(jsonString, ApiResponse.class);
					} catch (Throwable e) {
						apiResponse = new ApiResponse();
					}

					apiResponse.setStatusCode(normalizeStatusCode(response.code()));
				}

				String errorMessage = apiResponse.getMessage();

				// Replies carrying these exact server messages are returned at once, without a
				// token refresh, even when their status is 401.
				if ("Delta time very suspicious".equals(errorMessage) || "Mac signature mismatch".equals(errorMessage) || "Update application".equals(errorMessage)) {
					return apiResponse;
				}

				// Refresh runs only on the first attempt, and it is synchronized on the user
				// object so that concurrent 401s for the same user refresh one after another.
				if (apiResponse.getStatusCode() == 401 && allowRefresh) {
					synchronized( user ) {
						ApiResponse refreshTokenResponse = refreshToken(user, "refresh_token");
						if (!refreshTokenResponse.isError()) {
							// The casts rely on refreshToken producing an AuthToken for a
							// successful reply; all six token fields are copied into the user
							// before the retry, so the repeated request uses the new bearer token.
							user.setAccessToken( ((AuthToken) refreshTokenResponse).getAccessToken() );
							user.setRefreshToken( ((AuthToken) refreshTokenResponse).getRefreshToken() );
							user.setUserId( ((AuthToken) refreshTokenResponse).getUserId() );
							user.setMacKey( ((AuthToken) refreshTokenResponse).getMacKey() );
							user.setMacAlgorithm( ((AuthToken) refreshTokenResponse).getMacAlgorithm() );
							user.setTypeToken( ((AuthToken) refreshTokenResponse).getTokenType() );
							// The user's handleResponse must report no error before the original
							// request is repeated; otherwise its response is returned in place of
							// the data.
							ApiResponse versionResponse = user.handleResponse(null);
							if (!versionResponse.isError()) {
								return requestWithRetry(user, path, method, body, type, false);
							} else {
								return versionResponse;
							}
						} else if ("request_token not valid".equals(refreshTokenResponse.getMessage())) {
							// A refresh rejected with this exact message logs the user out before
							// the refresh response is returned to the caller.
							UserManager.getInstance().logout( true );
						}
						return refreshTokenResponse;
					}
				}

				return apiResponse;
			} catch (SocketTimeoutException | UnknownHostException | SocketException t) {
				// When the device has a network, a timeout gives 1003 and an unknown host or
				// socket error gives 404. Without a network, listeners get
				// CONNECTION_PROBLEM_ACTION and the caller gets 1000.
				if (AppHelper.isNetworkAvailable(appContext)) {
					if (t instanceof SocketTimeoutException) {
						return new ApiResponse<>(1003);
					} else {
						return new ApiResponse<>(404);
					}
				} else {
					appContext.sendBroadcast(new Intent(BaseActivity.CONNECTION_PROBLEM_ACTION));
					return new ApiResponse<>(1000);
				}
			} catch (Throwable t) {
				// Any other failure, including exceptions from reading the body or casting, gives
				// 1002 with a network, or the broadcast and 1000 without.
				if (AppHelper.isNetworkAvailable(appContext)) {
					return new ApiResponse<>(1002);
				} else {
					appContext.sendBroadcast(new Intent(BaseActivity.CONNECTION_PROBLEM_ACTION));
					return new ApiResponse<>(1000);
				}
			}
		} finally {
			if( response != null) {
				response.close();
			}
		}
	}

	/**
	 * Posts a form to the auth server's /token endpoint and returns an AuthToken on success or a
	 * plain ApiResponse with a status otherwise. Unlike requestWithRetry, it sends no language,
	 * density or bearer header, and its failure paths send no broadcast.
	 */
	public ApiResponse refreshToken(User user, String grant_type) {
		Response response = null;

		try {
			String url = user.getAuthServer() + "/token";

			if( NativeGuard.verifyAndNotify( appContext, url) ) {
				return new ApiResponse<>(404);
			}

			Request.Builder b = new Request.Builder()
					.url( url )
					.header( "Accept", "application/json" );
			Gson          jsonParser       = new Gson();
			ApiResponse         apiResponse;

			// The seconds value gets three zeros appended, so "1234567890" becomes
			// "1234567890000", a millisecond-looking value rounded down to the second.
			String timestamp = (currentTimestamp()) + "000";
			FormBody.Builder builder = null;

			// Any grant type other than "refresh_token" sends a password grant with the user's
			// login and password. The refresh grant sends an empty string when no refresh token is
			// stored.
			if( !"refresh_token".equals( grant_type )) {
				builder =  new FormBody.Builder()
						.add("grant_type", "password")
						.add("username",   user.getLogin())
						.add("password",   user.getPassword());
			} else {
				builder =  new FormBody.Builder()
						.add("grant_type", "refresh_token")
						.add("refresh_token",  user.getRefreshToken() != null ? user.getRefreshToken() : "");
			}

			String clientType = "Robot";
			String apkVersion = "2.3.109";
			String hwVersion = "";
			String signature = "";
			String model = Build.MODEL;

			// Client type, model and version fields go with every token request, whatever the
			// grant.
			builder.add( "client_type", clientType )
					.add( "model", model )
					.add( "hw_version", hwVersion )
					.add( "signature", signature )
					.add( "timestamp", timestamp );

			String activateCode  = user.getActivationCode();
			String metaData1     = DeviceUtils.getAndroidId();
			String metaData2     = Build.MANUFACTURER + " " + Build.MODEL;
			String metaData3     = "Android";
			String metaDataAppV  = apkVersion;
			String metaDataOsV   = String.valueOf(Build.VERSION.SDK_INT);

			// Activation code and device metadata are appended after the grant fields; the Android
			// id comes from DeviceUtils and the OS version is the numeric SDK level.
			builder.add( "activation_code", activateCode )
					.add( "meta_1", metaData1 )
					.add( "meta_2", metaData2 )
					.add( "meta_3", metaData3 )
					.add( "smac_data[app_version]", metaDataAppV)
					.add( "smac_data[android_version]", metaDataOsV);

			FormBody body = builder.build();
			b.post( body );

			try {
				response = httpClient.newCall( b.build() ).execute();

				// Same single-hop redirect handling as requestWithRetry; the relative base here is
				// the auth server, and the same form body is posted again.
				if( response.code() >= 300 && response.code() <= 308 ) {
					String newUrl = response.header( "location" );
					if( !TextUtils.isEmpty( newUrl ) ) {
						if( !newUrl.startsWith( "http" ) ) {
							Uri    uri    = Uri.parse( user.getAuthServer() );
							String scheme = uri.getScheme();
							newUrl = scheme + "://" + uri.getAuthority() + newUrl;
						}
						response.close();
						if( NativeGuard.verifyAndNotify( appContext, newUrl ) ) {
							return new ApiResponse<>(404);
						}
						b = new Request.Builder()
								.url( newUrl )
								.header( "Accept", "application/json" );

						b.post( body );

						response = httpClient.newCall( b.build() ).execute();
					} else {
						return new ApiResponse<>(404);
					}
				}

				String jsonString = response.body().string();

				if( response.isSuccessful() ) {
					try {
						// A 2xx body that parses into an AuthToken reporting an error is still
						// marked 1001, so the 401 path in requestWithRetry treats it as a failed
						// refresh.
						apiResponse = jsonParser.fromJson(jsonString, AuthToken.class);
						if( apiResponse.isError() ) {
							apiResponse.setStatusCode(1001);
						}
					} catch( Throwable t ) {
						apiResponse = new ApiResponse(1001);
					}

				} else {
					try {
						apiResponse = jsonParser.fromJson(jsonString, ApiResponse.class);
					} catch( Throwable t ) {
						apiResponse = new ApiResponse();
					}

					// Error replies get their HTTP code normalized; for example, a 400 stays 400
					// and a 503 becomes 500.
					apiResponse.setStatusCode(normalizeStatusCode(response.code()));
				}

				return apiResponse;

			} catch(SocketTimeoutException | UnknownHostException | NoRouteToHostException | ConnectException t ) {
				// Only timeouts, unknown hosts, no-route and refused connections are handled here.
				// Other socket exceptions fall to the Throwable branch and give 1002 when the
				// network is available.
				if( AppHelper.isNetworkAvailable( appContext ))
					if( t instanceof SocketTimeoutException) {
						return new ApiResponse<>(1003);
					} else
						return new ApiResponse<>(404);
				else {
					return new ApiResponse<>(1000);
				}
			} catch( Throwable t ) {
				if( AppHelper.isNetworkAvailable( appContext ))
					return new ApiResponse<>(1002);
				else {
					return new ApiResponse<>(1000);
				}
			}
		} finally {
			if( response != null ) {
				response.close();
			}
		}
	}

	/**
	 * Fetches the portal's version script and returns either a ValueDto holding the quoted version
	 * string or a CounterDto holding the first integer in the body. It does not go through
	 * request, so no user path or auth header is added.
	 */
	public ApiResponse fetchPortalVersion(User user ) {
		Response  response = null;

		try {
			String url;

			try {
				// Standard users read the version from their main server, and custom-server users
				// from their images server; both branches build the URL the same way.
				if (!user.isCustomServers()) {
					url = user.getServer();

					// Only one trailing slash is removed, so a server path "/portal/" becomes
					// "/portal" before "/c/version.js" is appended. A server with no path gets the
					// longer default prefix instead.
					if (url.endsWith("/")) {
						url = url.substring(0, url.length() - 1);
					}

					URL _url = new URL(url);

					if (_url.getPath().length() > 0) {
						url += "/c/version.js";
					} else {
						url += "/stalker_portal/c/version.js";
					}
				} else {
					url = user.getImagesServer();

					if (url.endsWith("/")) {
						url = url.substring(0, url.length() - 1);
					}

					URL _url = new URL(url);

					if (_url.getPath().length() > 0) {
						url += "/c/version.js";
					} else {
						url += "/stalker_portal/c/version.js";
					}
				}
			} catch( MalformedURLException e ) {
				// A server string that URL cannot parse gives 400 without any network call.
				return new ApiResponse(400);
			}

			if( NativeGuard.verifyAndNotify( appContext, url ) ) {
				return new ApiResponse<>(404);
			}

			Request b = new Request.Builder().url( url ).build();

			try {
				response = httpClient.newCall( b ).execute();
				if( response.code() >= 300 && response.code() <= 308 ) {
					String newUrl = response.header( "location" );
					if( !TextUtils.isEmpty( newUrl ) ) {
						if( !newUrl.startsWith( "http" ) ) {
							// Relative redirects here resolve against the version URL that was
							// just built.
							Uri    uri    = Uri.parse( url );
							String scheme = uri.getScheme();
							newUrl = scheme + "://" + uri.getAuthority() + newUrl;
						}
						response.close();
						if( NativeGuard.verifyAndNotify( appContext, newUrl ) ) {
							return new ApiResponse<>(404);
						}
						b = new Request.Builder().url( newUrl ).build();
						response = httpClient.newCall( b ).execute();
					} else {
						return new ApiResponse<>(404);
					}
				}
				if( response.isSuccessful() ) {

					String jsonString      = response.body().string();

					Pattern numLinePattern = Pattern.compile("[0-9]+");
					// Matches an assignment of the form var ver = '...' or with double quotes.
					// Group 1 is greedy, so on a line such as var ver = '5.6.1'; it yields 5.6.1,
					// but it runs to the last quote on that line if more follow.
					Pattern verPattern     = Pattern.compile("var\\s* ver\\s*=\\s*['\\\"](.*)['\\\"]");
					Matcher numLine        = numLinePattern.matcher(jsonString);
					Matcher verLine        = verPattern.matcher(jsonString);

					// The version assignment takes priority; the first digit run is used only when
					// no assignment is found, so a body "123" yields a count of 123, and a body
					// with neither gives 1001.
					if( verLine.find() ) {
						return parseVersionVar(verLine);
					} else if( numLine.find() ) {
						return parseNumericVersion(numLine);
					}
					return new ApiResponse<>(1001);
				} else {
					return new ApiResponse<>( normalizeStatusCode(response.code()) );
				}
			} catch( SocketTimeoutException | UnknownHostException | SocketException t ) {
				if( AppHelper.isNetworkAvailable( appContext ))
					if( t instanceof SocketTimeoutException) {
						return new ApiResponse<>(1003);
					} else
						return new ApiResponse<>(404);
				else
					return new ApiResponse<>(1000);
			} catch( Throwable t ) {
				if( AppHelper.isNetworkAvailable( appContext ))
					return new ApiResponse<>(1002);
				else
					return new ApiResponse<>(1000);
			}
		} finally {
			if( response != null ) {
				response.close();
			}
		}
	}

	/**
	 * A digit run too large for int makes Integer.valueOf throw NumberFormatException, which the
	 * caller's Throwable branch turns into 1002 or 1000.
	 */
	private ApiResponse parseNumericVersion( Matcher matcher ) {
		int version = Integer.valueOf( matcher.group( 0 ));
		CounterDto dto = new CounterDto();
		dto.setCount( version );
		dto.setStatusCode( 200 );
		return dto;
	}

	private ApiResponse parseVersionVar( Matcher matcher ) {
		String value = matcher.group( 1 );
		ValueDto dto = new ValueDto();
		dto.setValue( value );
		dto.setStatusCode( 200 );
		return dto;
	}

	/**
	 * Treats the images server as reachable unless it answers 404. After at most one redirect,
	 * every other status, including 500, is reported as 200, while transport failures map to 1003,
	 * 404, 1002 or 1000 as elsewhere.
	 */
	public ApiResponse checkPortalAvailable( User user ) {
		Response  response = null;

		try {
			String url = user.getImagesServer();
			if( NativeGuard.verifyAndNotify( appContext, url ) ) {
				return new ApiResponse<>(404);
			}

			Request b = new Request.Builder()
					.url( url )
					.build();

			try {
				response = httpClient.newCall( b ).execute();
				if( response.code() >= 300 && response.code() <= 308 ) {
					String newUrl = response.header( "location" );
					if( !TextUtils.isEmpty( newUrl )) {
						if( !newUrl.startsWith( "http" ) ) {
							Uri    uri    = Uri.parse( url );
							String scheme = uri.getScheme();
							newUrl = scheme + "://" + uri.getAuthority() + newUrl;
						}
						response.close();
						if( NativeGuard.verifyAndNotify( appContext, newUrl ) ) {
							return new ApiResponse<>(404);
						}
						b = new Request.Builder()
								.url( newUrl )
								.build();
						response = httpClient.newCall( b ).execute();
					} else {
						return new ApiResponse<>(404);
					}
				}

				ApiResponse dto;

				switch( response.code() ) {
					case 404:
						dto = new ApiResponse(404);
						break;

					default:
						dto = new ApiResponse(200);
						break;
				}

				return dto;
			} catch( SocketTimeoutException | UnknownHostException | NoRouteToHostException | ConnectException t ) {
				if( AppHelper.isNetworkAvailable( appContext ))
					if( t instanceof SocketTimeoutException) {
						return new ApiResponse<>(1003);
					} else
						return new ApiResponse<>(404);
				else
					return new ApiResponse<>(1000);
			} catch( Throwable t ) {
				if( AppHelper.isNetworkAvailable( appContext ))
					return new ApiResponse<>(1002);
				else
					return new ApiResponse<>(1000);
			}
		} finally {
			if( response != null ) {
				response.close();
			}
		}
	}

	/**
	 * Unlike ping, a typed request returns the parsed reply, so callers can read its status and
	 * message.
	 */
	public ApiResponse checkPing(User user) {
		String path = "/ping";
		String method = "GET";
		Type t = new TypeToken<ApiResponse>(){}.getType();

		return request(user, path, method, null, t);
	}

	/**
	 * Returns the settings data only when the reply is not an error and has data; every other
	 * outcome, including transport failures, collapses to null.
	 */
	public ThemeSettings getSettings(User user) {
		String path = "/settings";
		String method = "GET";
		Type t = new TypeToken<ApiResponse<ThemeSettings>>(){}.getType();

		ApiResponse<ThemeSettings> response = request(user, path, method, null, t);
		if(!response.isError() && response.getData() != null) {
			return response.getData();
		}
		return null;
	}


	/**
	 * Type is null, so a successful reply yields null and any result is discarded; the call still
	 * refreshes the token on a 401.
	 */
	public void ping(User user)
	{
		String path = "/ping";
		String method = "GET";

		request(user, path, method, null, null);
	}

	/**
	 * Returns true only when the final request returned null, which happens only for a successful
	 * reply to an untyped request. Error responses, including 401s after refresh and transport
	 * failures, give false.
	 */
	public boolean setParentPassword(User user, String password)
	{
		String path = "/settings";
		String method = "PUT";
		Type t = null;

		String parentPassword = password;

		FormBody.Builder builder = new FormBody.Builder();

		FormBody body = builder.add( "parent_password", parentPassword).build();

		ApiResponse response = request(user, path, method, body, t);

		return response == null;
	}
	
	///////////////////////
	/// MARK: - TV Channels
	///////////////////////

	public String getChannelLink(User user, int channelId) {
		String path = "/tv-channels/" + channelId + "/link";
		String method = "GET";
		Type t = new TypeToken<ApiResponse<ChannelLink>>(){}.getType();

		ApiResponse<ChannelLink> response = request(user, path, method, null, t);
		if(!response.isError() && response.getData() != null) {
			return response.getData().getUrl();
		}
		return null;
	}

	/**
	 * Collects the first page and, when the paging fields allow it, further pages. Pages that fail
	 * are skipped, so the list can come back partial without any error sign; only a failed first
	 * request gives null.
	 */
	public ArrayList<TvChannel> getTvChannels(User user) {
		ArrayList<TvChannel> responseList = null;

		String path = "/tv-channels";
		String method = "GET";
		Type t = new TypeToken<ApiResponse<ArrayList<TvChannel>>>(){}.getType();

		ApiResponse<ArrayList<TvChannel>> response = request(user, path, method, null, t);
		if(!response.isError() && response.getData() != null) {
			responseList = response.getData();

			// Add pure objects
			ArrayList<TvChannel> result = new ArrayList<>();
			result.addAll(responseList);

			// Paging
			int total  = response.getPagingTotal();
			int limit  = response.getPagingLimit();
			int offset = response.getPagingOffset();

			// Extra pages are requested only when total and offset are positive and limit exceeds
			// total. For example, total 100, offset 50 and limit 230 request offset=100, 150 and
			// 200, each with limit=50, and stop when the next offset, 250, passes 230.
			if(total > 0 && offset > 0
					&& limit > total) {
				int nextOffset = total;
				do {
					String pagePath = path + "?offset=" + nextOffset + "&limit=" + offset;
					ApiResponse<ArrayList<TvChannel>> newResponse = request(user, pagePath, method, null, t);
					if(!newResponse.isError() && newResponse.getData() != null) {
						result.addAll(newResponse.getData());
					}

					nextOffset += offset;
				} while(nextOffset <= limit);
			}
			return result;
		}
		return null;
	}

	public ArrayList<Genre> getTvGenres(User user) {
		String path = "/tv-genres";
		String method = "GET";
		Type t = new TypeToken<ApiResponse<ArrayList<Genre>>>(){}.getType();

		ApiResponse<ArrayList<Genre>> response = request(user, path, method, null, t);
		if(!response.isError() && response.getData() != null) {
			return response.getData();
		}
		return null;
	}

	/**
	 * The reply shape depends on the query: several channels give a map from channel id to
	 * programme list, one channel gives a plain list. The caller must cast the returned Object to
	 * match.
	 */
	public Object getChannelPrograms(ChannelEpgQuery epgQuery) {
		String path = epgQuery.toUrl();
		String method = "GET";

		Type t;
		if(epgQuery.hasMultipleChannels()) {
			t = new TypeToken<ApiResponse<Map<Integer, ArrayList<Programme>>>>(){}.getType();
		} else {
			t = new TypeToken<ApiResponse<ArrayList<Programme>>>(){}.getType();
		}

		final User user = epgQuery.getUser();
		ApiResponse response = request(user, path, method, null, t);
		if(!response.isError() && response.getData() != null) {
			return response.getData();
		}

		return null;
	}

	/**
	 * Marks a channel as favorite with a PUT form carrying the id and "true"; the reply is not
	 * inspected.
	 */
	public void addFavoriteChannel(User user, int channelId) {
		String path = "/tv-channels/" + channelId;
		String method = "PUT";
		Type t = null;

		String channelIdString = String.valueOf(channelId);
		boolean favoriteBoolean = true;

		FormBody.Builder builder = new FormBody.Builder();
		FormBody body = builder.add( "channelId", channelIdString)
				.add( "favorite", String.valueOf(favoriteBoolean))
				.build();

		request(user, path, method, body, t);
	}

	/**
	 * Same PUT as addFavoriteChannel with "false"; the outcome is not reported to the caller.
	 */
	public void removeFavoriteChannel(User user, int channelId) {
		String path = "/tv-channels/" + channelId;
		String method = "PUT";
		Type t = null;

		String channelIdString = String.valueOf(channelId);
		boolean favoriteBoolean = false;

		FormBody.Builder builder = new FormBody.Builder();
		FormBody body = builder.add( "channelId", channelIdString)
				.add( "favorite", String.valueOf(favoriteBoolean))
				.build();

		request(user, path, method, body, t);
	}

	/////////////////
	/// MARK: - EPG
	/////////////////

	public String getEpgLink(User user, int channelId) {
		String path = "/epg/" + channelId + "/link";
		String method = "GET";
		Type t = new TypeToken<ApiResponse<EpgLink>>(){}.getType();

		ApiResponse<EpgLink> response = request(user, path, method, null, t);
		if(!response.isError() && response.getData() != null) {
			return response.getData().getUrl();
		}

		return null;
	}

	////////////////////
	/// MARK: - Videos
	////////////////////

	public Pair<ArrayList<Video>, Integer> getMovieList(MovieListQuery listQuery) {
		String path = listQuery.toUrl();
		String method = "GET";
		Type t = new TypeToken<ApiResponse<ArrayList<Video>>>(){}.getType();

		ApiResponse<ArrayList<Video>> response = request(listQuery.getUser(), path, method, null, t);
		if(!response.isError() && response.getData() != null) {
			return new Pair<>(response.getData(), response.getPagingLimit());
		}
		return null;
	}

	public ArrayList<MovieCategory> getMovieCategories(User user) {
		String path = "/movie-categories";
		String method = "GET";
		Type t = new TypeToken<ApiResponse<ArrayList<MovieCategory>>>(){}.getType();

		ApiResponse<ArrayList<MovieCategory>> response = request(user, path, method, null, t);
		if(!response.isError() && response.getData() != null) {
			return response.getData();
		}
		return null;
	}

	/**
	 * Sends one PUT covering every id that joinMovieIds puts into the path, with the form from
	 * toParams; the reply is discarded.
	 */
	public void updateMovie(ArchiveQuery archiveQuery) {
		String path = "/movies/" + archiveQuery.joinMovieIds();
		String method = "PUT";

		request(archiveQuery.getUser(), path, method, archiveQuery.toParams(), null);
	}

	public ArrayList<MediaFile> getMovieFiles(User user, int movieId) {
		String path = "/movies/" + movieId + "/files";
		String method = "GET";
		Type t = new TypeToken<ApiResponse<ArrayList<MediaFile>>>(){}.getType();

		ApiResponse<ArrayList<MediaFile>> response = request(user, path, method, null, t);
		if(!response.isError() && response.getData() != null) {
			return response.getData();
		}
		return null;
	}

	public String getMovieFileLink(User user, int movieId, int fileId) {
		String path = "/movies/" + movieId + "/files/" + fileId + "/link";
		String method = "GET";
		Type t = new TypeToken<ApiResponse<MovieFileLink>>(){}.getType();

		ApiResponse<MovieFileLink> response = request(user, path, method, null, t);
		if(!response.isError() && response.getData() != null) {
			return response.getData().getUrl();
		}
		return null;
	}

	//////////////////////
	/// MARK: - Seasons
	/////////////////////

	public ArrayList<Season> getSeasons(User user, int seriesId) {
		ArrayList<Season> seasons = null;

		String path = "/movies/" + seriesId + "/seasons";
		String method = "GET";
		Type t = new TypeToken<ApiResponse<ArrayList<Season>>>(){}.getType();

		ApiResponse<ArrayList<Season>> response = request(user, path, method, null, t);
		if(!response.isError() && response.getData() != null) {
			seasons = new ArrayList<>(response.getData());

			// Paging
			int total  = response.getPagingTotal();
			int limit  = response.getPagingLimit();
			int offset = response.getPagingOffset();

			if(total > 0 && offset > 0
					&& limit > total) {
				int nextOffset = total;
				do {
					String pagePath = "/movies/" + seriesId + "/seasons" + "?offset=" + nextOffset + "&limit=" + offset;
					ApiResponse<ArrayList<Season>> newResponse = request(user, pagePath, method, null, t);
					if(!newResponse.isError() && newResponse.getData() != null) {
						seasons.addAll(newResponse.getData());
					}
					nextOffset += offset;
				} while(nextOffset <= limit);
			}
		}

		return seasons;
	}

	//////////////////////
	/// MARK: - Episodes
	//////////////////////

	public ArrayList<Episode> getEpisodes(User user, int seriesId, int seasonId) {
		ArrayList<Episode> episodes = null;

		String path = "/movies/" + seriesId + "/seasons/" + seasonId + "/episodes";
		String method = "GET";
		Type t = new TypeToken<ApiResponse<ArrayList<Episode>>>(){}.getType();

		ApiResponse<ArrayList<Episode>> response = request(user, path, method, null, t);
		if(!response.isError() && response.getData() != null) {
			episodes = new ArrayList<>();
			episodes.addAll(response.getData());

			// Paging
			int total  = response.getPagingTotal();
			int limit  = response.getPagingLimit();
			int offset = response.getPagingOffset();

			// Besides the shared paging rule, extra pages are requested only while the first page
			// holds fewer items than limit.
			if(total > 0 && offset > 0
					&& limit > total
					&& episodes.size() < limit) {
				int nextOffset = total;
				do {
					String pagePath = "/movies/" + seriesId + "/seasons/" + seasonId + "/episodes" + "?offset=" + nextOffset + "&limit=" + offset;
					ApiResponse<ArrayList<Episode>> newResponse = request(user, pagePath, method, null, t);
					if(!newResponse.isError() && newResponse.getData() != null) {
						episodes.addAll(newResponse.getData());
					}
					nextOffset += offset;
				} while(nextOffset <= limit);
			}
		}

		return episodes;
	}

	/**
	 * Returns the raw response so callers can tell errors apart by status instead of receiving
	 * null.
	 */
	public ApiResponse getMovie(User user, int movieId) {
		String path = "/movies/" + movieId;
		String method = "GET";
		Type t = new TypeToken<ApiResponse<Video>>(){}.getType();

		return request(user, path, method, null, t);
	}

	public ApiResponse getModules(User user) {
		String path = "/modules";
		String method = "GET";

		Type type = new TypeToken<ApiResponse<ArrayList<String>>>(){}.getType();
		return request(user, path, method, null, type);
	}

	////////////////////
	/// MARK: Feedback
	////////////////////

	public boolean sendFeedback(String appName, String email, String message) {
		if(TextUtils.isEmpty(message)) {
			return false;
		}

		StringBuilder builder = new StringBuilder(256);

		if(!TextUtils.isEmpty(appName)) {
			builder.append("Application: ").append(appName).append("\n\n");
		}
		builder.append("Message: ").append(message).append("\n\n");
		if(!TextUtils.isEmpty(email)) {
			builder.append("Email: ").append(email).append("\n");
		}
		builder.append("Device API: ").append(Build.VERSION.SDK_INT);
		builder.append("\nScreen size: ").append(appContext.getResources().getDisplayMetrics().widthPixels).append('x')
				.append(appContext.getResources().getDisplayMetrics().heightPixels);
		builder.append("\nScreen density: ");

		// Unlike the constructor, the report names every standard density bucket, and any other
		// value is shown as "Unknown".
		switch (appContext.getResources().getDisplayMetrics().densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				builder.append("LDPI");
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				builder.append("MDPI");
				break;
			case DisplayMetrics.DENSITY_HIGH:
				builder.append("HDPI");
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				builder.append("XHDPI");
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				builder.append("XXHDPI");
				break;
			case DisplayMetrics.DENSITY_XXXHIGH:
				builder.append("XXXHDPI");
				break;
			default:
				builder.append("Unknown");
		}

		builder.append("\nDevice Model: ").append(Build.MODEL)
				.append("\nDevice Product: ").append(Build.PRODUCT)
				.append("\nDevice Manufacturer: ").append(Build.MANUFACTURER)
				.append("\nDevice Industrial Design: ").append(Build.DEVICE)
				.append("\nApp version code: ").append(209);


		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@mail.example"));
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "App Feedback");
		sendIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // required when starting from the application context

		try {
			appContext.startActivity(sendIntent);
			return true;
		} catch (ActivityNotFoundException ex) {
			return false;
		}
	}

	/**
	 * Opens a media session with a POST; the form includes an empty "current_sessions[]" entry,
	 * and the reply is parsed as a Session.
	 */
	public ApiResponse addMediaInfo(User user, String mediaIdType, int mediaId) {
		String path = "/media-info";
		String method = "POST";


		Type type = new TypeToken<ApiResponse<Session>>(){}.getType();


		FormBody.Builder builder = new FormBody.Builder();

		FormBody body = builder.add( "type", mediaIdType)
				.add("media_id", String.valueOf(mediaId))
				.add("current_sessions[]", "")
				.build();

		return request(user, path, method, body, type);
	}

	/**
	 * Sends a DELETE with no body; buildRequest handles the null body by calling the body-less
	 * delete.
	 */
	public void deleteMediaInfo(User user, String sessionId) {
		String path = "/media-info/" + sessionId;
		String method = "DELETE";

		request(user, path, method, null, null);
	}

	public void updateWatchedStatus(User user, int movieId, int mediaFileId, String watchedStatus,
			int watchedTime) {
		String path   = "/movies/" + movieId + "/files/" + mediaFileId;
		String method = "PUT";
		Type   type   = null;

		FormBody.Builder builder = new FormBody.Builder();
		FormBody               body    = builder.add("watched_status", watchedStatus)
				.add("watched_time",   String.valueOf(watchedTime))
				.build();

		request( user, path, method, body, type );
	}


	/**
	 * An empty theme id returns null without a network call.
	 */
	public ThemeDto getTheme(User user, String themeId) {
		if (TextUtils.isEmpty(themeId)) {
			return null;
		}

		String path = "/themes/" + themeId;
		String method = "GET";
		Type t = new TypeToken<ApiResponse<ThemeDto>>(){}.getType();

		ApiResponse<ThemeDto> response = request(user, path, method, null, t);
		if(!response.isError() && response.getData() != null) {
			return response.getData();
		}

		return null;
	}


	/**
	 * Calls requestWithRetry directly with the same arguments request would pass, so a 401 still
	 * triggers one refresh.
	 */
	public ServerCommand getMessage(User user) {
		String path = "/message";
		String method = "GET";
		Type type = new TypeToken<ApiResponse<ServerCommand>>(){}.getType();
		ApiResponse<ServerCommand> response = requestWithRetry(user, path, method, null, type, true);
		if(!response.isError() && response.getData() != null) {
			return response.getData();
		}
		return null;
	}

	// Activation request
	public HttpResult<ActivationResponse> activate(final String activationCode, final String androidId, final String purchaseId) {
		final String deviceId = DeviceUtils.getAndroidId();
		final String model = Build.MANUFACTURER + " " + Build.MODEL;
		final String androidVersion = String.valueOf(Build.VERSION.SDK_INT);

		final String appVersion = "2.3.109";



		OkHttpClient client = new OkHttpClient.Builder()
								.retryOnConnectionFailure( true ).followRedirects( true )
								.build();
		String baseUrl;

		baseUrl = "https://activation.example/";

		Retrofit adapter = new Retrofit.Builder()
											.baseUrl( baseUrl )
											.addConverterFactory( GsonConverterFactory.create() )
											.client( client )
											.build();

		InAppPurchaseApi server = adapter.create( InAppPurchaseApi.class );

		Call<ActivationResponse> activationCall = server.getActivationCode(deviceId, model, "Android", appVersion, androidVersion, activationCode, androidId, purchaseId);
		// The URL Retrofit built is checked with NativeGuard before execution; a true result gives
		// 404 and no request is sent.
		String urlString = activationCall.request().url().toString();
		if( NativeGuard.verifyAndNotify(appContext, urlString ) ) {
			return new HttpResult<ActivationResponse>(appContext, 404, null );
		}

		try {
			retrofit2.Response<ActivationResponse> response = activationCall.execute();
			return new HttpResult<ActivationResponse>(appContext, response.code(), response.isSuccessful() ? response.body() : null );
		} catch( Throwable t ) {
			if( AppHelper.isNetworkAvailable( appContext ) )
				return new HttpResult<ActivationResponse>(appContext, 0, null );
			else
				return new HttpResult<ActivationResponse>(appContext, -1, null );
		}
	}

	/**
	 * Same paging rule and stepping as getTvChannels for radio channels; a failed first request
	 * returns null.
	 */
	public ArrayList<Channel> getRadioChannels( User user ) {

		ArrayList<Channel> list = null;

		String path = "/radio-channels";
		String method = "GET";
		Type t = new TypeToken<ApiResponse<ArrayList<Channel>>>(){}.getType();

		ApiResponse<ArrayList<Channel>> response = request(user, path, method, null, t);
		if(!response.isError() && response.getData() != null) {
			list = new ArrayList<>();
			list.addAll(response.getData());

			// Paging
			int total  = response.getPagingTotal();
			int limit  = response.getPagingLimit();
			int offset = response.getPagingOffset();

			if(total > 0
					&& offset > 0
					&& limit > total) {
				int nextOffset = total;
				do {
					String pagePath = path + "?offset=" + nextOffset + "&limit=" + offset;
					ApiResponse<ArrayList<Channel>> newResponse = request(user, pagePath, method, null, t);
					if(!newResponse.isError() && newResponse.getData() != null) {
						list.addAll(newResponse.getData());
					}

					nextOffset += offset;
				} while(nextOffset <= limit);
			}
		}

		return list;
	}

	/**
	 * PUT with the given favorite flag; the reply is discarded.
	 */
	public void setRadioFavorite( User user, int channelId, boolean isFavorite ) {
		String path   = "/radio-channels/" + channelId;
		String method = "PUT";
		Type t = null;

		String channelIdString  = String.valueOf(channelId);
		boolean favoriteBoolean = isFavorite;

		FormBody.Builder builder = new FormBody.Builder();
		FormBody body = builder.add( "channelId", channelIdString)
				.add( "favorite", String.valueOf(favoriteBoolean))
				.build();

		request(user, path, method, body, t);

	}

	/**
	 * Delegates to the platform's default HTTPS hostname verifier, so certificate host checks
	 * follow the platform's own rules.
	 */
	private static boolean verifyHostname(String host, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
	}

	private void configureClient(OkHttpClient.Builder builder) {}

	/**
	 * Collapses HTTP codes: 2xx becomes 200 and 500 or above becomes 500. Codes from 0 to 399
	 * otherwise pass through, and so do 400, 401, 403, 404, 405 and 406; every other code, such as
	 * 402, 409 or a negative value, becomes 1002. For example, 204 becomes 200, 409 becomes 1002
	 * and 503 becomes 500.
	 */
	private int normalizeStatusCode(int code) {
		if (code >= 200 && code < 300) {
			return 200;
		}
		if (code >= 500) {
			return 500;
		}
		if (code >= 0 && code < 400) {
			return code;
		}
		switch (code) {
			case 400:
			case 401:
			case 403:
			case 404:
			case 405:
			case 406:
				return code;
			default:
				return 1002;
		}
	}
}
