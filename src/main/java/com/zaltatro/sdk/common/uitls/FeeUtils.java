/*
 * Two groups of integer codes, one for fee states and one for song pricing types. The groups reuse
 * the values 1, 2 and 4, so a value's group must come from where it is used.
 */
package com.zaltatro.sdk.common.uitls;

public class FeeUtils {

    public static final int FEE = 0;

    public static final int CAN_USE = 1;

    public static final int MUSIC_BUY = 2;

    public static final int WALLET_BUY = 4;

    public static final int FREE_SONG = 1;      // 免费歌曲

    public static final int LISTEN_FREE_SONG = 2;

    public static final int VIP_SONG = 3;// vip 歌曲

    public static final int ALBUM_SONG = 5;// 付费专辑

    public static final int SINGLE_PAY_SONG = 4; //单曲付费

    public static final int FORBIDDEN_SONG = 6;

}
