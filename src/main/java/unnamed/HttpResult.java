/*
 * Pairs an HTTP status code with a parsed body and turns them into a success check and a
 * user-facing message. getErrorMessage tries, in order, a localized string mapped from the
 * server's message text, then one mapped from its error code, then a status-based fallback when
 * both are empty, and finally the raw server text. The phrase-to-resource map is static and filled
 * once when the class loads.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class HttpResult<T extends ApiError> {

    /**
     * Keys are exact server phrases; lookup is a plain HashMap get, so case and spacing must
     * match.
     */
    private static transient Map<String, Integer> ERROR_MESSAGES = new HashMap<>();

    static {
        ERROR_MESSAGES.put("Delta time very suspicious",
                R.string.api_error_message_delta_not_much);
        ERROR_MESSAGES.put("Access denied",
                R.string.api_error_message_access_denied);
        ERROR_MESSAGES.put("Username or password is incorrect",
                R.string.api_error_message_bad_credentials);
        ERROR_MESSAGES.put("Update application",
                R.string.api_error_message_update_application);
        ERROR_MESSAGES.put("Account is disabled",
                R.string.api_error_account_is_disabled);
        ERROR_MESSAGES.put("Device conflict - device_id mismatch",
                R.string.api_error_device_conflict);
    }

    private Context context;
    private int statusCode;
    private T body;

    public HttpResult(Context context, int statusCode, T body) {
        // Holding the application context rather than the caller's avoids retaining an activity
        // for as long as the result lives.
        this.context = context.getApplicationContext();
        this.statusCode = statusCode;
        this.body = body;
    }

    public T getBody() {
        return body;
    }

    // True unless the status is 2xx and the body carries neither an error code nor a message
    public boolean hasError() {
        return !(statusCode >= 200 && statusCode < 300
                && body != null
                && TextUtils.isEmpty(body.getErrorCode())
                && TextUtils.isEmpty(body.getErrorMessage()));
    }

    public String getErrorMessage() {
        String errorCode = null;
        String errorMessage = null;

        if (body != null) {
            errorCode = body.getErrorCode();
            errorMessage = body.getErrorMessage();
        }

        // Message text is tried before the code, so a known message wins even when the code also
        // maps; a null key simply misses.
        Integer stringResource = ERROR_MESSAGES.get(errorMessage);
        if (stringResource != null) {
            return context.getString(stringResource);
        }

        stringResource = ERROR_MESSAGES.get(errorCode);
        if (stringResource != null) {
            return context.getString(stringResource);
        }

        // Only reached when the body gave no text at all; e.g. a 404 with an empty body yields the
        // no-data string, -1 the connection-error string, and any unlisted status the generic one.
        if (TextUtils.isEmpty(errorMessage) && TextUtils.isEmpty(errorCode)) {
            if (statusCode == 404) {
                return context.getString(R.string.api_error_message_no_data);
            } else if (statusCode == 406) {
                return context.getString(R.string.api_error_message_access_denied);
            } else if (statusCode == 403) {
                return context.getString(R.string.api_error_message_forbidden);
            } else if (statusCode == -1) {
                return context.getString(R.string.server_connect_error);
            } else {
                return context.getString(R.string.api_error_message_generic);
            }
        }

        // Unmapped server text is shown as is, preferring the message; e.g. code "x" with an empty
        // message returns "x".
        return TextUtils.isEmpty(errorMessage) ? errorCode : errorMessage;
    }
}
