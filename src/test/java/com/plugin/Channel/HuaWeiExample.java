/*
 * Runs the channel by hand under Robolectric, with no game around it. It sets up the Unity
 * activity, hands it to JniUtil, applies the static HuaWeiSDK settings from system properties,
 * starts an instance, and then bills each product named in the pay property. After the start and
 * after every purchase it drains the main looper. That lets the HMSAgent answers posted there run,
 * and their callbacks print before the next step begins.
 */
package com.plugin.Channel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daqu.Motor3N.UnityPlayerNativeActivity;
import com.daqu.sdk.control.data.ConsumeCodeEntity;
import com.daqu.sdk.control.data.SdkEntity;
import com.daqu.sdk.control.sdk.SDKIFaceCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Does the host's part: Unity's activity handed to JniUtil, then the SDK-control layer's calls.
// mvn -q test -Dtest=HuaWeiExample -Dpay=001:Gold:600,002:Gems:1200
@RunWith(RobolectricTestRunner.class)
public class HuaWeiExample {

    @Test
    public void run() {
        UnityPlayerNativeActivity activity = Robolectric.setupActivity(UnityPlayerNativeActivity.class);
        JniUtil.setActivity(activity);
        JniUtil.hideStateBar();
        // Each setting defaults to an empty string when its property is absent, and
        // Integer.getInteger gives 0 for a missing or non-numeric payOri. The static settings are
        // applied before the instance's init, as setUp in the tests also does.
        HuaWeiSDK.init(System.getProperty("appId", ""), System.getProperty("payId", ""),
                System.getProperty("gameKeyPrivate", ""), System.getProperty("gameKeyPublic", ""),
                System.getProperty("payRsaPrivate", ""), System.getProperty("payRsaPublic", ""),
                Integer.getInteger("payOri", 0));
        HuaWeiSDK sdk = new HuaWeiSDK();
        sdk.init(activity, new SdkEntity(), new SDKIFaceCallBack() {
            @Override
            public void doSuccess(int sdkId, String payCode) {
                System.out.println("success " + sdkId + " " + payCode);
            }

            @Override
            public void doFail(int sdkId, String payCode, String message) {
                System.out.println("fail " + sdkId + " " + payCode + " " + message);
            }
        });
        // Runs the connect and sign-in answers posted to the main looper, so that billing begins
        // only after them.
        shadowOf(Looper.getMainLooper()).idle();
        // With no pay property, the split yields one empty entry, which the next check skips;
        // "001:Gold:600,002:Gems:1200" yields two purchases.
        for (String pay : System.getProperty("pay", "").split(",")) {
            if (pay.isEmpty()) {
                continue;
            }
            // An entry needs key, name and fee in that order. Fewer parts throw
            // ArrayIndexOutOfBoundsException, and a non-numeric fee throws NumberFormatException.
            String[] parts = pay.split(":");
            sdk.doBilling(new ConsumeCodeEntity(parts[0], parts[1], Integer.parseInt(parts[2])));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
