/*
 * Retrofit declaration of one GET call that asks the server for an activation code. Every argument
 * is sent as a query parameter and the reply is an ActivationResponse.
 */
package com.mimetec.stalkertv.server;

import unnamed.ActivationResponse;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface InAppPurchaseApi {
    /**
     * Arguments go out under their query keys, not their names: serialNum is sent as meta_1, and
     * the two versions are nested under smac_data[...].
     */
    @GET("api/v1/activation-codes?source=android")
    Call<ActivationResponse> getActivationCode(
            @Query("meta_1") String serialNum,
            @Query("meta_2") String meta2,
            @Query("meta_3") String meta3,
            @Query("smac_data[app_version]") String appVersion,
            @Query("smac_data[android_version]") String androidVersion,
            @Query("packageName") String appName,
            @Query("productId") String productId,
            @Query("token") String token);
}
