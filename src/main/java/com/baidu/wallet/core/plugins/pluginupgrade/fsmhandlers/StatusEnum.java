/*
 * Stages of a plugin upgrade, ORIGINAL to LOAD, each carrying the integer id 0 to 4 that getValue
 * returns.
 */
package com.baidu.wallet.core.plugins.pluginupgrade.fsmhandlers;

public enum StatusEnum {
    ORIGINAL(0), INIT(1), DOWNLOADING(2), DOWNLOADCOMPLETE(3), LOAD(4);
    private int mStatusId;

    private StatusEnum(int statusId) {
        mStatusId = statusId;
    }

    public int getValue() {
        return mStatusId;
    }

}
