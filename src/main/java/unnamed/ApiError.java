/*
 * Gson-mapped error code and message shared by response types; HttpResult reads both to judge
 * failure and pick the text to show.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class ApiError {

    @SerializedName("error")
    private String errorCode;

    @SerializedName(value = "message", alternate = "error_description")
    private String errorMessage;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
