/*
 * Wraps the KGMiniPlayerSDK, PlaybackServiceManager and MusicPlayer singletons behind static calls
 * for login and authorization, song lookup, search, playback control, and decoding of privilege
 * bits and license types. Many calls sit in try/catch blocks that log the exception and return
 * false, null or nothing, so callers get a default instead of an exception. Song data flows from
 * fetchMusicInfo through fetchData2 into the SDK, and the reply lands in MusicInfoCallback. A
 * usable URL is played through MusicPlayer; an empty URL either triggers a refetch with the hash
 * the reply carries or posts an error message to the caller's Handler. initSdk sets up the SDK and
 * MusicPlayer behind a static flag, so repeated calls skip it.
 */
package com.pririto.custom.mv;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.zaltatro.sdk.KGMiniPlayerSDK;
import com.zaltatro.sdk.auth.IKGAuthChangeListener;
import com.zaltatro.sdk.auth.KGUserInfo;
import com.zaltatro.sdk.player.IPlayStateChangeListener;
import com.zaltatro.sdk.player.PlaybackServiceManager;
import com.zaltatro.sdk.player.entity.KGMusicWrapper;
import com.zaltatro.sdk.protocol.IMusicInfoProtocolListener;
import com.zaltatro.sdk.search.ISearchMusicProtocolListener;
import com.zaltatro.sdk.search.KGSearchSongProtocol;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.util.MoneyFormatter;
import com.belralix.library.player.MusicPlayer;

/**
 * 酷狗音乐帮助类
 */

public class KugouMusicHelper {
    /**
     * Public holder for a user's authorization data; no method in this class reads or writes it,
     * nor lastMessage and lastSongId below.
     */
    public static KGUserInfo authUser = null;
    public static String logTag = "KugouMusicHelper";

    /**
     * Set by initSdk; once true, later initSdk calls do nothing.
     */
    private static boolean sdkInitialized = false;

    /**
     * 是否支持快速登录
     * @return
     */
    public static boolean supportsQuickLogin() {
        try {
            // Any exception from the SDK is logged and treated as no quick-login support.
            return KGMiniPlayerSDK.getInstance().isSupportQuickLogin();
        }
        catch (Exception ex) {
            AppLog.errorWithThrowable(logTag,  ex);
            return false;
        }
    }

    /**
     * 授权
     * @param context
     */
    public static void openAuthPage(@NonNull Context context) {
        try {
            // A failure here is only logged, so the caller gets no signal that the page did not
            // open.
            KGMiniPlayerSDK.getInstance().startAuthPage(context);
        }
        catch (Exception ex) {
            AppLog.errorWithThrowable(logTag,  ex);
        }
    }

    /**
     * 判断是否已授权
     * @return
     */
    public static boolean isAuthorized() {
        try {
            // An exception reads as not authorized, the same as a real negative answer.
            return KGMiniPlayerSDK.getInstance().alreadyAuth();
        }
        catch (Exception ex) {
            AppLog.errorWithThrowable(logTag,  ex);
            return false;
        }
    }

    /**
     * 获取授权信息
     * @return
     */
    public static KGUserInfo getAuthInfo() {
        try {
            // Null here can mean the SDK threw, so callers must handle a null result.
            return KGMiniPlayerSDK.getInstance().getAuthEntity();
        }
        catch (Exception ex) {
            AppLog.errorWithThrowable(logTag,  ex);
            return null;
        }
    }

    /**
     * 清除授权
     */
    public static void clearAuth() {
        // Unlike most neighbouring calls this is not wrapped, so an SDK exception reaches the
        // caller.
        KGMiniPlayerSDK.getInstance().cleanAuth();
    }

    public static String describeUser(KGUserInfo user) {
        // A null user yields an empty string rather than null.
        if (user==null) {
            return "";
        }
        return "userOpenid = " + user.getUserOpenid()
                + ", token:" + user.getAccessToken()
                + ", name = " + user.getUserNick()
                + ", pic = " + user.getUserPic();
    }

    /**
     * 注册授权变更
     * @param listener
     */
    public static void setAuthListener(IKGAuthChangeListener listener) {
        KGMiniPlayerSDK.getInstance().setAuthChangeListener(listener);
    }

    /**
     * 请求播放数据
     * @param hash
     * @param audioId
     * @param handler
     * @param name
     * @param listener
     */
    public static void fetchMusicInfo(String hash, String audioId, Handler handler, String name, IMusicInfoProtocolListener listener) {
        // With no listener, a MusicInfoCallback built from hash, audioId, handler and name handles
        // the reply; with a listener, handler and name are ignored. Full-song data is always
        // requested here.
        fetchData2(hash, audioId, true, listener==null ? new MusicInfoCallback(hash, audioId, handler, name) : listener);
    }

    /**
     * 请求播放数据
     * @param hash
     * @param audioId
     * @param fullSong
     * @param listener
     */
    public static void fetchData2(String hash, String audioId, boolean fullSong, @NonNull IMusicInfoProtocolListener listener) {
        Log.i(logTag, "fetchData:" + hash + ", id:" + audioId + ", fullSong:" + fullSong);
        try {
            // Apart from hash, audioId, fullSong and the listener, every argument is a fixed
            // value.
            KGMiniPlayerSDK.getInstance().fetchData(hash, audioId, 0.0d, 0.0d, true, fullSong, listener);
        }
        catch (Exception ex) {
            AppLog.errorWithThrowable(logTag, "fetchDataAndPlay", ex);

            // Turns a synchronous failure into the same error callback the SDK uses, with code 1,
            // so the listener sees one error path either way.
            listener.onFetchDataError(1, ex.getMessage());
        }
    }

    public static String lastMessage;
    public static String lastSongId;

    public static boolean isPlaying() {
        try {
            return PlaybackServiceManager.getInstance().isPlaying();
        }
        catch (Exception ex) {
            AppLog.errorWithThrowable(logTag, "isPlaying", ex);
            return false;
        }
    }

    /**
     * Default reply handler for fetchMusicInfo: it plays a returned URL, refetches with the hash
     * the reply carries, or reports failure to the handler as a Message whose what is 52, with the
     * error code in arg1 and the text in obj.
     */
    public static class MusicInfoCallback implements IMusicInfoProtocolListener {
        final String hash;
        final String audioId;
        final Handler handler;
        final String title;
        MusicInfoCallback(String hash, String audioId, Handler handler, String title) {
            this.hash = hash;
            this.audioId = audioId;
            this.handler = handler;
            this.title = title;
        }

        @Override
        public void onFetchDataError(int errMsg, String exceptionMsg) {
            AppLog.error(logTag, "onFetchDataError: errMsg="+errMsg +" exceptionMsg="+exceptionMsg);
            if (handler!=null) {
                // The handler may be null, in which case the error is only logged.
                Message.obtain(handler, 52, errMsg, 0, exceptionMsg).sendToTarget();
            }
        }

        @Override
        public void onFetchDataSuccess(KGMusicWrapper.DataBean dataBean) {
            if (dataBean != null) {
                Log.d(logTag, "onFetchDataSuccess: displayname=" + dataBean.getOri_audio_name() + dataBean.getAuthor_name() + " url=" + dataBean.getUrl());
                // Hook called for every non-null reply before the URL is checked, so it also sees
                // replies that end in an error.
                onSongFetched(dataBean);
                if (TextUtils.isEmpty(dataBean.getUrl())) {
                    AppLog.warn(logTag, "播放url为空，请求的hash=" + hash + " AudioId=" + audioId);

                    // A refetch happens only when the reply is for the requested audioId but
                    // carries a different hash. Example: request hash A, reply has album_audio_id
                    // equal to audioId, hash B and an empty URL, so a new request goes out with B;
                    // if that reply again has hash B and no URL, the hashes match and the error
                    // branch posts instead.
                    if (hash != null
                            && audioId != null && audioId.equals(dataBean.getAlbum_audio_id())
                            && dataBean.getAudio_info() != null && !hash.equals(dataBean.getAudio_info().getHash())) {
                        // 返回的hash与请求的不同时，用返回的hash重新请求
                        AppLog.error(logTag, "播放url为空，重新请求的hash=" + dataBean.getAudio_info().getHash() + " AudioId=" + audioId);
                        fetchMusicInfo(dataBean.getAudio_info().getHash(), audioId
                                , handler, title, new MusicInfoCallback(dataBean.getAudio_info().getHash(), audioId, handler, title));
                    } else {
                        if (handler != null) {
                            // Local failures use 1 as the error code.
                            Message.obtain(handler, 52, 1, 0, "播放url为空").sendToTarget();
                        }
                    }
                } else {

                    String id = dataBean.getAlbum_audio_id();
                    // The album audio id is read before the hand-off, and playback then runs
                    // through MoneyFormatter.runOnMainThread instead of directly in this callback.
                    MoneyFormatter.runOnMainThread(() -> playUrl(dataBean, id));
                }
            } else {
                AppLog.error(logTag, "接口内容为空，异常");
                if (handler != null) {
                    Message.obtain(handler, 52, 1, 0, "接口内容为空，异常").sendToTarget();
                }
            }
        }

        private void playUrl(KGMusicWrapper.DataBean dataBean, String id) {
            // Uses the callback's title as the display name, falling back to the album audio id
            // when no title was given.
            MusicPlayer.getInstance().play(dataBean.getUrl()
                    , this.title != null ? this.title : id);
        }
    }

    /**
     * Logs each playback state change by name for codes 0 to 9; any other code is logged only as
     * its number. Installed through registerPlayStateListener.
     */
    public static class PlayStateListener implements IPlayStateChangeListener {

        @Override
        public void onChangePlayState(int playState) {
            AppLog.debug(logTag, "onChangePlayState: playState=" + playState);
            switch (playState)
            {
                case 0:
                    AppLog.debug(logTag, "onChangePlayState: IDLE");
                    break;
                case 1:
                    AppLog.debug(logTag, "onChangePlayState: INITIALIZING");
                    break;
                case 2:
                    AppLog.debug(logTag, "onChangePlayState: INITIALIZED");
                    break;
                case 3:
                    AppLog.debug(logTag, "onChangePlayState: PREPARING");
                    break;
                case 4:
                    AppLog.debug(logTag, "onChangePlayState: PREPARED");
                    break;
                case 5:
                    AppLog.debug(logTag, "onChangePlayState: PLAYING");
                    break;
                case 6:
                    AppLog.debug(logTag, "onChangePlayState: PAUSE");
                    break;
                case 7:
                    AppLog.debug(logTag, "onChangePlayState: ERROR");
                    break;
                case 8:
                    AppLog.debug(logTag, "onChangePlayState: STOP");
                    break;
                case 9:
                    AppLog.debug(logTag, "onChangePlayState: COMPELTE");
                    break;
            }
        }

        @Override
        public void onPlayError(int errorType, int what, int extra) {
            // errorType is not included in the log line.
            AppLog.info(logTag, "onPlayError: what=" + what + " extra=" + extra);
        }
    };

    /**
     * Empty hook; its only caller here is MusicInfoCallback.onFetchDataSuccess.
     */
    public static void onSongFetched(KGMusicWrapper.DataBean songMusicItem)
    {
    }

    public static void registerPlayStateListener() {
        // Each call installs a new listener instance in the playback service.
        PlaybackServiceManager.getInstance().setPlayStateChangeListener(new PlayStateListener());
    }

    /**
     * 停止播放
     */
    public static void stopPlayback()
    {
        AppLog.info(logTag, "PlaybackServiceManager stop()");
        try {
            PlaybackServiceManager.getInstance().stop();
        }
        catch (Exception ex) {
            AppLog.errorWithThrowable(logTag, "stop", ex);
        }
    }
    /**
     * privilege 中的 8 标志位是否置位
     * @param privilege
     * @return
     */
    public static boolean isBit8Set(int privilege) {
        // Tests a single bit of privilege. Example: privilege 5 (binary 101) makes isBit4Set and
        // isBit1Set return true and isBit2Set and isBit8Set return false; other bits never affect
        // the result.
        if ((privilege & 8) == 8)
        {
            return true;
        }
        return false;
    }
    /**
     * privilege 中的 4 标志位是否置位
     * @param privilege
     * @return
     */
    public static boolean isBit4Set(int privilege) {
        if ((privilege & 4) == 4)
        {
            return true;
        }
        return false;
    }
    /**
     * privilege 中的 2 标志位是否置位
     * @param privilege
     * @return
     */
    public static boolean isBit2Set(int privilege) {
        if ((privilege & 2) == 2)
        {
            return true;
        }
        return false;
    }
    /**
     * privilege 中的 1 标志位是否置位
     * @param privilege
     * @return
     */
    public static boolean isBit1Set(int privilege) {
        if ((privilege & 1) == 1)
        {
            return true;
        }
        return false;
    }

    /**
     * 切换播放/暂停
     */
    public static void togglePlayback() {
        try {
            // Reads the current state and flips it: playing pauses, anything else starts.
            if (PlaybackServiceManager.getInstance().isPlaying()) {
                PlaybackServiceManager.getInstance().pause();
            } else {
                PlaybackServiceManager.getInstance().start();
            }
        }
        catch (Exception ex) {
            AppLog.errorWithThrowable(logTag, "stop", ex);
        }
    }

    /**
     * 搜索音乐
     * @param keyWord 关键字
     * @param dataBean
     */
    public static void searchSong(String keyWord, ISearchMusicProtocolListener dataBean) {
        // The listener parameter, named dataBean, receives the results; the other arguments are
        // fixed.
        new KGSearchSongProtocol().getSearchSongData(keyWord, 1, 100, "", true, "", dataBean);
    }

    /**
     * init sdk
     * @param app
     */
    public static void initSdk(Application app) {
        // Initializes the SDK with the app credentials and then MusicPlayer; later calls return at
        // once.
        if (!sdkInitialized) {
            try {
                KGMiniPlayerSDK.init(app, "YOUR_APP_ID", "YOUR_APP_KEY");
                MusicPlayer.getInstance().initialize(app);
            } catch (Exception ex) {
                AppLog.errorWithThrowable(logTag, ex);
            }
            sdkInitialized = true;
        }
    }

    public static void setAutoPlay2(boolean autoPlay) {
        try {
            PlaybackServiceManager.getInstance().setAutoPlay(autoPlay);
        }
        catch (Exception ex) {
            AppLog.errorWithThrowable(logTag, "stop", ex);
        }
    }

    public static void play(KGMusicWrapper.DataBean dataBean) {
        // A null bean is ignored.
        if (dataBean==null) {
            return;
        }
        Log.i(logTag, "Play:" + dataBean.getAlbum_audio_id());
        // Unlike MusicInfoCallback, this hands the whole bean to PlaybackServiceManager instead of
        // playing its URL through MusicPlayer.
        PlaybackServiceManager.getInstance().setDataSourceAndPlay(dataBean);
    }

    public static void reserved() {
    }

    public static void release() {
    }

    /**
     * 版权名称
     * @param mLicType
     * @return
     */
    public static String getLicenseTypeName(int mLicType) {
        switch (mLicType) {
            case 1:
                return "免费歌曲";
            case 2:
                return "试听免费歌曲";
            case 3:
                return "会员付费歌曲";
            case 4:
                return "单曲付费歌曲";
            case 5:
                return "专辑付费歌曲";
            case 6:
                return "无版权歌曲";
            default:
                return "";
        }
    }

}
