/*
 * XStream target for the firmware-version Function reply. Cmd and Status echo the command and its
 * result, and Version holds the version string as sent. There are no setters; XStream fills the
 * fields directly.
 */
package com.pelveren.android.corebase.unifiedlink.entity.hisnet;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Firmware version of the camera.
 */
@XStreamAlias(value = "Function", impl = HiVersion.class)
public class HiVersion {

    @XStreamAlias("Cmd")
    private String cmd;

    @XStreamAlias("Status")
    private String status;

    /**
     * Raw text of the Version element, not split into parts.
     */
    @XStreamAlias("Version")
    private String version;

    public HiVersion() {
    }

    public String getCmd() {
        return cmd;
    }

    public String getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "HiVersion{" + "cmd='" + cmd + '\'' + ", " + "status='" + status + '\'' + ", " + "version='" + version + '\'' + '}';
    }
}
