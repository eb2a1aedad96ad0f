/*
 * XStream target for the Function reply that carries the camera's Wi-Fi settings. Cmd and Status
 * echo the command and its result, and Ssid and Password hold the network name and key as sent.
 * The class has no setters, so it reports settings but cannot build a change request.
 */
package com.pelveren.android.corebase.unifiedlink.entity.hisnet;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Wi-Fi name and password of the camera.
 */
@XStreamAlias(value = "Function", impl = HiWifiInfo.class)
public class HiWifiInfo {

    @XStreamAlias("Cmd")
    private String cmd;

    @XStreamAlias("Status")
    private String status;

    @XStreamAlias("Ssid")
    private String ssid;

    @XStreamAlias("Password")
    private String password;

    public HiWifiInfo() {
    }

    public String getCmd() {
        return cmd;
    }

    public String getStatus() {
        return status;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        // toString prints the password as well as the SSID.
        return "HiWifiInfo{" + "cmd='" + cmd + '\'' + ", " + "status='" + status + '\'' + ", " + "ssid='" + ssid + '\'' + ", " + "password='" + password + '\'' + '}';
    }
}
