/*
 * XStream target for the Novatek Wi-Fi reply, whose LIST root carries the SSID and PASSPHRASE
 * elements as text.
 */
package com.pelveren.android.corebase.unifiedlink.entity.novatek;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Wi-Fi name and passphrase of the camera.
 */
@XStreamAlias(value = "LIST", impl = NovaWifiInfo.class)
public class NovaWifiInfo {

    @XStreamAlias("SSID")
    private String ssid;

    /**
     * Maps the upper-case PASSPHRASE element; toString prints it along with the SSID.
     */
    @XStreamAlias("PASSPHRASE")
    private String passphrase;

    public NovaWifiInfo() {
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassphrase() {
        return passphrase;
    }

    @Override
    public String toString() {
        return "NovaWifiInfo{" + "ssid='" + ssid + '\'' + ", " + "passphrase='" + passphrase + '\'' + '}';
    }
}
