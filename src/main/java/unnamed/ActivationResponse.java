/*
 * Gson-mapped activation reply that adds a nested result object to the inherited error fields.
 * getActivationCode returns null when no result was parsed.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class ActivationResponse extends ApiError {

    /**
     * Filled from a "result" key or, failing that, a "data" key.
     */
    @SerializedName(value = "result", alternate = "data")
    private ResultData resultData;

    public String getActivationCode() {
        return resultData != null ? resultData.getActivationCode() : null;
    }

    class ResultData {

        @SerializedName("activation_code")
        private String activationCode;

        String getActivationCode() {
            return activationCode;
        }
    }
}
