/*
 * Wraps a Gson-parsed API reply that carries a payload of type T, plus a status code set from
 * outside because it is not part of the JSON. Callers check isError, then read getData or the
 * paging numbers. On failure, getLocalizedError turns the server's English error text, or else the
 * status code, into a string resource taken from the app context. hasErrorOfKind groups known
 * server messages so callers can branch on credential or activation failures without comparing
 * strings themselves.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import android.content.Context;
import android.text.TextUtils;

import com.mimetec.stalkertv.app.App;

import java.util.HashMap;
import java.util.Map;

public class ApiResponse<T>
{
    @SerializedName("error")
    private String error;
    /**
     * The "message" field also accepts the JSON key "error_description", and data below also
     * accepts "result".
     */
    @SerializedName(value = "message", alternate = {"error_description"})
    private String message;
    @SerializedName("paging")
    private Paging paging;
    @SerializedName(value = "data", alternate = {"result"})
    private T data;

    /**
     * Being transient keeps Gson from reading or writing it, so only the constructors and
     * setStatusCode set it.
     */
    private transient int statusCode;

    /**
     * Keys are exact server texts, so the lookup is case-sensitive and must match the whole
     * string; several texts may share one resource, as the two certificate messages do.
     */
    private static transient Map<String, Integer> messageToResId = new HashMap<String, Integer>();

    static
    {
        messageToResId.put("Delta time very suspicious", R.string.api_error_message_delta_not_much);
        messageToResId.put("Access denied", R.string.api_error_message_access_denied);
        messageToResId.put("Username or password is incorrect", R.string.api_error_message_bad_credentials);
        messageToResId.put("Update application", R.string.api_error_message_update_application);
        messageToResId.put("Account is disabled", R.string.api_error_account_is_disabled);
        messageToResId.put("Device conflict - device_id mismatch", R.string.api_error_device_conflict);
        messageToResId.put("Activation code not found", R.string.api_error_activation_code_not_found);
        messageToResId.put("License key not found", R.string.api_error_activation_code_not_found);
        messageToResId.put("Activation code missing", R.string.api_error_activation_code_missing);
        messageToResId.put("Automatic activation code issuing disabled for user.", R.string.api_error_auto_activation_disabled);
        messageToResId.put("Activation code mismatch", R.string.api_error_activation_code_mismatch);
        messageToResId.put("Meta data mismatch", R.string.api_error_meta_data_mismatch);
        messageToResId.put("Certificate server error - unable to create certificate", R.string.api_error_certificate);
        messageToResId.put("Unable to decode certificate server response", R.string.api_error_certificate);
        messageToResId.put("operator_id mismatch", R.string.api_error_operator_mismatch);
    }

    /**
     * Defaults to 200, so a response built by Gson counts as a success unless its error or message
     * fields are filled.
     */
    public ApiResponse()
    {
        this.statusCode = 200;
    }

    public ApiResponse(int code)
    {
        this.statusCode = code;
    }

    public String getError()
    {
        return error;
    }

    public String getMessage()
    {
        return message;
    }

    /**
     * Checks run in this order: a mapped message, then a mapped error, then the status-code table
     * (only when both texts are empty), then the raw text. For example, message "Access denied"
     * gives the access-denied resource, both texts empty with code 1003 gives session-expired, and
     * an empty message with an unmapped error "timeout" returns "timeout" as is.
     */
    public String getLocalizedError()
    {
        Context context = App.getInstance();

        // HashMap.get with a null message returns null, because no null key is stored, so the code
        // falls through to the next check.
        Integer resId = messageToResId.get(message);
        if (resId != null)
        {
            return context.getString(resId);
        }

        resId = messageToResId.get(error);
        if (resId != null)
        {
            return context.getString(resId);
        }

        if (TextUtils.isEmpty(message) && TextUtils.isEmpty(error))
        {
            switch (statusCode)
            {
                case 1000:
                case 1003:
                    return context.getString(R.string.api_error_session_expired);
                case 1001:
                case 500:
                    return context.getString(R.string.api_error_server);
                case 1004:
                    return context.getString(R.string.this_field_is_required);
                case 1005:
                    return context.getString(R.string.api_error_version_expired);
                case 1006:
                    return context.getString(R.string.api_error_message_delta_not_much);
                case 403:
                    return context.getString(R.string.api_error_message_forbidden);
                case 404:
                    return context.getString(R.string.api_error_message_no_data);
                case 406:
                    return context.getString(R.string.api_error_message_access_denied);
                default:
                    // Any code not listed, including 200, gives the generic message.
                    return context.getString(R.string.api_error_message_generic);
            }
        }

        // At this point at least one text is non-empty and unmapped, and message is preferred over
        // error.
        if (TextUtils.isEmpty(message))
        {
            return error;
        }

        return message;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    /**
     * This and the two paging getters below return 0 when the reply had no paging object.
     */
    public int getPagingTotal()
    {
        return paging == null ? 0 : paging.getTotal();
    }

    public int getPagingLimit()
    {
        return paging == null ? 0 : paging.getLimit();
    }

    public int getPagingOffset()
    {
        return paging == null ? 0 : paging.getOffset();
    }

    public T getData()
    {
        return data;
    }

    /**
     * A non-empty error or message means failure even with status 200, and a status outside
     * 200–299 means failure even when both texts are empty.
     */
    public boolean isError()
    {
        if (!TextUtils.isEmpty(getError()) || !TextUtils.isEmpty(getMessage()))
        {
            return true;
        }

        if (statusCode < 200 || statusCode >= 300)
        {
            return true;
        }

        return false;
    }

    /**
     * Kind 0 matches the bad-credentials message, and kind 1 matches any of the activation,
     * licence, operator or certificate messages. Only the message field is compared, never error,
     * and any other kind returns false. For example, message "License key not found" gives true
     * for kind 1 and false for kind 0.
     */
    public boolean hasErrorOfKind(int kind)
    {
        switch (kind)
        {
            case 0:
                return "Username or password is incorrect".equals(getMessage());
            case 1:
                return "Activation code not found".equals(getMessage()) ||
                        "Reached limit the number of codes for user.".equals(getMessage()) ||
                        "Automatic activation code issuing disabled for user.".equals(getMessage()) ||
                        "Activation code missing".equals(getMessage()) ||
                        "License key not found".equals(getMessage()) ||
                        "Meta data mismatch".equals(getMessage()) ||
                        "operator_id mismatch".equals(getMessage()) ||
                        "Certificate server error - unable to create certificate".equals(getMessage()) ||
                        "Unable to decode certificate server response".equals(getMessage()) ||
                        "Activation code mismatch".equals(getMessage());
            default:
                return false;
        }
    }
}
