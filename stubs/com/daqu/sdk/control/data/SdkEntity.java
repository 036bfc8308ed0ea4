// Stand-in for the SDK-control layer's channel settings; this channel reads none of them.
package com.daqu.sdk.control.data;

public class SdkEntity {
}
