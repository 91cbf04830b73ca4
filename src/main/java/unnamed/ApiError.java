package unnamed;

/**
 * Error fields that many responses share. The message can come from "message" or
 * "error_description".
 */
public class ApiError {

    @ale(a = "error")
    private String errorCode;

    @ale(a = "message", b = "error_description")
    private String errorMessage;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
