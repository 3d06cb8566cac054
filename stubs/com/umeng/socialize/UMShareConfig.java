/*
 * Stand-in for Umeng share's settings (com.umeng.socialize.UMShareConfig; no registry serves it).
 */
package com.umeng.socialize;

public class UMShareConfig {
    private int sinaAuthType = 1;

    public void setSinaAuthType(int type) {
        this.sinaAuthType = type;
    }
}
