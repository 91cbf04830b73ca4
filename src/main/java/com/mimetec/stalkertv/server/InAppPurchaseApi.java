package com.mimetec.stalkertv.server;

import unnamed.ActivationResponse;
import unnamed.bhh;
import unnamed.bic;
import unnamed.biq;

public interface InAppPurchaseApi {
    /**
     * Every parameter is sent as a query parameter named by its annotation; serialNum goes out as
     * meta_1.
     */
    @bic(a = "api/v1/activation-codes?source=android")
    bhh<ActivationResponse> getActivationCode(
            @biq(a = "meta_1") String serialNum,
            @biq(a = "meta_2") String meta2,
            @biq(a = "meta_3") String meta3,
            @biq(a = "smac_data[app_version]") String appVersion,
            @biq(a = "smac_data[android_version]") String androidVersion,
            @biq(a = "packageName") String appName,
            @biq(a = "productId") String productId,
            @biq(a = "token") String token);
}
