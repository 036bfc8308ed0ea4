// Stand-in for HMS's check of a player's sign-in sign, which the service's server does: no server
// behind it. The answer is posted to the main looper; it passes unless a test sets checkPassed.
package com.huawei.android.hms.agent.game;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.game.handler.ICheckLoginSignHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;

public class GameLoginSignUtil {
    public static boolean checkPassed = true;

    public static void checkLoginSign(String appId, String cpId, String privateKey, String publicKey,
                                      GameUserData userData, final ICheckLoginSignHandler handler) {
        // Every argument but the handler is ignored here, whereas the real check sends the app id,
        // keys and player data to be verified.
        HMSAgent.post(() -> handler.onCheckResult(checkPassed ? "0" : "-1", checkPassed ? "ok" : "refused", checkPassed));
    }
}
