// Stand-in for HMS's order query result: the order, its status (0 is paid) and the service's sign.
package com.huawei.hms.support.api.pay;

public class OrderResult {
    private final String requestId;
    private final Status status;
    public String sign;

    public OrderResult(String requestId, int statusCode) {
        this.requestId = requestId;
        this.status = new Status(statusCode);
    }

    public String getRequestId() {
        return requestId;
    }

    public Status getStatus() {
        return status;
    }

    public static class Status {
        private final int statusCode;

        Status(int statusCode) {
            this.statusCode = statusCode;
        }

        public boolean isSuccess() {
            return statusCode == 0;
        }
    }
}
