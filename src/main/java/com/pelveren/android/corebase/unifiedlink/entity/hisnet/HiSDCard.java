/*
 * XStream target for a Function reply about the memory card, with every field kept as text. Cmd
 * and Status echo the command and its result, Card gives the card's state and Free its free space
 * in MB.
 */
package com.pelveren.android.corebase.unifiedlink.entity.hisnet;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Card state (Card) and free space in MB (Free).
 */
@XStreamAlias(value = "Function", impl = HiSDCard.class)
public class HiSDCard {

    @XStreamAlias("Cmd")
    private String cmd;

    @XStreamAlias("Status")
    private String status;

    @XStreamAlias("Card")
    private String card;

    /**
     * Free space stays a string such as "1024"; parse it before comparing it as a number.
     */
    @XStreamAlias("Free")
    private String free;

    public HiSDCard() {
    }

    public String getCmd() {
        return cmd;
    }

    public String getStatus() {
        return status;
    }

    public String getCard() {
        return card;
    }

    public String getFree() {
        return free;
    }

    @Override
    public String toString() {
        return "HiSDCard{" + "cmd='" + cmd + '\'' + ", " + "status='" + status + '\'' + ", " + "card='" + card + '\'' + ", " + "free='" + free + '\'' + '}';
    }
}
