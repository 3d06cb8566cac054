package com.zaltatro.sdk.stat;

/**
 * Stat event ids reported through StatReporter.
 */
public class StatEvent {
    /** sdk 初始化 */
    public static final int EVENT_101 = 101;
    /** 暂停播放 */
    public static final int EVENT_104 = 104;
    /** 开始播放 */
    public static final int EVENT_105 = 105;
    /** 拉取歌曲信息 */
    public static final int EVENT_113 = 113;
    /** 调起应用 */
    public static final int EVENT_115 = 115;
    /** 跳转应用市场 */
    public static final int EVENT_116 = 116;
}
