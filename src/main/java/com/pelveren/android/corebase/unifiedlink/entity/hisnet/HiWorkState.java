/*
 * Maps an XML reply with root element Function to a work-state object through XStream: the Cmd,
 * Status, Mode, Recording and Erecording elements each become a string field with no conversion.
 * It shares the Function root name with HiDirs, so the XStream setup used for a reply decides
 * which class results. Equality and hashing cover all five fields.
 */
package com.pelveren.android.corebase.unifiedlink.entity.hisnet;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Objects;

/**
 * 工作状态的实体类
 */
@XStreamAlias(value = "Function", impl = HiWorkState.class)
public class HiWorkState {

    @XStreamAlias("Cmd")
    private String cmd;

    @XStreamAlias("Status")
    private String status;

    @XStreamAlias("Mode")
    private String mode;

    @XStreamAlias("Recording")
    private String recording;

    /**
     * Read as raw text like the other fields; interpreting its value is left to the caller.
     */
    @XStreamAlias("Erecording")
    private String eRecording;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getRecording() {
        return recording;
    }

    public void setRecording(String recording) {
        this.recording = recording;
    }

    public String geteRecording() {
        return eRecording;
    }

    public void seteRecording(String eRecording) {
        this.eRecording = eRecording;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if ((obj instanceof HiWorkState)) {
            HiWorkState o = (HiWorkState) obj;
            // All five fields must match, compared with Objects.equals so null equals null;
            // hashCode uses the same fields, so equal states hash alike.
            return Objects.equals(this.cmd, o.cmd) && Objects.equals(this.status, o.status)
                && Objects.equals(this.mode, o.mode) && Objects.equals(this.recording, o.recording)
                && Objects.equals(this.eRecording, o.eRecording);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.cmd, this.status, this.mode, this.recording, this.eRecording);
    }

    @Override
    public String toString() {
        return "HiWorkState{" + "cmd='" + cmd + '\'' + ", status='" + status + '\'' + ", mode='" + mode + '\''
            + ", recording='" + recording + '\'' + ", eRecording='" + eRecording + '\'' + '}';
    }
}
