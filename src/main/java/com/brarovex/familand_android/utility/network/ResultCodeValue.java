/*
 * Maps result_code text to named constants by exact match, falling back to Unknown;
 * HttpPostUtil.deliver treats Success2 and IsLatestChannelList as success.
 */
package com.brarovex.familand_android.utility.network;

/**
 * The result_code values that the servers answer with. Any other code, such as "05006" (the
 * account is already registered), is Unknown here and reaches the caller as its text.
 */
public enum ResultCodeValue {
    Success2("00000"),
    HasNewVersion("00001"),
    IsLatestChannelList("00002"),
    RequestOverTheLimit("05009"),
    Unknown("");

    private final String mValue;

    ResultCodeValue(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    public static ResultCodeValue getEnum(String value) {
        for (ResultCodeValue code : values()) {
            // Exact string match: 5009 without its leading zero, or a null code, returns Unknown.
            if (code.mValue.equals(value)) {
                return code;
            }
        }
        return Unknown;
    }
}
