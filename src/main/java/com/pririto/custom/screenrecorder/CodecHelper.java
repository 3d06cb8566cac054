package com.pririto.custom.screenrecorder;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Encoder lookup and readable names of codec constants.
 */
public class CodecHelper {

    public interface EncodersCallback {
        void onEncodersReady(MediaCodecInfo[] encoders);
    }

    /**
     * Every encoder of the device that takes the mime type.
     */
    public static MediaCodecInfo[] findEncodersByType(String mimeType) {
        MediaCodecList codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        List<MediaCodecInfo> infos = new ArrayList<>();
        for (MediaCodecInfo info : codecList.getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    infos.add(info);
                    break;
                }
            }
        }
        return infos.toArray(new MediaCodecInfo[0]);
    }

    /**
     * Looks the encoders up on a worker thread and hands them to the callback on the main thread.
     */
    public static void findEncodersByTypeAsync(final String mimeType, final EncodersCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MediaCodecInfo[] encoders = findEncodersByType(mimeType);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onEncodersReady(encoders);
                    }
                });
            }
        }, "codec-lookup").start();
    }

    /**
     * e.g. "AVCProfileHigh-AVCLevel41".
     */
    public static String avcProfileLevelToString(MediaCodecInfo.CodecProfileLevel avcProfileLevel) {
        String profile = constantName("AVCProfile", avcProfileLevel.profile);
        String level = constantName("AVCLevel", avcProfileLevel.level);
        return profile + '-' + level;
    }

    /**
     * e.g. "COLOR_FormatSurface", or the number in hex when it has no name.
     */
    public static String colorFormatToString(int colorFormat) {
        return constantName("COLOR_", colorFormat);
    }

    private static String constantName(String prefix, int value) {
        for (Field f : MediaCodecInfo.CodecCapabilities.class.getFields()) {
            if (f.getType() == int.class && f.getName().startsWith(prefix)) {
                try {
                    if (f.getInt(null) == value) {
                        return f.getName();
                    }
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        for (Field f : MediaCodecInfo.CodecProfileLevel.class.getFields()) {
            if (f.getType() == int.class && f.getName().startsWith(prefix)) {
                try {
                    if (f.getInt(null) == value) {
                        return f.getName();
                    }
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        return prefix + "0x" + Integer.toHexString(value);
    }
}
