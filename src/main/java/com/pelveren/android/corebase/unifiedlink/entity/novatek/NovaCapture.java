/*
 * XStream target for the Function reply to a capture command, holding only the echoed Cmd and its
 * Status as text.
 */
package com.pelveren.android.corebase.unifiedlink.entity.novatek;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Reply to a capture command.
 */
@XStreamAlias(value = "Function", impl = NovaCapture.class)
public class NovaCapture {

    @XStreamAlias("Cmd")
    private String cmd;

    /**
     * Status is the camera's result code as text; callers compare it themselves.
     */
    @XStreamAlias("Status")
    private String status;

    public NovaCapture() {
    }

    public String getCmd() {
        return cmd;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "NovaCapture{" + "cmd='" + cmd + '\'' + ", " + "status='" + status + '\'' + '}';
    }
}
