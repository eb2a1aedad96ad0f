/*
 * Binds a Function element of a command reply: its Cmd, Status, Value and String children map to
 * four string fields through XStream aliases. The two-argument constructor sets only cmd and
 * status, and the three-argument one adds value; any field not passed in stays null until a setter
 * or XStream fills it. Equality, hashing and toString cover all four fields, so two replies to the
 * same command differ whenever any returned text differs.
 */
package com.pelveren.android.corebase.unifiedlink.entity.novatek;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Objects;

@XStreamAlias(value = "Function", impl = NovaStatus.class)
public class NovaStatus {

    @XStreamAlias("Cmd")
    private String cmd;

    @XStreamAlias("Status")
    private String status;

    @XStreamAlias("Value")
    private String value;

    @XStreamAlias("String")
    private String string;


    public NovaStatus() {
    }

    /**
     * Leaves value and string null, so an instance built this way equals a parsed reply only if
     * that reply also lacks Value and String.
     */
    public NovaStatus(String cmd, String status) {
        this.cmd = cmd;
        this.status = status;
    }

    public NovaStatus(String cmd, String status, String value) {
        this.cmd = cmd;
        this.status = status;
        this.value = value;
    }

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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NovaStatus)) return false;
        NovaStatus that = (NovaStatus) o;
        // Null-safe comparison over all four fields; a null field matches only another null field.
        return Objects.equals(cmd, that.cmd) && Objects.equals(status, that.status) && Objects.equals(value, that.value) && Objects.equals(string, that.string);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cmd, status, value, string);
    }

    @Override
    public String toString() {
        return "NovaStatus{" +
                "cmd='" + cmd + '\'' +
                ", status='" + status + '\'' +
                ", value='" + value + '\'' +
                ", string='" + string + '\'' +
                '}';
    }
}
