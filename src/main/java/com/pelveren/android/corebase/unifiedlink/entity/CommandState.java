package com.pelveren.android.corebase.unifiedlink.entity;

/**
 * The active status of one menu command, under its mapped code and the device's own code.
 */
public class CommandState {

    /**
     * This is the code the app knows the command by; cmd is the device's own code for the same
     * command.
     */
    private final String mappedCmd;

    private final String cmd;

    /**
     * Active status as the device reports it, kept as text.
     */
    private final String status;

    public CommandState(String mappedCmd, String cmd, String status) {
        this.mappedCmd = mappedCmd;
        this.cmd = cmd;
        this.status = status;
    }

    public String getMappedCmd() {
        return mappedCmd;
    }

    public String getCmd() {
        return cmd;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "CommandState{" + "mappedCmd='" + mappedCmd + '\'' + ", cmd='" + cmd + '\'' + ", status='" + status + '\'' + '}';
    }
}
