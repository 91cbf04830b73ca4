package unnamed;

import com.google.gson.annotations.SerializedName;

import android.content.Context;
import android.text.TextUtils;

import com.mimetec.stalkertv.app.App;

import java.util.HashMap;
import java.util.Map;

/**
 * API envelope. The alternate names also accept error_description as the message and result as the
 * data.
 */
public class ApiResponse<T>
{
    @SerializedName("error")
    private String error;
    @SerializedName(value = "message", alternate = {"error_description"})
    private String message;
    @SerializedName("paging")
    private Paging paging;
    @SerializedName(value = "data", alternate = {"result"})
    private T data;

    /**
     * Transient so it is not taken from the body. It defaults to 200 unless set by the constructor
     * or setter.
     */
    private transient int statusCode;

    /**
     * Maps exact server texts to string resources. Two activation texts share one resource, as do
     * the two certificate texts.
     */
    private static transient Map<String, Integer> messageToResId = new HashMap<String, Integer>();

    static
    {
        messageToResId.put("Delta time very suspicious", 2131689757);
        messageToResId.put("Access denied", 2131689760);
        messageToResId.put("Username or password is incorrect", 2131689758);
        messageToResId.put("Update application", 2131689762);
        messageToResId.put("Account is disabled", 2131689506);
        messageToResId.put("Device conflict - device_id mismatch", 2131689594);
        messageToResId.put("Activation code not found", 2131689511);
        messageToResId.put("License key not found", 2131689511);
        messageToResId.put("Activation code missing", 2131689705);
        messageToResId.put("Automatic activation code issuing disabled for user.", 2131689703);
        messageToResId.put("Activation code mismatch", 2131689704);
        messageToResId.put("Meta data mismatch", 2131689563);
        messageToResId.put("Certificate server error - unable to create certificate", 2131689586);
        messageToResId.put("Unable to decode certificate server response", 2131689586);
        messageToResId.put("operator_id mismatch", 2131689735);
    }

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
     * Lookup order is message in the map, then error in the map, then the status code when both
     * are empty, and finally the raw text with message preferred. Needs the App instance to exist.
     */
    public String getLocalizedError()
    {
        Context context = App.getInstance();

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
            // Codes in the 1000 range are matched here next to HTTP codes. Any code not listed
            // gets a generic resource.
            switch (statusCode)
            {
                case 1000:
                case 1003:
                    return context.getString(2131689759);
                case 1001:
                case 500:
                    return context.getString(2131689753);
                case 1004:
                    return context.getString(2131689756);
                case 1005:
                    return context.getString(2131689628);
                case 1006:
                    return context.getString(2131689757);
                case 403:
                    return context.getString(2131689763);
                case 404:
                    return context.getString(2131689761);
                case 406:
                    return context.getString(2131689760);
                default:
                    return context.getString(2131689776);
            }
        }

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
     * Any error or message text counts as a failure even with a 2xx status, and any non-2xx status
     * counts as a failure without text.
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
     * Only kinds 0 and 1 are recognized, and both compare only the message field. Any other kind
     * returns false.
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
