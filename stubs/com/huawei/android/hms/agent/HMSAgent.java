// Stand-in for Huawei HMS's agent (connect, update check, game sign-in, pay, order query); no
// service behind it. Each answer is posted to the main looper, as the service's would come later.
// Defaults: connected, signed in, pay not paid, order not found; only tests set other answers.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.pay.handler.GetOrderHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.OrderRequest;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.OrderResult;
import com.huawei.hms.support.api.pay.PayResultInfo;

import java.util.ArrayList;
import java.util.List;

public final class HMSAgent {
    public static int connectCode = 0;

    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /**
     * Ignores the activity and reaches no service here, unlike the real agent, which connects to
     * HMS through that activity.
     */
    public static void connect(Activity activity, final ConnectHandler handler) {
        post(() -> handler.onConnect(connectCode));
    }

    // No update is offered.
    public static void checkUpdate(Activity activity) {
    }

    public static final class Game {
        public static int loginCode = 0;

        public static void login(final LoginHandler handler, int authType) {
            post(() -> handler.onResult(loginCode, loginCode == 0 ? new GameUserData(1) : null));
        }
    }

    public static final class Pay {
        public static int payCode = 30000; // not paid
        public static PayResultInfo payResult;
        public static int orderCode = 30006; // no such order
        public static OrderResult orderResult;
        public static final List<PayReq> payRequests = new ArrayList<>();
        public static final List<OrderRequest> orderRequests = new ArrayList<>();

        public static void pay(PayReq request, final PayHandler handler) {
            payRequests.add(request);
            post(() -> handler.onResult(payCode, payResult));
        }

        public static void getOrderDetail(OrderRequest request, final GetOrderHandler handler) {
            orderRequests.add(request);
            post(() -> handler.onResult(orderCode, orderResult));
        }
    }
}
