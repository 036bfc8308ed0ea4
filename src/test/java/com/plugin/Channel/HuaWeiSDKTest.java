/*
 * Checks HuaWeiSDK against HMSAgent's static, settable answers under Robolectric. setUp resets
 * those answers and the request logs, applies the static settings, and hands a fresh activity to
 * JniUtil. start() then runs the instance's init and drains the main looper, where every answer is
 * posted. Tests bill GOLD, drain again, and compare the callbacks gathered in events, the requests
 * HMSAgent logged, and the ids kept in the pay_request_ids preferences. One RSA pair, made once
 * for the class, both configures the pay keys and signs pay results, so signs built here verify
 * inside the SDK.
 */
package com.plugin.Channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.daqu.Motor3N.UnityPlayerNativeActivity;
import com.daqu.sdk.control.data.ConsumeCodeEntity;
import com.daqu.sdk.control.data.SdkEntity;
import com.daqu.sdk.control.sdk.SDKIFaceCallBack;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.game.GameLoginSignUtil;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.OrderResult;
import com.huawei.hms.support.api.pay.PayResultInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HuaWeiSDKTest {
    /**
     * Base64 of the pair's PKCS#8 private key and X.509 public key, the forms PaySignUtil decodes.
     */
    private static String privateKey;
    private static String publicKey;
    /**
     * The fee of 600 fen reaches the pay request as the amount "6.00".
     */
    private static final ConsumeCodeEntity GOLD = new ConsumeCodeEntity("001", "Gold", 600);
    /**
     * Each callback is recorded as "success <sdkId> <payCode>" or "fail <sdkId> <payCode>
     * <message>", in the order it arrives.
     */
    private final List<String> events = new ArrayList<>();
    private UnityPlayerNativeActivity activity;
    /**
     * JUnit makes a new test object for each test, so every test gets a fresh instance.
     */
    private HuaWeiSDK sdk = new HuaWeiSDK();

    @BeforeClass
    public static void keys() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        privateKey = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
        publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    @Before
    public void setUp() {
        // HMSAgent's answers and logs are static and outlive a test, so each one is put back.
        // Every test starts connected, signed in, with the sign check passing, pay answer 30000,
        // order answer 30006, no results and empty logs.
        HMSAgent.connectCode = 0;
        HMSAgent.Game.loginCode = 0;
        GameLoginSignUtil.checkPassed = true;
        HMSAgent.Pay.payCode = 30000;
        HMSAgent.Pay.payResult = null;
        HMSAgent.Pay.orderCode = 30006;
        HMSAgent.Pay.orderResult = null;
        HMSAgent.Pay.payRequests.clear();
        HMSAgent.Pay.orderRequests.clear();
        // The merchant and app ids come back in the pay request. privateKey and publicKey serve as
        // the pay keys for signing requests and checking results.
        HuaWeiSDK.init("app1", "merchant1", "gamePrivate", "gamePublic", privateKey, publicKey, 1);
        activity = Robolectric.setupActivity(UnityPlayerNativeActivity.class);
        JniUtil.setActivity(activity);
    }

    /**
     * Init only posts its HMS calls, so the drain is what runs connect, sign-in and the sign check
     * before the test goes on.
     */
    private void start() {
        sdk.init(activity, new SdkEntity(), new SDKIFaceCallBack() {
            @Override
            public void doSuccess(int sdkId, String payCode) {
                events.add("success " + sdkId + " " + payCode);
            }

            @Override
            public void doFail(int sdkId, String payCode, String message) {
                events.add("fail " + sdkId + " " + payCode + " " + message);
            }
        });
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The store the SDK keeps request ids in; mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences requestIds() {
        return activity.getSharedPreferences("pay_request_ids", 0);
    }

    /**
     * Seeds what an earlier run would leave behind: the id in the unchecked set and the pay code
     * "001" stored under that id. Init then finds the id and queries its order.
     */
    private void cacheBeforeStart(String requestId) {
        requestIds().edit().putStringSet("UN_CHECK_PAY_REQUEST_IDS", Collections.singleton(requestId))
                .putString(requestId, "001").commit();
    }

    /**
     * An id may sit in either place: as a key holding its pay code, or in the unchecked set. It
     * counts as dropped only when it is absent from both.
     */
    private boolean cached(String requestId) {
        return requestIds().contains(requestId) || requestIds()
                .getStringSet("UN_CHECK_PAY_REQUEST_IDS", Collections.<String>emptySet()).contains(requestId);
    }

    /**
     * requestId is the only non-empty text field besides sign, so the signed string is
     * "requestId=" followed by 22 digits, the same form as the SDK's own ids.
     */
    private PayResultInfo signedPayResult() {
        PayResultInfo info = new PayResultInfo();
        info.requestId = "2026010112000000000001";
        info.sign = PaySignUtil.rsaSign(PaySignUtil.getStringForSign(info), privateKey);
        return info;
    }

    @Test
    public void startConnectsSignsInAndPurchaseReachesHmsPay() {
        start();
        // init_id 1 marks a finished connect and results 1 a passed sign-in; 213 is the id every
        // callback carries.
        assertEquals(1, HuaWeiSDK.init_id);
        assertEquals(1, sdk.results);
        assertEquals(213, sdk.getSdkId());
        assertFalse(sdk.doMute());
        sdk.doBilling(GOLD);
        idle();
        assertEquals(1, HMSAgent.Pay.payRequests.size());
    }

    @Test
    public void refusedConnectShowsToastConnectsAgainAndFailsPurchase() {
        // A refused connect leaves init_id 0. Connecting is allowed again before billing, so the
        // reconnect that billing starts can succeed and raise init_id to 1.
        HMSAgent.connectCode = -1;
        start();
        assertEquals(0, HuaWeiSDK.init_id);
        HMSAgent.connectCode = 0;
        sdk.doBilling(GOLD);
        // The toast appears during doBilling, before the drain; the failure callback arrives only
        // after the drain.
        assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals(Arrays.asList("fail 213 001 init huawei fail!"), events);
        assertEquals(1, HuaWeiSDK.init_id);
    }

    @Test
    public void refusedSignInOrSignCheckSignsInAgainAndFailsPurchase() {
        // The first pass refuses sign-in while the check passes. The second lets sign-in pass and
        // has the check refuse. Both leave results at 0, and the same instance is started again in
        // each pass.
        for (boolean refuseSignIn : new boolean[]{true, false}) {
            events.clear();
            HMSAgent.Game.loginCode = refuseSignIn ? -1 : 0;
            GameLoginSignUtil.checkPassed = refuseSignIn;
            start();
            assertEquals(0, sdk.results);
            // Both answers now allow success, so the sign-in that billing starts brings results to
            // 1, while that purchase itself still fails.
            HMSAgent.Game.loginCode = 0;
            GameLoginSignUtil.checkPassed = true;
            sdk.doBilling(GOLD);
            idle();
            assertEquals(Arrays.asList("fail 213 001 login huawei fail!"), events);
            assertEquals(1, sdk.results);
        }
    }

    @Test
    public void payRequestIsConfiguredSignedAndCachedUntilItFails() {
        start();
        sdk.doBilling(GOLD);
        PayReq request = HMSAgent.Pay.payRequests.get(0);
        assertEquals("merchant1", request.merchantId);
        assertEquals("app1", request.applicationID);
        assertEquals("6.00", request.amount);
        assertTrue(request.requestId.matches("\\d{22}"));
        // Confirms the SDK signed the request with the configured private key over PaySignUtil's
        // sorted field string.
        assertTrue(PaySignUtil.checkSign(request, publicKey));
        // The looper has not run yet, so this shows the id is cached with its pay code before any
        // answer arrives.
        assertEquals("001", requestIds().getString(request.requestId, null));
        idle();
        // The default answer 30000 fails the purchase with "other error!" and removes the id from
        // both places.
        assertEquals(Arrays.asList("fail 213 001 other error!"), events);
        assertFalse(cached(request.requestId));
    }

    @Test
    public void paidAnswerSucceedsAndDropsCachedId() {
        start();
        // The first purchase gets code 0 with a result signed by the class's key; the second gets
        // code 30002 with no result. Both are expected to succeed, and neither id stays cached.
        HMSAgent.Pay.payCode = 0;
        HMSAgent.Pay.payResult = signedPayResult();
        sdk.doBilling(GOLD);
        idle();
        HMSAgent.Pay.payCode = 30002;
        HMSAgent.Pay.payResult = null;
        sdk.doBilling(GOLD);
        idle();
        assertEquals(Arrays.asList("success 213 001", "success 213 001"), events);
        for (PayReq request : HMSAgent.Pay.payRequests) {
            assertFalse(cached(request.requestId));
        }
    }

    @Test
    public void timeoutOrBadSignQueriesOrderAndDropsAnInvalidOne() {
        start();
        // The first purchase answers -1005. The second answers 0, but its requestId is changed
        // after signing, so the sign string differs and verification fails.
        HMSAgent.Pay.payCode = -1005;
        sdk.doBilling(GOLD);
        idle();
        HMSAgent.Pay.payCode = 0;
        HMSAgent.Pay.payResult = signedPayResult();
        HMSAgent.Pay.payResult.requestId = "forged";
        sdk.doBilling(GOLD);
        idle();
        // Neither purchase gives a callback. Each sends one order query for its own id, and the
        // default order answer 30006 drops that id.
        assertTrue(events.isEmpty());
        for (int i = 0; i < 2; i++) {
            String requestId = HMSAgent.Pay.payRequests.get(i).requestId;
            assertEquals(requestId, HMSAgent.Pay.orderRequests.get(i).getRequestId());
            assertFalse(cached(requestId));
        }
    }

    @Test
    public void idCachedBeforeStartIsQueriedAndPaidOrderIsStored() {
        cacheBeforeStart("r1");
        HMSAgent.Pay.orderCode = 0;
        // Order status 0 counts as paid, so the SDK should move the id's cached pay code "001" to
        // huawei_data in the default preferences.
        HMSAgent.Pay.orderResult = new OrderResult("r1", 0);
        start();
        assertEquals("r1", HMSAgent.Pay.orderRequests.get(0).getRequestId());
        assertEquals("001", PreferenceManager.getDefaultSharedPreferences(activity).getString("huawei_data", null));
        assertFalse(cached("r1"));
    }

    @Test
    public void networkErrorAsksAgainAfterThreeSeconds() {
        cacheBeforeStart("r1");
        HMSAgent.Pay.orderCode = 30012;
        start();
        // Code 30012 makes the SDK ask again 3000 ms later. After 2999 ms there is still one
        // query; one more millisecond brings the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertEquals(1, HMSAgent.Pay.orderRequests.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(2, HMSAgent.Pay.orderRequests.size());
    }

    @Test
    public void unfinishedOrderIsAskedLaterAndDroppedAfterTen() {
        cacheBeforeStart("r1");
        // 30005 keeps the id cached and asks again later. idleFor(3000*i) waits 3000, 6000, up to
        // 27000 ms, each wait bringing exactly one more query, and after the tenth query the id is
        // dropped.
        HMSAgent.Pay.orderCode = 30005;
        start();
        for (int i = 1; i < 10; i++) {
            assertTrue(cached("r1"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000 * i));
            assertEquals(i + 1, HMSAgent.Pay.orderRequests.size());
        }
        assertFalse(cached("r1"));
    }

    @Test
    public void hideStateBarMakesUnityActivityImmersiveFullScreen() {
        JniUtil.hideStateBar();
        // hideStateBar acts on the activity handed to JniUtil in setUp, leaving exactly these
        // three flags on its decor view.
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, activity.getWindow().getDecorView().getSystemUiVisibility());
    }
}
