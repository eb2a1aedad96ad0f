/*
 * Generic XStream target for a Function reply: Cmd, Status and an optional Value, all read as
 * text. The two-argument constructor builds a reply without parsing and leaves value null.
 */
package com.pelveren.android.corebase.unifiedlink.entity.hisnet;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Generic reply of a Hisnet command; Value carries the answer of a getter.
 */
@XStreamAlias(value = "Function", impl = HiStatus.class)
public class HiStatus {

    @XStreamAlias("Cmd")
    private String cmd;

    @XStreamAlias("Status")
    private String status;

    @XStreamAlias("Value")
    private String value;

    public HiStatus() {
    }

    /**
     * Builds a reply without XML; value stays null, so getValue returns null for it.
     */
    public HiStatus(String cmd, String status) {
        this.cmd = cmd;
        this.status = status;
    }

    public String getCmd() {
        return cmd;
    }

    public String getStatus() {
        return status;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "HiStatus{" + "cmd='" + cmd + '\'' + ", " + "status='" + status + '\'' + ", " + "value='" + value + '\'' + '}';
    }
}
