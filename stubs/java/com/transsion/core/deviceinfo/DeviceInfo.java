package com.transsion.core.deviceinfo;

/**
 * Stand-in for the maker's core library (com.transsion.core). The advertising id comes from an ad
 * service, which is not rebuilt here, so there is none.
 */
public class DeviceInfo {
    public static String getGAId() {
        return null;
    }
}
