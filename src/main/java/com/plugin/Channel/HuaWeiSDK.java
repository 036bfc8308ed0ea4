/*
 * Connects the HMS agent to the SdkIFace channel interface. init(Context, ...) stores the activity
 * and callback, loads pending request ids from SharedPreferences and connects; a successful
 * connection then starts game login, an update check and a recheck of unconfirmed orders.
 * doBilling builds and signs a PayReq, caches its request id with the pay code before paying, and
 * reports the outcome through SDKIFaceCallBack. Orders with an unclear result stay cached and are
 * later queried by checkPay and hwCheckPay, which store the pay code under "huawei_data" once
 * confirmed. The static init must fill GlobalParam first, since all signing and verification read
 * it.
 */
package com.plugin.Channel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import com.daqu.sdk.control.ISDKLoginCallBack;
import com.daqu.sdk.control.data.ConsumeCodeEntity;
import com.daqu.sdk.control.data.SdkEntity;
import com.daqu.sdk.control.sdk.SDKIFaceCallBack;
import com.daqu.sdk.control.sdk.SdkIFace;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.GameLoginSignUtil;
import com.huawei.android.hms.agent.game.handler.ICheckLoginSignHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.android.hms.agent.pay.handler.GetOrderHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.OrderRequest;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.OrderResult;
import com.huawei.hms.support.api.pay.PayResultInfo;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

@SuppressLint("DefaultLocale")
public class HuaWeiSDK implements SdkIFace{

    static final String TAG = "PayUtil";
    /**
     * Static connection state: -1 until the HMSAgent.connect callback arrives, then 1 on success
     * or 0 on failure; doBilling rejects only 0, so billing while the connection is still pending
     * falls through to the login check.
     */
    public static int init_id=-1;
    Activity mActivity;
    SdkEntity sdkEntity;
    SDKIFaceCallBack sdkiFaceCallBack;
    final int sdkId=213;
    String PAY_RSA_PUBLIC="";
    /**
     * Login flag read by doBilling: 0 until the login handler reports a good result, then 1; a
     * failed login resets it to 0.
     */
    public int results=0;
    Handler handler1 = new Handler();

    @Override
    public void init(Context context, SdkEntity entity, SDKIFaceCallBack callBack) {
        // The context must be an Activity, because payment runs on its UI thread and the
        // preferences and Toast use it; any other Context throws ClassCastException here.
        mActivity = (Activity) context;
        sdkEntity = entity;
        sdkiFaceCallBack = callBack;
        // The fields are assigned first because init(Activity) reads mActivity, and the connect
        // callback later relies on the activity and the callback.
        init(mActivity);
    }
    @Override
    public void sdkLogin(ISDKLoginCallBack callBack) {
    }

    @Override
    public void doExit() {

    }

    @Override
    public boolean doMute() {
        return false;
    }

    @Override
    public void doResume() {

    }

    @Override
    public void doPause() {

    }

    @Override
    public void doBilling(ConsumeCodeEntity codeEntity) {
        // After a failed connection, billing shows a network toast, starts a new connection and
        // fails this purchase at once; the caller must bill again once init_id turns 1.
        if(init_id == 0){
            final String  paycode = codeEntity.getKey();
            Toast toast = Toast.makeText(mActivity, "网络异常，请检查网络", Toast.LENGTH_SHORT);
            toast.show();
            init(mActivity);
            sdkiFaceCallBack.doFail(sdkId,paycode,"init huawei fail!");
            return;
        }

        // With no login yet, a login is started and the purchase fails straight away, since login
        // reports back asynchronously.
        if (results==0){
            final String  paycode = codeEntity.getKey();
            login(1, mActivity);
            sdkiFaceCallBack.doFail(sdkId,paycode,"login huawei fail!");
            return;
        }
        PayReq payReq = new PayReq();
        final String paycode = codeEntity.getKey();
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
// 支付请求包
        SecureRandom mSecureRandom = new SecureRandom();
        // nextInt may be negative, so the remainder lies in -99999..99999 and is flipped to
        // 0..99999; for example -42 becomes 42 and formats as 00042, keeping the suffix five
        // digits after the 17-character timestamp.
        int mInt = mSecureRandom.nextInt() % 100000;
        if (mInt < 0) {
            mInt = 0 - mInt;
        }
        String requestId = String.format("%s%05d",mSimpleDateFormat.format(new Date()) , mInt);
        DecimalFormat mDecimalFormat = new DecimalFormat("0.00");
        // The fee is in hundredths and becomes a two-decimal amount: 600 gives 6.00 and 5 gives
        // 0.05.
        String price = mDecimalFormat.format(codeEntity.getFeeNum() / 100f);
        String productName = codeEntity.getName();
        String productDesc = codeEntity.getName();
        payReq.productName = productName;
        payReq.productDesc = productDesc;
//        使用华为开发者联盟申请的支付id
        payReq.merchantId = GlobalParam.PAY_ID;
//        使用华为开发者联盟游戏服务申请的应用ID
        payReq.applicationID = GlobalParam.APP_ID;
//        支付金额，单位RMB
        payReq.amount = price;
//        商户订单号，由时间戳和随机数组成
        payReq.requestId = requestId;
        payReq.country = "CN";
//        货币代码ISO 4217
        payReq.currency = "CNY";
        payReq.sdkChannel = 1;
        payReq.urlVer = "2";
//        商户名称
        payReq.merchantName = "示例商户";
        payReq.serviceCatalog = "X6";
//        华为Pay预留字段，这里填商品描述
        payReq.extReserved = productDesc;
        //华为支付平台用来校验参数的签名值
        payReq.sign = PaySignUtil.rsaSign(PaySignUtil.getStringForSign(payReq), GlobalParam.PAY_RSA_PRIVATE);
        // Cached before paying so that, if the result is unclear or the app stops, checkPay can
        // still query this order after the next successful connection.
        addRequestIdToCache(requestId, paycode);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HMSAgent.Pay.pay(payReq, new PayHandler() {
                    @Override
                    public void onResult(int retCode, PayResultInfo payInfo) {
                        if ((retCode == 0) && (payInfo != null)) {
                            /**
                             * 验签，利用支付公钥对华为支付回调应答进行验签
                             */
                            boolean checkRst = PaySignUtil.checkSign(payInfo, GlobalParam.PAY_RSA_PUBLIC);
                            if (checkRst) {//验签成功，订单支付成功，可发货
                                sdkiFaceCallBack.doSuccess(sdkId, paycode);
                                // The id is removed only on a definite outcome, so unclear orders
                                // stay cached for checkPay.
                                removeCacheRequestId(payReq.getRequestId());
                            } else {
                                // 验签失败，查询缓存中的订单
                                checkPay();
                            }
                        } else if (retCode == -1005 || retCode == 30005) {
                            // 超时，查询缓存中的订单
                            checkPay();
                        } else if (retCode == 30002) {
                            sdkiFaceCallBack.doSuccess(sdkId, paycode);
                            removeCacheRequestId(payReq.getRequestId());
                        }
                        else//支付失败，取消订单
                        {
                            // Every other code fails the purchase and drops the cached id, so that
                            // order is never queried again.
                            sdkiFaceCallBack.doFail(sdkId, paycode, "other error!");
                            removeCacheRequestId(payReq.getRequestId());
                        }
                    }
                });
            }});

    }

    private static final String UNCHECKPAYREQUESTID = "UN_CHECK_PAY_REQUEST_IDS";
    /**
     * Loaded in init(Activity) and written back to SharedPreferences on every change; it is null
     * before that, so doBilling must not run earlier.
     */
    Set<String> unCheckPayRequestId = null;
    @SuppressLint("NewApi")
    private void addRequestIdToCache(String requestId, String paycode){
        unCheckPayRequestId.add(requestId);
        SharedPreferences sp = mActivity.getSharedPreferences("pay_request_ids", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet(UNCHECKPAYREQUESTID, unCheckPayRequestId);
        editor.putString(requestId, paycode);
        editor.commit();
    }
    @SuppressLint("NewApi")
    private void removeCacheRequestId(String reqId){
        if(reqId != null){
            unCheckPayRequestId.remove(reqId);
            SharedPreferences sp = mActivity.getSharedPreferences("pay_request_ids", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putStringSet(UNCHECKPAYREQUESTID, unCheckPayRequestId);
            editor.remove(reqId);
            editor.commit();
        }
    }

    /**
     * Returns "0" when no pay code was stored for the id, which checkPay treats as a signal to
     * stop.
     */
    private String getPayCodeFromCache(String requestId){
        String paycode = "0";
        SharedPreferences sp = mActivity.getSharedPreferences("pay_request_ids", Context.MODE_PRIVATE);
        paycode = sp.getString(requestId, "0");
        return paycode;
    }


    @Override
    public int getSdkId() {
        return sdkId;
    }

    @Override
    public void doMore() {

    }
    @SuppressLint("NewApi")
    public void init(final Activity activity){

        SharedPreferences sp = mActivity.getSharedPreferences("pay_request_ids", Context.MODE_PRIVATE);
        unCheckPayRequestId = sp.getStringSet(UNCHECKPAYREQUESTID, new HashSet<String>());
        HMSAgent.connect(activity, new ConnectHandler() {
            @Override
            public void onConnect(int retCode) {
                // On success, login, the update check and the recheck of cached orders all start
                // from this callback; on failure init_id is set to 0 so doBilling will reconnect.
                if(retCode==0){
                    init_id = 1;
                    login(1, activity);
                    HMSAgent.checkUpdate(activity);
                    checkPay();
                }else{
                    init_id = 0;
                }
            }
        });
    }

    /**
     * Sets results asynchronously, so callers cannot rely on it right after this returns.
     */
    public void login(int authType, final Activity activity) {// 华为登录接口
        HMSAgent.Game.login(new LoginHandler() {
            @Override
            public void onResult(int retCode, GameUserData userData) {
                if ((retCode == 0) && (userData != null)) {
                    // 已认证用户需校验登录签名
                    if (userData.getIsAuth() == 1) {
                        // The signature check reports back separately and may later overwrite
                        // results with its own outcome.
                        GameLoginSignUtil.checkLoginSign(GlobalParam.APP_ID,
                                GlobalParam.PAY_ID,
                                GlobalParam.GAME_PRIVATE_KEY,
                                GlobalParam.GAME_PUBLIC_KEY,
                                userData,
                                new ICheckLoginSignHandler() {
                                    @Override
                                    public void onCheckResult(String code,
                                                              String resultDesc,
                                                              boolean isCheckSuccess) {
                                        if (isCheckSuccess) {
                                            results = 1;
                                        } else {
                                            results = 0;
                                        }
                                    }
                                });
                    }
                    // Any good login sets results to 1 at once, whatever the later signature check
                    // reports.
                    results = 1;
                } else {
                    results = 0;
                }
            }

            @Override
            public void onChange() {
                // When the account changes, login starts again with auth type 1 rather than the
                // original authType.
                login(1, activity);
            }
        }, authType);
    }

    /**
     * 游戏初始化
     * @param appId
     * @param payId
     * @param gameKeyPrivate
     * @param payRsaPublic
     */
    public static void init(String appId, String payId, String gameKeyPrivate,String gameKeyPublic, String payRsaPrivate,
                            String payRsaPublic,int payOri) {
        // Must run before init(Context, ...) and any billing, since signing, the login check and
        // verification all read these GlobalParam values.
        GlobalParam.APP_ID = appId;
        GlobalParam.PAY_ID = payId;
        GlobalParam.GAME_PRIVATE_KEY = gameKeyPrivate;
        GlobalParam.GAME_PUBLIC_KEY = gameKeyPublic;
        GlobalParam.PAY_RSA_PRIVATE = payRsaPrivate;
        GlobalParam.PAY_RSA_PUBLIC = payRsaPublic;
        GlobalParam.PAY_ORI = payOri;
    }

    Handler handler = new Handler();

    /**
     * Retry count for the 30005 branch, shared by all orders being checked, that sets a growing
     * delay.
     */
    private int checkPayFail=1;
    private void checkPay() {
        // Nothing to do before init(Activity) has loaded the set, or when no order is pending.
        if (unCheckPayRequestId == null || unCheckPayRequestId.isEmpty()) {
            return;
        }
        for (final String reqId : unCheckPayRequestId){
            final String paycode = getPayCodeFromCache(reqId);
            // An id with no stored pay code ends the whole scan, so ids after it in the set are
            // not queried on this pass.
            if(paycode.equals("0") || paycode.equals("")){return;}
            //华为渠道接入需要进行订单查询接口调用
            final OrderRequest ir = new OrderRequest();
//			*订单号
            ir.setRequestId(reqId);
//			*当前时间，13位时间戳
            ir.setTime(String.valueOf(System.currentTimeMillis()));
            ir.setKeyType("1");
            ir.setMerchantId(GlobalParam.PAY_ID);
            // Signed after every field is set, as in doBilling.
            ir.sign = PaySignUtil.rsaSign(PaySignUtil.getStringForSign(ir), GlobalParam.PAY_RSA_PRIVATE);
            // Each query runs asynchronously; the loop does not wait, and cache removal happens in
            // the callbacks.
            hwCheckPay(ir, paycode);
        }
    }


    private void hwCheckPay(final OrderRequest ir, final String paycode) {
        //华为渠道接入需要进行订单查询接口调用
        HMSAgent.Pay.getOrderDetail(ir, new GetOrderHandler() {
            @Override
            public void onResult(int retCode, final OrderResult orderResult) {
                // Falls back to the request's own id when no result object is returned, so the
                // cache entry can still be removed.
                String reqId = orderResult != null ? orderResult.getRequestId() : ir.getRequestId();
                if (orderResult != null) {
                    // A result already marked successful is recorded as paid without a signature
                    // check.
                    boolean isSuccess = orderResult.getStatus().isSuccess();
                    if (isSuccess) {
                        PreferencesUtils.putString(mActivity, "huawei_data", paycode);
                        removeCacheRequestId(reqId);
                        return;
                    }
                }
                if ((retCode == 0) && (orderResult != null)) {
                    //商户侧验签（其中publicKey为支付公钥）
                    boolean checkRst = PaySignUtil.checkSign(orderResult, GlobalParam.PAY_RSA_PUBLIC);
                    if (checkRst) {
                        //验签成功，记录已支付的计费点
                        PreferencesUtils.putString(mActivity, "huawei_data", paycode);
                        removeCacheRequestId(reqId);

                    }
                } else if (retCode == 30012 || retCode == 30013) {
                    //网络错误
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Network errors retry the same signed request every 3 seconds with no
                            // limit.
                            hwCheckPay(ir, paycode);
                        }
                    }, 3000);
                }else if(retCode == 30002){
                    PreferencesUtils.putString(mActivity, "huawei_data", paycode);
                    removeCacheRequestId(reqId);
                }else if(retCode == 30005){
                    // 延时重试，间隔逐次加长，超过10次后放弃该订单
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            hwCheckPay(ir, paycode);
                        }
                    }, 3000*checkPayFail);
                    // Delays grow as 3 s, 6 s, 9 s and so on; once the count passes 10 it resets
                    // to 0 and the order is dropped, though the retry just posted still runs.
                    checkPayFail += 1;
                    if(checkPayFail>10){
                        checkPayFail = 0;
                        removeCacheRequestId(reqId);
                    }
                }
                else {//其他情况视为无效订单，移出缓存
                    removeCacheRequestId(reqId);
                }
            }
        });

    }

}
