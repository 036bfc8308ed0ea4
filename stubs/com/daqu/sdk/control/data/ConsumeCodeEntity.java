// Stand-in for the SDK-control layer's pay code: its key, product name and fee in fen.
package com.daqu.sdk.control.data;

public class ConsumeCodeEntity {
    private final String key;
    private final String name;
    private final int feeNum;

    public ConsumeCodeEntity(String key, String name, int feeNum) {
        this.key = key;
        this.name = name;
        this.feeNum = feeNum;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getFeeNum() {
        return feeNum;
    }
}
