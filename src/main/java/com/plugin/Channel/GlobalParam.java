/*
 * Static, process-wide channel settings for app, pay and keys, plus one int; they stay null or 0
 * until something assigns them.
 */
package com.plugin.Channel;

public class GlobalParam {
    public static String APP_ID;
    public static String PAY_ID;
    public static String GAME_PRIVATE_KEY;
    public static String GAME_PUBLIC_KEY;
    public static String PAY_RSA_PRIVATE;
    public static String PAY_RSA_PUBLIC;
    public static int PAY_ORI;
}
