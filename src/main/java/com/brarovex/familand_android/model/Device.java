/*
 * Holds one paired TV box's uuid, name, type and country code, all set by the constructor; only
 * the country code can change afterwards, and PubNubCall changes it in place when a device/set
 * notice carries a new one.
 */
package com.brarovex.familand_android.model;

/**
 * A TV box paired with this account, as getDeviceList lists it.
 */
public class Device {
    private String mUuid;
    private String mName;
    private int mType;
    private String mCountryCode;

    public Device(String uuid, String name, int type, String countryCode) {
        mUuid = uuid;
        mName = name;
        mType = type;
        mCountryCode = countryCode;
    }

    public String getUuid() {
        return mUuid;
    }

    public String getName() {
        return mName;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }
}
