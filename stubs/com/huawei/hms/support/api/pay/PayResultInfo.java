// Stand-in for HMS's pay result: the order it pays, signed by the service.
package com.huawei.hms.support.api.pay;

public class PayResultInfo {
    public String requestId;
    public String sign;
}
