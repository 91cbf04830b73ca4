/*
 * Gson-mapped login reply holding tokens, user id, activation code and a map of per-version API
 * settings. The getters for version, token type, MAC algorithm and MAC key all derive from the
 * "v3" entry of that map, falling back to defaults when it is absent or empty.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;

import java.util.Map;

public class AuthToken extends ApiResponse {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    @SerializedName("user_id")
    private int userId;

    @SerializedName("activation_code")
    private String activationCode;

    /**
     * Only the "v3" inner map is ever read, for its token_type, mac_algorithm and mac_key entries.
     */
    @SerializedName("api")
    private Map<String, Map<String, String>> apiSettings;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Yields 3 only for a non-empty "v3" map; e.g. {"v3":{}} still gives 2.
     */
    public int getApiVersion() {
        if (apiSettings != null
                && apiSettings.get("v3") != null
                && apiSettings.get("v3").size() > 0) {
            return 3;
        }
        return 2;
    }

    /**
     * Falls back to "Bearer" at each missing level: no settings, an absent or empty v3 map, or an
     * empty token_type.
     */
    public String getTokenType() {
        if (AppHelper.isNullOrEmpty(apiSettings)) {
            return "Bearer";
        }
        Map<String, String> params = apiSettings.get("v3");
        if (AppHelper.isNullOrEmpty(params)) {
            return "Bearer";
        }
        String tokenType = params.get("token_type");
        if (TextUtils.isEmpty(tokenType)) {
            return "Bearer";
        }
        return tokenType;
    }

    /**
     * Gives null, never an empty string, when any level is missing; getMacKey follows the same
     * steps for mac_key.
     */
    public String getMacAlgorithm() {
        if (AppHelper.isNullOrEmpty(apiSettings)) {
            return null;
        }
        Map<String, String> params = apiSettings.get("v3");
        if (AppHelper.isNullOrEmpty(params)) {
            return null;
        }
        String macAlgorithm = params.get("mac_algorithm");
        if (TextUtils.isEmpty(macAlgorithm)) {
            return null;
        }
        return macAlgorithm;
    }

    public String getMacKey() {
        if (AppHelper.isNullOrEmpty(apiSettings)) {
            return null;
        }
        Map<String, String> params = apiSettings.get("v3");
        if (AppHelper.isNullOrEmpty(params)) {
            return null;
        }
        String macKey = params.get("mac_key");
        if (TextUtils.isEmpty(macKey)) {
            return null;
        }
        return macKey;
    }

    public String getActivationCode() {
        return activationCode;
    }
}
