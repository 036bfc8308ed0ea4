// Stand-in for the SDK-control layer's sign-in callback; this channel never calls it.
package com.daqu.sdk.control;

public interface ISDKLoginCallBack {
}
