/*
 * Holds one device command: the raw value sent to the device, a mapped value, an availability flag
 * and a list of Option parameters. Instances are mutable holders filled through the constructors
 * or setters. Equality and hashing cover cmd, mappedCmd and options but not active, so two
 * commands that differ only in availability are equal. clone gives the copy its own option list
 * through a serialization round trip, so editing options on the copy leaves the source untouched.
 */
package com.pelveren.android.corebase.unifiedlink.entity;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * Command的实体类
 */
public class Command implements Serializable, Cloneable {

    /**
     * 设备实际指令值
     */
    private String cmd;

    /**
     * 映射后的指令值
     */
    private String mappedCmd;

    /**
     * 指令的可用状态
     */
    private int active;

    /**
     * 指令的参数列表
     */
    private List<Option> options;


    public Command() {

    }

    public Command(String cmd) {
        this.cmd = cmd;
    }

    public Command(String cmd, String mappedCmd) {
        this.cmd = cmd;
        this.mappedCmd = mappedCmd;
    }

    public Command(String cmd, List<Option> options) {
        this.cmd = cmd;
        this.options = options;
    }

    public Command(String cmd, String mappedCmd, List<Option> options) {
        this.cmd = cmd;
        this.mappedCmd = mappedCmd;
        this.options = options;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getMappedCmd() {
        return mappedCmd;
    }

    public void setMappedCmd(String mappedCmd) {
        this.mappedCmd = mappedCmd;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public List<Option> getOptions() {
        return options;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if ((obj instanceof Command)) {
            Command o = (Command) obj;
            // active is left out here and in hashCode, which keeps the two consistent; instanceof
            // lets a subclass instance compare equal to a Command.
            return Objects.equals(this.cmd, o.cmd) && Objects.equals(this.mappedCmd, o.mappedCmd)
                    && Objects.equals(this.options, o.options);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.cmd, this.mappedCmd, this.options);
    }

    @Override
    public String toString() {
        // Options print through their own toString, which starts each entry on a new indented
        // line.
        return "Command{" + "cmd='" + cmd + '\'' + ", mappedCmd='" + mappedCmd + '\'' + ", active=" + active
                + ", options=" + options + '}';
    }

    @NonNull
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies every field shallowly, so until the next step the copy shares the
        // same options list object.
        Command o = (Command) super.clone();
        try {
            // 通过序列化深拷贝参数列表
            List<Option> option = this.options;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // The whole list is written, so the list implementation and every Option in it must be
            // serializable; a null list comes back as null.
            oos.writeObject(option);
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);
            o.options = (List<Option>) ois.readObject();
        } catch (Exception e) {
            // Any failure in the round trip, such as a non-serializable element, surfaces as
            // CloneNotSupportedException with the original exception kept as its cause.
            throw (CloneNotSupportedException) new CloneNotSupportedException(e.toString()).initCause(e);
        }

        return o;
    }


}
