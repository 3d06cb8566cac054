/*
 * Picks an H.264 (AVC) encoder setting for screen capture and runs a ScreenRecorder with it.
 * prepare stores the target size and listener, then looks up AVC encoders asynchronously. The
 * callback logs codec capabilities, takes the first encoder, and computes a RecordingSolution by
 * stepping size, frame rate and bitrate down until the codec accepts them. startRecording must
 * come after that callback, because it builds and starts a recorder from the stored solution.
 * stopRecording and release quit the recorder and clear it, which is what isRecorderIdle reports.
 */
package com.pririto.custom.screenrecorder;

import android.graphics.Rect;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.text.TextUtils;
import android.util.Log;
import android.util.Range;

import androidx.annotation.NonNull;

import com.pririto.custom.define.AppConstants2;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

public class RecorderManager {

    public static final int PIXEL_ALIGNMENT = 16;

    private static final String LOG_TAG = "RecorderSolution";

    private ScreenRecorder recorder;
    private ScreenRecorder.Listener listener;
    private MediaCodecInfo[] encoders;
    private String codecName;

    private RecordingSolution solution;

    private int width, height;
    /**
     * Each Rect is a preset rather than a rectangle: left is width, top is height, right is
     * bitrate and bottom is frame rate. Entries are ordered by area so nextLowerSize can scan
     * downward.
     */
    private static final Rect SIZE_TABLE[] = {
        new Rect(360, 480, 1200000, 15),
        new Rect(480, 720, 2400000, 60),
        new Rect(540, 960, 3000000, 60),
        new Rect(720, 1280, 3600000, 60),
        new Rect(1080, 1920, 4500000, 60),
    };


    private static String[] getCodecNames(MediaCodecInfo[] codecs) {
        String[] names = new String[codecs.length];
        for (int i = 0; i < codecs.length; i++) {
            names[i] = codecs[i].getName();
        }
        return names;
    }

    /**
     * Starts from the requested size at 60 fps with bitrateFor's bitrate, then runs four checks in
     * order: size, frame rate, size with rate, and bitrate. A failing check first lowers its own
     * value. Once that value is at its floor, the check falls back to the next smaller SIZE_TABLE
     * preset and takes that preset's bitrate and rate. Returns null for an unknown codec name or
     * when the table runs out.
     */
    private RecordingSolution findSolution(int width, int height, String codecName_) {
        final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
        MediaCodecInfo encoder = findEncoderByName(codecName_);
        if (encoder == null) {
            return null;
        }
        MediaCodecInfo.VideoCapabilities videoCapabilities = encoder.getCapabilitiesForType(MIME_TYPE).
                getVideoCapabilities();
        int frameRate = 60;
        int bitrate = bitrateFor(width * height);
        if (!videoCapabilities.isSizeSupported(width, height)) {
            Log.w("@@", codecName_ + " height range: " + videoCapabilities.getSupportedHeights() + "\n width range: " + videoCapabilities.getSupportedWidths());
            Rect size = adjustSizeToCapabilities(videoCapabilities, width, height);
            width = size.left;
            height = size.top;
            bitrate = size.right;
            while (!videoCapabilities.isSizeSupported(width, height)) {
                Log.w("@@", codecName_ + " height range: " + videoCapabilities.getSupportedHeights() + "\n width range: " + videoCapabilities.getSupportedWidths());
                size = nextLowerSize(width, height);
                if (size == null) {
                    return null;
                }
                width = size.left;
                height = size.top;
                bitrate = size.right;
                frameRate = size.bottom;
            }
        }
        while (!videoCapabilities.getSupportedFrameRates().contains(frameRate)) {
            Log.w("@@", String.format("codec '%s' unsupported frame rate %d", codecName_, frameRate));
            // Frame rate steps down by 5 from 60 with a floor of 15, and only then does the size
            // shrink. For example, a codec capped at 30 fps fails six times, at 60 through 35,
            // then settles on 30.
            if (frameRate > 15) {
                frameRate -= 5;
                if (frameRate < 15) {
                    frameRate = 15;
                }
            } else {
                Rect size = nextLowerSize(width, height);
                if (size == null) {
                    return null;
                }
                width = size.left;
                height = size.top;
                bitrate = size.right;
                frameRate = size.bottom;
            }
        }
        while (!videoCapabilities.areSizeAndRateSupported(width, height, frameRate)) {
            Log.w("@@", String.format("codec '%s' unsupported size %dx%d with frameRate %d", codecName_, width, height, frameRate));
            if (frameRate > 15) {
                frameRate -= 5;
                if (frameRate < 15) {
                    frameRate = 15;
                }
            } else {
                Rect size = nextLowerSize(width, height);
                if (size == null) {
                    return null;
                }
                width = size.left;
                height = size.top;
                bitrate = size.right;
                frameRate = size.bottom;
            }
        }
        while (!videoCapabilities.getBitrateRange().contains(bitrate)) {
            Log.w("@@", String.format("codec '%s' unsupported bitrate %d", codecName_, bitrate));
            // Bitrate drops by 1,000,000 per pass with a floor of 800,000. For example, 4,194,304
            // goes to 3,194,304, 2,194,304, 1,194,304 and then 800,000. Only if 800,000 is
            // rejected does the size shrink.
            if (bitrate > 800000) {
                bitrate -= 1000000;
                if (bitrate < 800000) {
                    bitrate = 800_000;
                }
            } else {
                Rect size = nextLowerSize(width, height);
                if (size == null) {
                    return null;
                }
                width = size.left;
                height = size.top;
                bitrate = size.right;
                frameRate = size.bottom;
            }
        }
        AppConstants2.logInfo(LOG_TAG, String.format(Locale.getDefault(), "solution: codec '%s' size %dx%d with frameRate %d, bitrate %d",
                codecName_, width, height, frameRate, bitrate));
        return new RecordingSolution(width, height, bitrate, frameRate, 1, codecName_, MIME_TYPE, null);
    }

    /**
     * Returns the largest preset whose area is strictly below width*height, so a preset never
     * returns itself. For example, 1080x2400 yields the 1080x1920 entry, while 720x1280 skips its
     * own entry and yields 540x960. At 360x480 or smaller it returns null, which ends
     * findSolution.
     */
    private Rect nextLowerSize(int width, int height) {
        for (int i = SIZE_TABLE.length - 1; i >= 0; i--) {
            Rect area = SIZE_TABLE[i];
            if (width * height > area.left * area.top) {
                return area;
            }
        }
        return null;
    }

    /**
     * startRecording therefore always hands ScreenRecorder a null audio config.
     */
    private AudioConfig createAudioConfig() {
        return null;
    }

    /**
     * Maps a pixel count to a bitrate by tiers whose upper bounds are inclusive, then multiplies
     * by 1.6 while useBitrateScale is set. For example, 720x1280 is 921,600 pixels, which lands in
     * the 2,621,440 tier and returns 4,194,304 when scaled.
     */
    public static int bitrateFor(int pixels) {
        int bitrate;
        if (pixels <= 360 * 640) {
            bitrate = 1000 * 1024;
        } else if (pixels <= 480 * 640) {
            bitrate = 1500 * 1024;
        } else if (pixels <= 480 * 800) {
            bitrate = 1800 * 1024;
        } else if (pixels <= 480 * 1088) {
            bitrate = 2048 * 1024;
        } else if (pixels <= 720 * 1280) {
            bitrate = 2560 * 1024;
        } else if (pixels <= 1088 * 1920) {
            bitrate = 3 * 1024 * 1024;
        } else {
            bitrate = 3500 * 1024;
        }
        if (useBitrateScale) {
            return (int) (bitrate * 1.6);
        }
        return bitrate;
    }

    /**
     * Shared by all instances and read on each bitrateFor call, so changing it shifts both new
     * solutions and the isConfigAcceptable threshold.
     */
    public static boolean useBitrateScale = true;

    /**
     * Fixes only one dimension, checking width before height. The out-of-range side becomes the
     * codec maximum, and the other side is scaled by the same ratio with integer division. That
     * side is then rounded down to the codec alignment (exactly 1080 is kept) and lowered one
     * alignment step at a time until the size is supported. For example, 1440x2560 with a width
     * cap of 1080 and alignment 16 gives 1080x1920. The returned frame rate is 60.
     */
    private Rect adjustSizeToCapabilities(MediaCodecInfo.VideoCapabilities videoCapabilities, int width, int height) {

        int newWidth;
        int newHeight;

        int newPixels;
        int newBitrate;
        Range<Integer> widthRanges = videoCapabilities.getSupportedWidths();
        Range<Integer> heightRanges = videoCapabilities.getSupportedHeights();
        if (!widthRanges.contains(width)) {
            final int widthRange = widthRanges.getUpper();
            newWidth = widthRange;
            int heightAlignment = videoCapabilities.getHeightAlignment();
            newHeight = height * widthRange / width;
            if (newHeight != 1080 && (newHeight % heightAlignment) != 0) {
                newHeight -= (newHeight % heightAlignment);
            }
            while (!videoCapabilities.isSizeSupported(newWidth, newHeight)) {
                newHeight -= heightAlignment;
                AppConstants2.logInfo(LOG_TAG, "new video size:" + newWidth + "x" + newHeight);
            }
        }  else if (!heightRanges.contains(height)) {
            final int heightRange = heightRanges.getUpper();
            newHeight = heightRange;
            int widthAlignment = videoCapabilities.getWidthAlignment();
            newWidth = width * heightRange / height;
            if (newWidth != 1080 && (newWidth % widthAlignment) != 0) {
                newWidth -= (newWidth % widthAlignment);
            }
            while (!videoCapabilities.isSizeSupported(newWidth, newHeight)) {
                newWidth -= widthAlignment;
                AppConstants2.logInfo(LOG_TAG, "new video size:" + newWidth + "x" + newHeight);
            }
        } else {
            newWidth = width;
            newHeight = height;
        }
        newPixels = newWidth * newHeight;
        newBitrate = bitrateFor(newPixels);
        return new Rect(newWidth, newHeight, newBitrate, 60);
    }

    /**
     * Returns the exactly matching encoder, or null for a null or unknown name. If the async
     * callback has not filled encoders yet, the list is loaded here synchronously.
     */
    private MediaCodecInfo findEncoderByName(String codecName_) {
        if (codecName_ == null) {
            return null;
        }
        if (encoders == null) {
            encoders = CodecHelper.findEncodersByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        }
        MediaCodecInfo encoder = null;
        for (MediaCodecInfo codec : encoders) {
            if (codec.getName().equals(codecName_)) {
                encoder = codec;
                break;
            }
        }
        return encoder;
    }

    /**
     * Requires at least 15*1024*1024 for 1080x1920 or more, 8*1024*1024 from 720x1280, and
     * 6*1024*1024 from 540x960. Sizes below 540x960 always return false.
     */
    public static boolean isConfigAcceptable(int w, int h, int bitrate) {
        int pixels = w * h;
        if (pixels >= 1080 * 1920) {
            if (bitrate >= 15 * 1024 * 1024) {
                return true;
            }
        } else if (pixels >= 720 * 1280) {
            if (bitrate >= 8 * 1024 * 1024) {
                return true;
            }
        } else if (pixels >= 540 * 960) {
            if (bitrate >= 6 * 1024 * 1024) {
                return true;
            }
        }
        // Second chance for 720x1280 and up against five times bitrateFor(480*1088). That product
        // is 16,777,215 with scaling on and 10,485,760 with it off.
        if (pixels >= 720 * 1280) {
            if (bitrate > bitrateFor(480 * 1088) * 5) {
                return true;
            }
        }
        return false;
    }

    /**
     * Static, so it is built once per process and reused by later instances.
     */
    private static String codecInfoLog;

    /**
     * The listener receives the log before the solution is computed. With an empty encoder list,
     * codecName keeps its earlier value, which is null unless a previous callback set it, and
     * findSolution then returns null.
     */
    private void onEncodersReady(MediaCodecInfo[] encoders_) {
        final MediaCodecInfo[] encoders = encoders_;
        logCodecCapabilities(encoders, MediaFormat.MIMETYPE_VIDEO_AVC);
        if (listener != null) {
            listener.onCodecInfo(codecInfoLog);
        }
        this.encoders = encoders;
        String[] encoderNames = getCodecNames(encoders);
        if (encoderNames != null && encoderNames.length > 0) {
            codecName = encoderNames[0];
        }
        this.solution = findSolution(width, height, codecName);
    }

    private static void logCodecCapabilities(MediaCodecInfo[] encoders_, String mime) {
        if (!TextUtils.isEmpty(codecInfoLog)) {
            return;
        }
        for (MediaCodecInfo encoder : encoders_) {
            StringBuilder info = new StringBuilder(512);

            final MediaCodecInfo.CodecCapabilities caps = encoder.getCapabilitiesForType(mime);
            info.append("Encoder '").append(encoder.getName()).append('\'').append("");
            info.append("  supported : ").append(Arrays.toString(encoder.getSupportedTypes()));

            final MediaCodecInfo.VideoCapabilities videoCaps = caps.getVideoCapabilities();
            if (videoCaps != null) {
                info.append("");
                info.append("  Video capabilities:").append("");
                info.append("  Widths: ").append(videoCaps.getSupportedWidths()).append("");
                info.append("  Heights: ").append(videoCaps.getSupportedHeights()).append("");
                info.append("  Frame Rates: ").append(videoCaps.getSupportedFrameRates()).append("");
                info.append("  Bitrate: ").append(videoCaps.getBitrateRange());


                if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(mime)) {
                    final MediaCodecInfo.CodecProfileLevel[] levels = caps.profileLevels;
                    info.append("").append("  Profile-levels: ");
                    for (MediaCodecInfo.CodecProfileLevel level : levels) {
                        info.append("").append("  ").append(CodecHelper.avcProfileLevelToString(level));
                    }
                }
                info.append("").append("  Color-formats: ");
                for (int c : caps.colorFormats) {
                    info.append("").append("  ").append(CodecHelper.colorFormatToString(c));
                }
            }

            final MediaCodecInfo.AudioCapabilities audioCaps = caps.getAudioCapabilities();
            if (audioCaps != null) {
                info.append("").append(" Audio capabilities:").append("");
                info.append(" Sample Rates: ").append(Arrays.toString(audioCaps.getSupportedSampleRates()));
                info.append("").append(" Bit Rates: ").append(audioCaps.getBitrateRange());
                info.append("").append(" Max channels: ").append(audioCaps.getMaxInputChannelCount());
            }
            // Every encoder is written to logcat, but the field is overwritten each pass and keeps
            // only the last encoder's text. It stays null for an empty array.
            codecInfoLog = info.toString();
            Log.i("@@@",codecInfoLog);
        }

    }

    /**
     * The recorder gets the listener given to prepare. dst must be non-null because its absolute
     * path is read.
     */
    private ScreenRecorder createRecorder(MediaProjection mediaProjection, RecordingSolution solution_, AudioConfig config, File dst) {
        ScreenRecorder recorder_ = new ScreenRecorder(solution_, config, 1, mediaProjection,
                dst.getAbsolutePath());

        recorder_.setListener(listener);

        return recorder_;
    }


    private void beginCapture() {
        if (recorder == null) {
            return;
        }

        recorder.start();
    }

    /**
     * If no solution exists yet, because the callback has not run or no setting fit, the given
     * projection is stopped and null is returned. On success it returns the solution used, whose
     * size and bitrate may be below what prepare received.
     */
    public RecordingSolution startRecording(@NonNull File dst, @NonNull MediaProjection mediaProjection) {
        RecordingSolution solution_ = this.solution;
        AudioConfig audioConfig = createAudioConfig();
        if (solution_ == null) {
            Log.e("@@", "Create ScreenRecorder failure");
            mediaProjection.stop();
            return null;
        }
        Log.d("@@", "Create recorder with :" + solution_ + " \n " + audioConfig + "\n " + dst);
        recorder = createRecorder(mediaProjection, solution_, audioConfig, dst);

        beginCapture();

        return solution_;
    }

    public void stopRecording() {
        if (recorder == null) {
            return;
        }
        releaseRecorder();
    }

    /**
     * True whenever no recorder is held, such as before a successful start and after stopRecording
     * or release.
     */
    public boolean isRecorderIdle() {
        return (recorder == null);
    }

    private MediaCodecInfo[] allEncoders;

    /**
     * Returns before encoders are found; the solution exists only once the callback has run.
     */
    public void prepare(int w, int h, @NonNull ScreenRecorder.Listener listener_) {
        this.width = w;
        this.height = h;
        this.listener = listener_;
        final RecorderManager agent = this;
        CodecHelper.findEncodersByTypeAsync(MediaFormat.MIMETYPE_VIDEO_AVC, encoders -> agent.onEncodersReady(encoders));
    }

    public void release() {
        releaseRecorder();
    }

    /**
     * Can be called repeatedly, since quit runs only when a recorder is held. Clearing the field
     * makes isRecorderIdle report true.
     */
    public void releaseRecorder() {
        if (recorder != null) {
            recorder.quit();
        }

        recorder = null;
    }
}
