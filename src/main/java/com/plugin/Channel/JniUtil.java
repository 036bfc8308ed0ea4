/*
 * Keeps a static reference to the Unity activity and hides the system bars on its window, choosing
 * flags by API level. setActivity or setApp must run before hideStateBar, which otherwise
 * dereferences null.
 */
package com.plugin.Channel;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import com.daqu.Motor3N.UnityPlayerNativeActivity;

public class JniUtil {
    /**
     * Null until setActivity or setApp is called; every window call below goes through it.
     */
    private static UnityPlayerNativeActivity app;

    public static void setActivity(UnityPlayerNativeActivity activity) {
        JniUtil.setApp(activity);
    }

    public static UnityPlayerNativeActivity getApp() {
        return app;
    }

    public static void setApp(UnityPlayerNativeActivity app) {
        JniUtil.app = app;
    }

    @SuppressLint("NewApi")
    public static void hideStateBar()
    {
        // Below API 14 nothing changes; in the two-step branches the second call reads back the
        // current flags and ORs in one more, so the first setting is kept.
        if (Build.VERSION.SDK_INT >= 19) {
            // 隐藏导航栏+状态栏，沉浸式全屏
            app.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 16) {
            // 低调模式
            app.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            // 隐藏导航栏
            app.getWindow().getDecorView().setSystemUiVisibility(
                    app.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 16) {
            // 隐藏状态栏
            app.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            // 布局延伸到状态栏区域
            app.getWindow().getDecorView().setSystemUiVisibility(
                    app.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }
}
