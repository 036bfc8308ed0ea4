// Stand-in for the SDK-control layer's billing callback, which the host hands to a channel.
package com.daqu.sdk.control.sdk;

public interface SDKIFaceCallBack {
    void doSuccess(int sdkId, String payCode);

    void doFail(int sdkId, String payCode, String message);
}
