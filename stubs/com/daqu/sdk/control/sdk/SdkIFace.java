// Stand-in for the SDK-control layer's channel interface, through which it drives a channel.
package com.daqu.sdk.control.sdk;

import android.content.Context;

import com.daqu.sdk.control.ISDKLoginCallBack;
import com.daqu.sdk.control.data.ConsumeCodeEntity;
import com.daqu.sdk.control.data.SdkEntity;

public interface SdkIFace {
    void init(Context context, SdkEntity entity, SDKIFaceCallBack callBack);

    void sdkLogin(ISDKLoginCallBack callBack);

    void doExit();

    boolean doMute();

    void doResume();

    void doPause();

    void doBilling(ConsumeCodeEntity codeEntity);

    int getSdkId();

    void doMore();
}
