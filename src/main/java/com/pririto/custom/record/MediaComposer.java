/*
 * Muxes the video track of one file with the audio track of another into an MP4 written at a
 * temporary path, then runs a fade-out step that moves the result to the output path. Construction
 * probes both inputs, and compose then picks one of three routes: copy AAC samples straight into
 * the muxer, transcode the audio through AudioTransform and copy that result, or decode the audio
 * and re-encode it to AAC with MediaCodec. All routes share the extractors, codecs and muxer held
 * in fields, which releaseAll frees before the fade step. Progress goes to a MuxCallback in
 * segments that are each one video duration long. Nested helpers select tracks, keep copies of
 * encoded samples and decode a video's frames at reduced size into an ImageReader.
 */
package com.pririto.custom.record;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pririto.custom.define.AppLog;
import com.pririto.custom.util.MoneyFormatter;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;

import org.jetbrains.annotations.Nullable;

/**
 混合画面与声音
 */

public class MediaComposer {
    private static boolean debugEnabled = false;
    private static final String TAG = "j";
    private static final boolean verboseEnabled = false;
    private static final boolean traceEnabled = false;

    // 编码封装参数
    private String videoPath;
    /**
     * Final destination: applyFadeOut renames either the faded file or the untouched muxer output
     * to this path.
     */
    private String outputPath;
    /**
     * Every MediaMuxer created by initMuxer writes here, so nothing reaches outputPath until
     * applyFadeOut moves a file into place.
     */
    private String tempPath;

    //音频编码参数
    private String inputPath;

    private int channelCount;// 音频源通道数目
    private String audioMime;
    /**
     * Passed to the AAC encoder as KEY_MAX_INPUT_SIZE (2 MiB), the largest PCM chunk feedEncoder
     * may hand it in one input buffer.
     */
    private int maxInputSize = 2 * 1024 * 1024;
    /**
     * Capacity of the heap buffer that copySamples reads each extracted sample into before writing
     * it to the muxer.
     */
    private int bufferSize = 2 * 1024 * 1024;

    private MediaCodec decoder;
    private MediaCodec encoder;
    private MediaFormat audioFormat;
    /**
     * 128 * 1024 = 131072 bits per second, set as KEY_BIT_RATE on the encoder format.
     */
    private int encodeBitrate = 128 * 1024;
    private final int formatIndex = 4;
    /**
     * Fallback encoder sample rate taken from SampleRateTable at formatIndex; initAudioEncoder
     * uses it only when probing found no positive sampleRate.
     */
    private final int encodeSampleRate = SampleRateTable.sampleRates[formatIndex];
    private int sampleRate; // 音频采样率
    /**
     * Every dequeueOutputBuffer in the re-encode path waits at most 4000 µs (4 ms) before giving
     * up with a negative status.
     */
    private long timeoutUs = 4000;
    private final String aacMime = "audio/mp4a-latm";
    /**
     * canDirectMerge refuses to copy an AAC source whose known bitrate is below 30000, so such
     * audio gets transcoded instead.
     */
    private final int minBitrate = 30 * 1000;
    private int bitRate;//音频比特率

    //解封装与封装
    private MediaExtractor videoExtractor = new MediaExtractor();
    private MediaExtractor audioExtractor = new MediaExtractor();
    private MediaMuxer muxer = null;

    /**
     * Both stay -1 until initMuxer adds the track; copySamples returns false for a negative index.
     */
    private int audioTrack = -1, videoTrack = -1;// 音轨、视轨
    /**
     * Target length of the result: audio past it is dropped, looping audio stops at it, and all
     * progress totals are multiples of it.
     */
    private long videoDurationUs = 0;
    /**
     * Length of one pass over the audio; copySamples adds it once per repeat so looped samples
     * keep rising timestamps.
     */
    private long audioDurationUs = 0;
    private MediaFormat videoFormat;

    private final int opTranscode = 0;

    /**
     * When true, encoded audio is kept in pendingSamples and written in time order after decoding
     * ends, instead of straight to the muxer with out-of-order samples dropped.
     */
    private boolean collectSamples = false;

    private ArrayList<SampleBuffer> pendingSamples = new ArrayList<SampleBuffer>(2048);

    /**
     * Decides at the end of compose between onFailure and the fade step followed by onSuccess.
     */
    private boolean muxFailed = false;

    private MuxCallback listener;

    /**
     * Number of equal progress segments: 3 for direct copy (video, audio, fade) and 4 when compose
     * takes the transcode route, which adds a segment before the others.
     */
    private int progressSteps = 3;


    private boolean skipBitrateCheck;
    private final boolean enabled = true;


    private boolean audioSupported;


    /**
     * Overwritten by ffmpegCallback during an AudioTransform run; compose treats the value opMerge
     * (2) after encodeAudio as a successful transcode.
     */
    private int operation = opTranscode;
    /**
     * These codes are passed to AudioTransform and come back as transOperation in the callbacks,
     * which pick log text and progress offsets by them.
     */
    private final int opConcat = 1;
    private final int opMerge = 2;
    private final int opTrim = 3;
    private final int opFade = 4;


    /**
     * Set by compose for the transcode route; copySamples then shifts video progress by one video
     * duration and audio by two instead of one.
     */
    private boolean transcoding;
    private final FfmpegCallback ffmpegCallback;

    /**
     * Records the channel count the encoder was configured with (the source count, or 1 when
     * unknown).
     */
    private int outputChannels = 1;

    private final MediaCodec.BufferInfo encodeInfo = new MediaCodec.BufferInfo();


    /**
     * Timestamp regressions seen at the encoder output, decoder output and extractor;
     * reencodeAudio resets all three pairs and logs any nonzero count at the end.
     */
    private int encodeTimeErrors;
    private long lastEncodedTimeUs;
    private int decodeTimeErrors;
    private long lastDecodedTimeUs;
    private int sampleTimeErrors;
    private long lastSampleTimeUs;
    /**
     * When true, codec buffers are always fetched through the array getters, as they are when
     * MoneyFormatter.isApi21Plus() returns false.
     */
    private boolean legacyBuffers;



    /**
     * Probes the video first and the audio second; a failed probe only logs, leaving videoFormat
     * null or audioSupported false for create and compose to check.
     */
    private MediaComposer(String videoPath, String audioPath, String tmpFilePath) {
        //路径参数
        this.inputPath = audioPath;
        this.videoPath = videoPath;
        this.outputPath = tmpFilePath;

        // Muxer target; for an output path "x.mp4" the intermediate file is "x.mp4.temp.mp4".
        this.tempPath = tmpFilePath + ".temp.mp4";

        //视频编码检测
        probeVideo();

        //音频编码参数
        probeAudio(audioPath);


        // Shared by the transcode and fade steps: it logs each operation, turns AudioTransform
        // percentages into segment progress and sets the operation field that compose reads.
        ffmpegCallback = new FfmpegCallback() {

            private long startTimeMs;

            @Override
            public void onStart(int transOperation) {
                startTimeMs = System.currentTimeMillis();
                // Replaces any value from an earlier run, so a stale opMerge is not taken as
                // success of this one.
                operation = 1;
                switch (transOperation) {
                    case opTranscode:
                        AppLog.debug(TAG, "转码-开始");
                        break;
                    case opConcat:
                        AppLog.debug(TAG, "拼接-开始");
                        break;
                    case opMerge:
                        AppLog.debug(TAG, "合并-开始");
                        break;
                    case opTrim:
                        AppLog.debug(TAG, "裁剪-开始");
                        break;
                    case opFade:
                        AppLog.debug(TAG, "淡出-开始");
                        break;
                    default:
                        AppLog.debug(TAG, "未知操作-开始");
                        break;
                }
            }

            @Override
            public void onEnd(int transOperation, int result, @Nullable String cmd) {
                // compose reads opMerge as "ffmpeg finished with success"
                if (result == 0) operation = opMerge;
                switch (transOperation) {
                    case opTranscode:
                        AppLog.debug(TAG, "转码-结束");
                        break;
                    case opConcat:
                        AppLog.debug(TAG, "拼接-结束");
                        break;
                    case opMerge:
                        AppLog.debug(TAG, "合并-结束");
                        break;
                    case opTrim:
                        AppLog.debug(TAG, "裁剪-结束");
                        break;
                    case opFade:
                        AppLog.debug(TAG, "淡出-结束");
                        break;
                    default:
                        AppLog.debug(TAG, "未知操作-结束");
                        break;
                }
                // The division by 1000 makes this whole seconds, e.g. 2500 ms of work logs as 2.
                long ms = (System.currentTimeMillis() - startTimeMs) / 1000;
                AppLog.debug(TAG, "==============耗时：" + ms + "秒==============");
            }

            @Override
            public void onProgress(int transOperation, int progressOut, int progressTime, int durationMs) {
                operation = durationMs;
                if (transOperation == opTranscode) {
                    if (listener != null) {
                        // The segment unit is at least one second. With a 20 s video,
                        // progressSteps 4 and progressOut 50, this reports 10 s of 80 s, inside
                        // the first segment.
                        long unit = Math.max(videoDurationUs, 1000000L);
                        long total = progressSteps * unit;
                        listener.onProgress((long) (progressOut / 100.0 * unit), total);
                    }
                } else if (opFade == transOperation && listener != null) {
                    long unit = Math.max(videoDurationUs, 1000000L);
                    long total = progressSteps * unit;
                    // The fade fills the last segment: 20 s video, progressSteps 3, progressOut 50
                    // gives 10 s + 2 × 20 s = 50 s of 60 s.
                    long current = (long) (progressOut / 100.0 * unit) + (progressSteps - 1) * unit;
                    listener.onProgress(current, total);
                }
            }

            @Override
            public void onLog(int transOperation, @Nullable String msg) {
                AppLog.debug(TAG, "FFmpeg msg:" + msg);
            }
        };

    }

    /**
     * Decodes the selected audio track and pushes each decoded block through the AAC encoder into
     * the muxer, stopping at end of track or once samples pass the video length. Requires
     * initAudioDecoder, initAudioEncoder and initMuxer to have succeeded, in that order.
     */
    private void reencodeAudio() {

        AppLog.warn(TAG, "开始重编码音频");
        // The counters are per run, so each call reports only its own timestamp regressions.
        lastSampleTimeUs = 0;
        sampleTimeErrors = 0;
        lastDecodedTimeUs = 0;
        decodeTimeErrors = 0;
        lastEncodedTimeUs = 0;
        encodeTimeErrors = 0;

        {
            while (true) {
                // A timeout of -1 blocks until the decoder frees an input buffer; a negative index
                // ends the read loop.
                int inputBufIndex = decoder.dequeueInputBuffer(-1);
                if (inputBufIndex < 0) {
                    break;
                }
                ByteBuffer inputBuf = null;
                if (legacyBuffers || !MoneyFormatter.isApi21Plus()) {
                    inputBuf = decoder.getInputBuffers()[inputBufIndex];
                } else {
                    inputBuf = decoder.getInputBuffer(inputBufIndex);
                }
                if (null == inputBuf) {
                    continue;
                }
                inputBuf.clear();

                // Time and flags are taken before readSampleData, describing the same sample that
                // is queued, since advance() is only called after queueing.
                long presentationTimeUs = audioExtractor.getSampleTime();
                int flags = audioExtractor.getSampleFlags();

                int chunkSize = audioExtractor.readSampleData(inputBuf, 0);// 获取原始数据
                // A negative size marks the end of the selected track.
                if (chunkSize < 0) {
                    break;
                }

                // A regression is only counted; the sample is still decoded.
                if (presentationTimeUs < lastSampleTimeUs) {
                    sampleTimeErrors++;
                } else {
                    lastSampleTimeUs = presentationTimeUs;
                }

                // Audio longer than the video is cut here. Unlike copySamples, this path does not
                // restart the audio when it ends before the video does.
                if (presentationTimeUs > videoDurationUs) {
                    break;
                }

                // Draining after every queued sample hands decoded PCM to the encoder as soon as
                // it appears.
                decoder.queueInputBuffer(inputBufIndex, 0, chunkSize, presentationTimeUs, flags);// 将采样提交给解码器
                audioExtractor.advance();
                // 开始解码
                drainDecoder();// 输出交给编码器
            }
            // Collected samples are ordered by presentation time before being written to the audio
            // track.
            if (collectSamples) {
                if (!pendingSamples.isEmpty()) {
                    Collections.sort(pendingSamples, (o1, o2) -> compareSamples(o1, o2));
                    for (SampleBuffer pendingSample : pendingSamples) {
                        pendingSample.data.position(pendingSample.info.offset);
                        pendingSample.data.limit(pendingSample.info.offset + pendingSample.info.size);
                        pendingSample.data.position(pendingSample.info.offset);
                        muxer.writeSampleData(audioTrack, pendingSample.data, pendingSample.info);
                    }
                }
            }
            if (sampleTimeErrors > 0) {
                AppLog.error(TAG, "audio sample timestampUs error count:" + sampleTimeErrors);
            }

            if (decodeTimeErrors > 0) {
                AppLog.error(TAG, "audio decode timestampUs error count:" + decodeTimeErrors);
            }

            if (encodeTimeErrors > 0) {
                AppLog.error(TAG, "audio encode timestampUs error count:" + encodeTimeErrors);
            }
        }
    }

    /**
     * Runs AudioTransform.extractSegment on the finished temporary MP4 and keeps its output only
     * if it looks complete, otherwise keeps the unfaded file; either way the survivor is renamed
     * to outputPath. Must run after releaseAll has stopped the muxer, which finalizes the
     * temporary file.
     */
    private void applyFadeOut() {
        String output = outputPath + ".out.mp4";
        File dest = new File(outputPath);
        try {
            // Microseconds to seconds: 12,500,000 µs becomes 12.5.
            double duration = (double) videoDurationUs / 1000.0 / 1000.0;
            AudioTransform tr = new AudioTransform();
            tr.extractSegment(tempPath, (float) duration, 2.0F, output, ffmpegCallback, opFade);
        } catch (Exception t) {
            AppLog.errorWithThrowable(TAG, "mediaAudioFadeout", t);
        }
        try {
            //编码淡出成功才覆盖文件
            File source = new File(tempPath);
            File dest2 = new File(output);
            // The processed file replaces the temp file only if it exists and is at least 10 KiB
            // (10240 bytes); a 9000-byte result is deleted and the temp file is renamed instead.
            if (dest2.exists() && dest2.length() >= 10 * 1024) {
                source.delete();
                dest2.renameTo(dest);
            } else {
                dest2.delete();
                if (source.exists()) source.renameTo(dest);
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable(TAG, "mediaAudioFadeout", e);
        }
    }

    /**
     * Logs the non-index results of dequeueOutputBuffer; a valid index (zero or more) and
     * INFO_TRY_AGAIN_LATER log nothing.
     */
    private void logDecoderStatus(int decoderStatus) {
        if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            Log.i(TAG, "audio 解码 INFO_OUTPUT_FORMAT_CHANGED");

        } else if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
            // 暂无可用输出

        } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            Log.i(TAG, "audio 解码 INFO_OUTPUT_BUFFERS_CHANGED");

        } else if (decoderStatus < 0) {
            Log.i(TAG, "audio 解码 unexpected result " + decoderStatus);

        }
    }

    private void logEncoderStatus(int encoderStatus) {

        if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            Log.i(TAG, "audio 编码 INFO_OUTPUT_FORMAT_CHANGED");
        } else if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
            // 暂无可用输出
        } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            Log.i(TAG, "audio 编码 INFO_OUTPUT_BUFFERS_CHANGED");
        } else if (encoderStatus < 0) {
            Log.i(TAG, "audio 编码 unexpected result " + encoderStatus);

        }
    }


    /**
     * Accepts only a non-empty path naming an existing regular file larger than 1024 bytes.
     */
    private static boolean isValidAudioFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        } else {
            File file = new File(path);
            return file.exists() && file.isFile() && file.length() > 1024;
        }
    }

    /**
     * Returns null when the first argument fails isValidAudioFile or when probing did not mark the
     * audio as supported, so a non-null result always had a configurable audio decoder.
     */
    public static MediaComposer create(String audioPath, String videoPath, String outPath) {
        if (isValidAudioFile(audioPath)) {
            MediaComposer compounder = new MediaComposer(audioPath, videoPath, outPath);
            if (compounder.isAudioSupported()) {
                return compounder;
            } else {
                AppLog.warn(TAG, "not Support Audio");
                return null;
            }
        }
        return null;

    }

    /**
     * Takes every output buffer the decoder has ready (waiting up to timeoutUs for each), copies
     * its PCM out and hands it to feedEncoder with the buffer's timestamp and flags; the loop ends
     * at the first negative status.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void drainDecoder() {// 解码
        ByteBuffer outputData = null;// 保存解码后的数据
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();// 保存解码buffer的描述信息
        int decoderStatus = decoder.dequeueOutputBuffer(info, timeoutUs);
        logDecoderStatus(decoderStatus);
        while (decoderStatus >= 0) {// 返回有效buffer的编号
            // Codec-config buffers carry setup data rather than PCM, so their size is zeroed and
            // they are dropped below unless they also carry end of stream.
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                Log.d(TAG, "audio decoder Ignoring BUFFER_FLAG_CODEC_CONFIG");
                info.size = 0;
            }
            boolean eos = ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0);

            if (eos) {
                Log.i(TAG, "audio decoder BUFFER_FLAG_END_OF_STREAM");
            }

            // An empty buffer without end of stream has nothing for the encoder; it is still
            // released below.
            if (info.size == 0 && !eos) {
                Log.d(TAG, "audio decoder info.size == 0, drop it.");
            } else {
                if (legacyBuffers || !MoneyFormatter.isApi21Plus()) {
                    outputData = decoder.getOutputBuffers()[decoderStatus];
                } else {
                    outputData = decoder.getOutputBuffer(decoderStatus);
                }

                // 重置输出 bytebuffer
                outputData.position(info.offset);
                outputData.limit(info.offset + info.size);

                // The PCM is copied into a new array because the codec buffer is handed back by
                // releaseOutputBuffer below.
                byte[] pcm = new byte[info.size];
                outputData.get(pcm);// 从buffer中读取pcm的数据
                outputData.clear();

                long presentationTimeUs = info.presentationTimeUs;

                // A regression is counted but the PCM is still forwarded to the encoder.
                if (presentationTimeUs < lastDecodedTimeUs) {
                    decodeTimeErrors++;
                } else {
                    lastDecodedTimeUs = presentationTimeUs;
                }

                feedEncoder(pcm, presentationTimeUs, info.flags);
            }

            // The buffer must go back to the decoder before the next dequeue, or the decoder runs
            // out of output buffers.
            decoder.releaseOutputBuffer(decoderStatus, false);
            decoderStatus = decoder.dequeueOutputBuffer(info, timeoutUs);
            logDecoderStatus(decoderStatus);
        }
    }


    /**
     将PCM数据送入编码器，并写出编码后的数据
     */
    private synchronized void feedEncoder(byte[] data, long presentationTimeUs, int flags) {

        // Blocks until an input buffer is free, then drains all encoder output that becomes ready
        // within timeoutUs per dequeue. Synchronized on this instance, so two callers never
        // interleave buffer handling.
        int inputBufIndex = encoder.dequeueInputBuffer(-1);// 获取输入缓冲区
        if (inputBufIndex >= 0) {
            ByteBuffer inputBuffer = null;
            if (legacyBuffers || !MoneyFormatter.isApi21Plus()) {
                inputBuffer = encoder.getInputBuffers()[inputBufIndex];
            } else {
                inputBuffer = encoder.getInputBuffer(inputBufIndex);
            }
            // With no buffer the PCM block is dropped and the output side is not drained on this
            // call.
            if (null == inputBuffer) {
                return;
            }
            inputBuffer.clear();
            // limit is set to the block length before put; a block larger than the buffer capacity
            // makes limit throw.
            inputBuffer.limit(data.length);
            inputBuffer.put(data);
            encoder.queueInputBuffer(inputBufIndex, 0, data.length, presentationTimeUs, flags);//用来提交原来获取到的输入buffer
        }

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int encoderStatus = encoder.dequeueOutputBuffer(info, timeoutUs);
        logEncoderStatus(encoderStatus);

        while (encoderStatus >= 0) {
            // Codec-config output is not written as a sample; the muxer's audio track already has
            // its format from initMuxer.
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                Log.d(TAG, "audio 编码 Ignoring BUFFER_FLAG_CODEC_CONFIG");
                info.size = 0;
            }

            boolean eos = ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0);
            if (eos) {
                Log.i(TAG, "audio 编码 BUFFER_FLAG_END_OF_STREAM");

            }

            // Empty non-EOS output is released and the next one fetched without writing anything.
            if (info.size == 0 && !eos) {
                encoder.releaseOutputBuffer(encoderStatus, false);
                encoderStatus = encoder.dequeueOutputBuffer(info, timeoutUs);
                logEncoderStatus(encoderStatus);
                continue;
            }

            // In direct writing, output whose timestamp falls behind the last written one is
            // counted and released unwritten, so the track only receives non-decreasing
            // timestamps.
            if (!collectSamples) {// linear mux
                long timestampUs = info.presentationTimeUs;
                if (timestampUs < lastEncodedTimeUs) {
                    encodeTimeErrors++;
                    encoder.releaseOutputBuffer(encoderStatus, false);
                    encoderStatus = encoder.dequeueOutputBuffer(info, timeoutUs);
                    logEncoderStatus(encoderStatus);
                    continue;
                } else {
                    lastEncodedTimeUs = timestampUs;
                }
            }

            ByteBuffer outputBuffer;
            if (legacyBuffers || !MoneyFormatter.isApi21Plus()) {
                outputBuffer = encoder.getOutputBuffers()[encoderStatus];
            } else {
                outputBuffer = encoder.getOutputBuffer(encoderStatus);
            }

            // SampleBuffer copies the bytes, so the sample survives releaseOutputBuffer below.
            if (collectSamples) {
                pendingSamples.add(new SampleBuffer(info, outputBuffer));
            } else {
                outputBuffer.position(info.offset);
                outputBuffer.limit(info.offset + info.size);
                muxer.writeSampleData(audioTrack, outputBuffer, info);
            }
            outputBuffer.clear();

            encoder.releaseOutputBuffer(encoderStatus, false);
            encoderStatus = encoder.dequeueOutputBuffer(info, timeoutUs);
            logEncoderStatus(encoderStatus);
        }
        // Reports progress out of two video durations: with a 10 s video and a 4 s input timestamp
        // this is 14 s of 20 s.
        if (listener != null) {
            listener.onProgress(videoDurationUs + presentationTimeUs, videoDurationUs * 2);
        }

    }

    /**
     * Points audioExtractor at inputPath and selects its first audio track; each extractor can
     * serve only one such setup, which is why compose swaps in a new extractor before probing
     * again.
     */
    private MediaFormat getAudioFormat() {
        return TrackSelector.findTrackFormat(audioExtractor, TrackSelector.audioType, this.inputPath);
    }


    /**
     * @param muxer    目标混合器
     * @param muxTrack 音轨/视轨索引
     * @param src      where media samples are read from
     * @param isAudio  是否为音频
     * @return 参数有效时返回 true
     */
    @SuppressLint("WrongConstant")
    private boolean copySamples(final MediaMuxer muxer, int muxTrack, MediaExtractor src, boolean isAudio) {
        // Copies samples of the track already selected on src into muxTrack, timestamps taken from
        // the source. Video gets one pass. Audio is replayed from the start, shifted by
        // audioDurationUs each time, until it reaches the video length or 64 passes. Returns false
        // only for a null muxer or source or a negative track.
        AppLog.warn(TAG, "导入" + (isAudio ? "音频" : "视频"));
        if (muxer == null || muxTrack < 0 || src == null) {
            return false;
        }

        int bSize = bufferSize;
        // One heap buffer is reused for all samples; readSampleData fills it from position 0 each
        // time.
        ByteBuffer byteBuffer = ByteBuffer.allocate(bSize);// 创建存放每一帧数据的buffer
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        int chunkSize, loopCount = 0;
        boolean needMoreLoops = true;
        int errorCount = 0;
        long pts = 0;
        long lastPts = 0;

        do {
            byteBuffer.clear();
            while (true) {// 从头读入，将原文件解封装获取的数据写入目标文件
                chunkSize = src.readSampleData(byteBuffer, 0);// 读取到数据
                if (chunkSize <= 0) {
                    break;
                }

                // The same BufferInfo is refilled for each sample, so offset, size and flags must
                // all be set before writing.
                bufferInfo.offset = 0;
                bufferInfo.size = chunkSize;
                bufferInfo.flags = src.getSampleFlags();

                // Timestamps of repeat passes are shifted by whole audio lengths: with a 10 s
                // audio track, a sample at 3 s in the second pass (loopCount 1) gets pts 13 s.
                pts = loopCount * audioDurationUs + src.getSampleTime();

                if (pts < lastPts) {
                    errorCount++;
                }
                if (listener != null) {
                    // Video fills segment 0 (or 1 when transcoding) and audio segment 1 (or 2),
                    // each segment one video duration long. With a 20 s video, audio pts 5 s while
                    // not transcoding reports 25 s of 60 s.
                    listener.onProgress((isAudio ? ((transcoding ? 2 : 1) * videoDurationUs) : ((transcoding ? 1 : 0) * videoDurationUs)) + pts, progressSteps * videoDurationUs);
                }

                bufferInfo.presentationTimeUs = pts;

                // The first sample past the video length ends copying for good; it is neither
                // advanced past nor written.
                if (videoDurationUs < pts) {// 时长超过目标时长，将不会再写入额外的帧
                    needMoreLoops = false;
                    lastPts = pts;
                    break;
                }

                src.advance();
                muxer.writeSampleData(muxTrack, byteBuffer, bufferInfo);
                byteBuffer.clear();
                lastPts = pts;
            }

            loopCount++;// 循环读取的次数

            if (isAudio) {
                // Replay only when the audio is shorter than about 91% of the video: 10 s audio
                // with 30 s video gives 11 < 30 and loops; 28 s with 30 s gives 30.8 > 30 and
                // stops after one pass.
                if (audioDurationUs > 0 && (double) audioDurationUs * 1.1 > videoDurationUs) {
                    needMoreLoops = false;
                }
            } else {
                needMoreLoops = false;
            }

            if (needMoreLoops) {
                // Rewinds to the first sync sample so the next pass begins at source time 0 again.
                src.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }

        } while (needMoreLoops && loopCount < 64);

        if (errorCount > 0) {
            AppLog.error(TAG, (isAudio ? "audio" : "video") + " timestampUs error count:" + errorCount);
        }
        // True even if no sample was written, for example when the track was already at its end.
        return true;
    }


    /**
     * Creates, configures and starts a decoder for the probed audio format and records its
     * duration. Returns false, leaving decoder possibly unset, if no audio format is found or any
     * step throws.
     */
    private boolean initAudioDecoder() {
        AppLog.warn(TAG, "initDecodeAudio");
        try {
            if (null == audioFormat) {
                audioFormat = getAudioFormat();
            }
            if (null == audioFormat) {
                return false;
            }
            String audioMime = audioFormat.getString(MediaFormat.KEY_MIME);
            AppLog.warn(TAG, "设置decoder的音频格式是：" + audioMime);
            try {
                decoder = MediaCodec.createDecoderByType(audioMime);//解码
                decoder.configure(audioFormat, null, null, 0);// 音频解码用不到Surface，直接配置为null
                decoder.start();
                audioDurationUs = audioFormat.getLong(MediaFormat.KEY_DURATION);
            } catch (Exception e) {
                // Only an "audio/ffmpeg" format gets a second try, with the MIME rewritten to AAC
                // on the shared audioFormat; any other failure falls to the outer catch.
                if ("audio/ffmpeg".equals(audioMime)) {
                    AppLog.errorWithThrowable(TAG, "initDecodeAudio1", e);
                    audioMime = "audio/mp4a-latm";
                    AppLog.warn(TAG, "Decoder AudioMime -> " + audioMime);
                    audioFormat.setString(MediaFormat.KEY_MIME, audioMime);
                    decoder = MediaCodec.createDecoderByType(audioMime);//解码
                    decoder.configure(audioFormat, null, null, 0);// 音频解码用不到Surface，直接配置为null
                    decoder.start();
                    audioDurationUs = audioFormat.getLong(MediaFormat.KEY_DURATION);
                    AppLog.warn(TAG, "格式矫正");
                } else {
                    throw e;
                }
            }
            return true;
        } catch (Exception t) {
            AppLog.errorWithThrowable(TAG, "initDecodeAudio", t);
            return false;
        }
    }

    /**
     * The encoder always produces AAC LC at 128 kbps, using the source rate, or the table rate at
     * index 4 when the source rate is unknown.
     */
    private boolean initAudioEncoder() {
        AppLog.warn(TAG, "initEncodeAudio");
        try {
            encoder = MediaCodec.createEncoderByType(aacMime);
            // An unknown channel count (0) makes a mono encoder.
            int channels = channelCount > 0 ? channelCount : 1;
            outputChannels = channels;
            // The encoder keeps the source sample rate when one was probed, so no resampling is
            // done between decoder and encoder.
            MediaFormat aacFormat = MediaFormat.createAudioFormat(aacMime, sampleRate > 0 ? sampleRate : encodeSampleRate, channels);
            aacFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            aacFormat.setInteger(MediaFormat.KEY_BIT_RATE, encodeBitrate);
            aacFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize);
            encoder.configure(aacFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);// 同解码器
            encoder.start();
            return true;
        } catch (Exception t) {
            AppLog.errorWithThrowable(TAG, "initEncodeAudio", t);
            return false;
        }
    }

    /**
     * Creates the muxer at tempPath and adds the video track plus one audio track, then starts it.
     * Tracks must be added before start, so callers must set up the codecs first on the re-encode
     * route. Returns false without a video format or audio track.
     */
    private boolean initMuxer() {
        try {
            if (null != videoFormat) {
                muxer = new MediaMuxer(tempPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                videoTrack = muxer.addTrack(videoFormat);
                //视频时长
                videoDurationUs = videoFormat.getLong(MediaFormat.KEY_DURATION);
                AppLog.warn(TAG, " video long is : " + videoDurationUs);
                // For direct copy the source audio format itself becomes the muxer track, so
                // samples can be copied unchanged.
                if (canDirectMerge()) {
                    if (null == audioFormat) {
                        audioFormat = getAudioFormat();
                    }
                    if (null == audioFormat) {
                        AppLog.error(TAG, "audio not support!");
                        return false;
                    }
                    int sampleRate = audioFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE) ?
                            audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 0;
                    int channels = audioFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ?
                            audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 0;
                    audioTrack = muxer.addTrack(audioFormat);
                    audioDurationUs = audioFormat.getLong(MediaFormat.KEY_DURATION);
                    AppLog.warn(TAG, "audio long is : " + audioDurationUs + ", sampleRate:" + sampleRate + ", channel:" + channels);
                } else {
                    // On the re-encode route the track takes the encoder's output format, which is
                    // why initAudioEncoder must have run.
                    if (null != decoder && null != encoder) {
                        audioTrack = muxer.addTrack(encoder.getOutputFormat());
                    } else {
                        return false;
                    }
                }
                //混合器初始化
                muxer.start();
                return true;
            }
        } catch (Exception t) {
            AppLog.errorWithThrowable(TAG, "initMuxer", t);
            // On failure the field is cleared so releaseAll does not stop this muxer.
            muxer = null;
        }
        return false;
    }

    private boolean isAudioSupported() {
        return audioSupported;
    }

    /**
     * Orders samples by ascending presentation time for the sort in reencodeAudio.
     */
    private static int compareSamples(SampleBuffer o1, SampleBuffer o2) {
        return (int) (o1.getPresentationTimeUs() - o2.getPresentationTimeUs());
    }

    /**
     能否快速合成
     */
    private boolean canDirectMerge() {
        // Direct copy needs the audio to already be AAC ("audio/mp4a-latm") and its bitrate to be
        // unknown (0) or at least 30000, unless skipBitrateCheck is set. An AAC track at 24000
        // returns false and is transcoded.
        if (aacMime.equals(audioMime)
        ) {

            if (!skipBitrateCheck && bitRate != 0 && bitRate < minBitrate) {
                return false;
            }

            return true;
        }
        return false;
    }

    /**
     * Stops and releases codecs, muxer and both extractors, each in its own try so one failure
     * does not skip the rest. Stopping the muxer finalizes the temporary MP4, and the nulled
     * fields mean a second call does nothing.
     */
    private void releaseAll() {

        try {
            if (null != encoder) {
                encoder.stop();
                encoder.release();
                encoder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (null != decoder) {
                decoder.stop();
                decoder.release();
                decoder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (null != muxer) {
                muxer.stop();
                muxer.release();
                muxer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (null != videoExtractor) {
                videoExtractor.release();
                videoExtractor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (null != audioExtractor) {
                audioExtractor.release();
                audioExtractor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Points audioExtractor at audioPath and records MIME, sample rate, duration, channels and
     * bitrate, then sets audioSupported if a decoder can be configured for the format. Any thrown
     * failure is only logged.
     */
    private void probeAudio(String audioPath) {
        try {
            this.inputPath = audioPath;

            audioFormat = getAudioFormat();
            if (audioFormat == null) {
                return;
            }

            audioMime = audioFormat.getString(MediaFormat.KEY_MIME);// 从音频信息获取并解析出其本身的音频格式
            if (TextUtils.isEmpty(audioMime)) {
                return;
            }

            // Sample rate, channels and bitrate are only overwritten when the key exists, so
            // values from an earlier probe stay when a later file lacks them.
            try {
                if (audioFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                    sampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                }
            } catch (Exception t) {
                AppLog.errorWithThrowable(TAG, t);
            }
            // If reading the duration throws, the outer catch ends the probe and audioSupported is
            // left as it was.
            audioDurationUs = audioFormat.getLong(MediaFormat.KEY_DURATION);
            try {
                if (audioFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                    this.channelCount = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                }
            } catch (Exception t) {
                AppLog.errorWithThrowable(TAG, t);
            }

            try {
                if (audioFormat.containsKey(MediaFormat.KEY_BIT_RATE)) {
                    this.bitRate = audioFormat.getInteger(MediaFormat.KEY_BIT_RATE);
                }
            } catch (Exception t) {
                AppLog.errorWithThrowable(TAG, t);
            }

            AppLog.warn(TAG, "音频信息 mime:" + audioMime + ", sampleRate:" + sampleRate + ", duration:" + audioDurationUs
                    + ", bitRate:" + bitRate
            );

            // A trial decoder is configured and released at once; only its success marks the audio
            // as supported.
            try {
                MediaCodec decoder = MediaCodec.createDecoderByType(audioMime);
                decoder.configure(audioFormat, null, null, 0);
                decoder.release();
                audioSupported = true;
            } catch (Exception t) {
                // As in initAudioDecoder, "audio/ffmpeg" is retried as AAC, and the rewritten MIME
                // stays in audioMime and audioFormat for later steps.
                if ("audio/ffmpeg".equals(audioMime)) {
                    AppLog.errorWithThrowable(TAG, "Compounder1 不支持此音频格式!", t);
                    audioMime = "audio/mp4a-latm";
                    AppLog.warn(TAG, "AudioMime -> " + audioMime);
                    audioFormat.setString(MediaFormat.KEY_MIME, audioMime);
                    MediaCodec decoder = MediaCodec.createDecoderByType(audioMime);
                    decoder.configure(audioFormat, null, null, 0);
                    decoder.release();
                    AppLog.warn(TAG, "格式矫正");
                    audioSupported = true;
                } else {
                    throw t;
                }
            }

        } catch (Exception t) {
            AppLog.errorWithThrowable(TAG, "Compounder 不支持此音频格式!", t);
        }
    }


    /**
     * Points videoExtractor at videoPath, selects its first video track and records the video
     * duration; without a video track videoFormat stays null and compose fails at once.
     */
    private void probeVideo() {
        try {
            videoFormat = TrackSelector.findTrackFormat(videoExtractor, TrackSelector.videoType, videoPath);
            if (null != videoFormat) {// 找不到有效视频，无法生成视频
                videoDurationUs = videoFormat.getLong(MediaFormat.KEY_DURATION);
                AppLog.warn(TAG, " video long is : " + videoDurationUs);
            } else {
                AppLog.error(TAG, "获取 video MediaFormat 错误！");
            }

        } catch (Exception t) {
            AppLog.errorWithThrowable(TAG, "setVideoMeta", t);
        }

    }

    /**
     合成视频与音频
     */
    public void compose(MuxCallback listener) {

        // Without a video track there is nothing to mux: the listener gets onFailure and onFinish
        // but never onStart.
        if (null == videoFormat) {
            if (listener != null) {
                listener.onFailure();
                listener.onFinish();
            }
            return;
        }

        //转码
        this.transcoding = false;
        // Defaults for direct copy; the transcode route switches to four segments.
        this.progressSteps = 3;


        try {
            AppLog.info(TAG, "begin Mux");
            this.listener = listener;

            long startTimeMs = System.currentTimeMillis();
            if (this.listener != null) {
                this.listener.onStart();
            }

            // Route 1: AAC with a usable bitrate is copied sample for sample, video first, then
            // audio.
            if (canDirectMerge()) {
                AppLog.info(TAG, "直接合成");
                if (initMuxer()) {
                    copySamples(muxer, videoTrack, videoExtractor, false);
                    copySamples(muxer, audioTrack, audioExtractor, true);
                } else {
                    this.muxFailed = true;
                }
            } else {
                // Routes 2 and 3 need a fresh audio extractor, because probeAudio must point one
                // at a different file.
                transcoding = true;
                progressSteps = 4;

                AppLog.info(TAG, "转码");
                boolean needReEncode = true;
                try {
                    this.audioFormat = null;
                    if (null != audioExtractor)
                        audioExtractor.release();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    audioExtractor = new MediaExtractor();
                }

                //ffmpeg转码
                String tmpAudioPath = this.inputPath + ".m4a";
                AudioTransform encoder = new AudioTransform();
                encoder.encodeAudio(this.inputPath, tmpAudioPath, this.ffmpegCallback, opTranscode);
                //转码成功
                if (operation == opMerge && new File(tmpAudioPath).exists()) {
                    AppLog.info(TAG, "转码成功");
                    // Re-probing loads the transcoded file's format into audioFormat and audioMime
                    // so initMuxer's canDirectMerge test can copy it directly.
                    probeAudio(tmpAudioPath);
                    if (initMuxer()) {
                        AppLog.info(TAG, "转码后直接合成");
                        copySamples(muxer, videoTrack, videoExtractor, false);
                        copySamples(muxer, audioTrack, audioExtractor, true);
                        needReEncode = false;
                    } else {
                        //混合器配置失败
                        needReEncode = true;
                        this.muxFailed = true;
                        AppLog.info(TAG, "转码后直接合成失败");
                    }
                } else {
                    AppLog.info(TAG, "转码失败");
                }
                // Falling back to re-encoding needs the original input probed again on yet another
                // fresh extractor.
                if (needReEncode) {
                    try {
                        this.audioFormat = null;
                        if (null != audioExtractor)
                            audioExtractor.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        audioExtractor = new MediaExtractor();
                    }
                    //恢复音频
                    probeAudio(this.inputPath);
                }

                //重编码
                if (needReEncode) {
                    // Short-circuit order matters: the muxer's audio track comes from the
                    // encoder's output format, so both codecs must exist first.
                    if (initAudioDecoder() && initAudioEncoder() && initMuxer()) {
                        AppLog.info(TAG, "重编码合成");
                        this.muxFailed = false;
                        // Video is copied in full before audio re-encoding starts.
                        if (copySamples(muxer, videoTrack, videoExtractor, false)) {
                            reencodeAudio();
                        } else {
                            this.muxFailed = true;
                        }
                    } else {
                        this.muxFailed = true;
                    }
                }
            }

            long endime = System.currentTimeMillis();
            AppLog.warn(TAG, "合成结束，耗时：" + (endime - startTimeMs) / 1000 + "秒");
        } finally {
            // Runs even if a step throws, so codecs and the muxer are freed and the temporary file
            // is finalized before the fade step.
            releaseAll();
        }

        // On the normal path the listener gets exactly one of onFailure or onSuccess, then
        // onFinish; an exception thrown above skips all three.
        if (muxFailed) {
            if (this.listener != null) {
                this.listener.onFailure();
            }
        } else {
            //混合成功后，加个淡出
            applyFadeOut();
            if (this.listener != null) {
                this.listener.onSuccess();
            }
        }

        if (this.listener != null) {
            this.listener.onFinish();
        }
    }


    /**
     * Receives compose's lifecycle: onStart before work, onProgress as current and total
     * microseconds across the segments, then onFailure or onSuccess and finally onFinish.
     */
    public interface MuxCallback {
        boolean isCancelled();

        void onStart();

        void onFailure();

        void onSuccess();

        void onProgress(long current, long total);

        void onFinish();
    }

    public interface PathCallback {
        void onPathReady(String file);
    }

    /**
     * Owns a copy of one encoded sample, so it stays readable after its codec buffer is released.
     */
    public static class SampleBuffer {

        public ByteBuffer data;
        public MediaCodec.BufferInfo info;

        /**
         * The BufferInfo is copied field by field, and only size bytes from offset onward are
         * copied into a new array.
         */
        public SampleBuffer(MediaCodec.BufferInfo bufferInfo, ByteBuffer byteBuffer) {
            info = new MediaCodec.BufferInfo();
            info.set(bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);
            byte[] result = new byte[bufferInfo.size];
            byteBuffer.position(bufferInfo.offset);
            byteBuffer.limit(bufferInfo.offset + bufferInfo.size);
            byteBuffer.get(result);
            data = ByteBuffer.wrap(result);
        }

        /**
         * A missing info counts as time 0.
         */
        public long getPresentationTimeUs() {
            if (info == null)
                return 0;
            return info.presentationTimeUs;
        }

    }

    /**
     * Decodes a video at a quarter of its width and height into an ImageReader and hands each
     * frame to a FrameCallback, either every frame or at most one per intervalMs.
     */
    public static class FrameExtractor {

        public interface FrameCallback {
            void onFrame(Bitmap bitmap);
        }


        /**
         * These statics are shared by all calls. extractFrames resets lastFrameTimeUs at the start
         * of each call.
         */
        public static long lastFrameTimeUs;
        /**
         帧截图间隔时间，0：连同视频本身帧数间隔拷出（默认），>0：按时间间隔（毫秒）拷出
         */
        public static long intervalMs;
        /**
         * Checked once per decode loop iteration. extractFrames does not clear it, so a true value
         * left from an earlier run stops the next run at its first iteration.
         */
        public static boolean cancelled;

        /**
         @param videoFileName 视频文件全名
         */
        public static void extractFrames(final String videoFileName, final FrameCallback callback) {
            // Everything that needs releasing starts null, so the finally block frees only what
            // was created.
            MediaExtractor extractor = null;
            MediaCodec decoder = null;
            ImageReader mImageReader = null;
            HandlerThread mImageReaderThread = null;
            lastFrameTimeUs = 0;

            try {
                //创建分离器
                extractor = new MediaExtractor();
                //设置数据源
                extractor.setDataSource(videoFileName);
                //获得轨道数量
                int trackCount = extractor.getTrackCount();
                //视频轨道格式
                MediaFormat format = null;
                //遍历寻找视频轨道
                for (int i = 0; i < trackCount; i++) {
                    MediaFormat trackFormat = extractor.getTrackFormat(i);
                    // Picks the first track whose MIME contains "video"; other tracks are never
                    // read.
                    if (trackFormat.getString(MediaFormat.KEY_MIME).contains("video")) {
                        extractor.selectTrack(i);
                        format = trackFormat;
                        break;
                    }
                }

                if (format == null) {
                    Log.d(TAG, "Can not get video format");
                    return;
                }
                // MediaFormat.KEY_COLOR_FORMAT 设置视频格式
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);

                //宽高缩小为1/4
                int width = format.getInteger(MediaFormat.KEY_WIDTH) / 4;
                // Integer division: 1920 × 1080 becomes 480 × 270, and the same size is used for
                // the ImageReader below.
                int height = format.getInteger(MediaFormat.KEY_HEIGHT) / 4;

                format.setInteger(MediaFormat.KEY_WIDTH, width);
                format.setInteger(MediaFormat.KEY_HEIGHT, height);

                format.getLong(MediaFormat.KEY_DURATION);

                decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));

                // Up to 3 images can be held at once; frames rendered while all are in use have to
                // wait for the listener to close them.
                mImageReader = ImageReader.newInstance(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT), ImageFormat.YUV_420_888, 3);

                // 创建一个 HandlerThread，用于接收图像回调
                mImageReaderThread = new HandlerThread("ImageReaderHandlerThread");
                // Image callbacks run on this thread, off the decoding loop, via a Handler on its
                // looper.
                mImageReaderThread.start();
                Handler mImageReaderHandler = new Handler(mImageReaderThread.getLooper());

                mImageReader.setOnImageAvailableListener(new FrameImageListener(callback), mImageReaderHandler);

                // Decoded frames go to the ImageReader surface instead of output ByteBuffers, so
                // releaseOutputBuffer with render true is what delivers a frame.
                decoder.configure(format, mImageReader.getSurface(), null, 0);

                decoder.start();

                boolean outputDone = false;
                boolean inputDone = false;

                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

                int seekCount = 1;
                while (!outputDone) {

                    // Cancelling leaves the loop without draining the decoder; the finally block
                    // still releases everything.
                    if (cancelled) break;

                    if (!inputDone) {
                        //获取输入缓冲区
                        int inIndex = decoder.dequeueInputBuffer(5000L);
                        // A negative index means no input buffer was free within 5 ms; the output
                        // side is still polled below.
                        if (inIndex >= 0) {
                            //读取一段source源数据
                            int sampleCount = extractor.readSampleData(decoder.getInputBuffer(inIndex), 0);

                            // A size of zero or less means the end of the track: an empty
                            // end-of-stream buffer is queued and input stops for good.
                            if (sampleCount > 0) {
                                //提交给解码器
                                decoder.queueInputBuffer(inIndex, 0, sampleCount, extractor.getSampleTime(), 0);
                                //移向下一帧
                                if (intervalMs == 0) {
                                    // With intervalMs set, input jumps to the sync frame at or
                                    // before each multiple of the interval: intervalMs 500 seeks
                                    // to 500000 µs, then 1000000 µs, and so on.
                                    extractor.advance();
                                } else {
                                    extractor.seekTo(seekCount * intervalMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                                    seekCount++;
                                }
                            } else {
                                //发送EOS标记
                                decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                Log.d(TAG, "end of stream");
                                // After this only output is polled until the decoder reports end
                                // of stream.
                                inputDone = true;
                            }
                        }
                    }
                    //获取输出缓冲区
                    int outIndex = decoder.dequeueOutputBuffer(info, 5000L);
                    // Status codes carry no buffer, so the loop moves on without releasing
                    // anything.
                    if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER
                            || outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
                            || outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        continue;
                    }
                    // The end-of-stream buffer is still released below, so the loop ends only
                    // after it is handed back.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.d(TAG, "output EOS");
                        outputDone = true;
                    }

                    // Empty buffers are never rendered.
                    boolean doRender = (info.size != 0);

                    long timestampUs = info.presentationTimeUs;

                    // The first frame only sets the reference time. A frame at time 0 leaves it at
                    // 0, so the next frame also counts as first.
                    if (lastFrameTimeUs == 0) {
                        lastFrameTimeUs = timestampUs;
                    } else {
                        long diffTimeUs = (timestampUs - lastFrameTimeUs);
                        if (intervalMs != 0) {
                            // Frames closer than intervalMs to the last rendered one are skipped:
                            // with intervalMs 500 and a last frame at 1,000,000 µs, a frame at
                            // 1,400,000 µs is dropped and one at 1,500,000 µs is rendered.
                            if (diffTimeUs < intervalMs * 1000) {
                                //跳过
                                doRender = false;
                            } else {
                                lastFrameTimeUs = timestampUs;
                            }
                            Log.d(TAG, "diff time in ms =" + diffTimeUs / 1000);
                        }
                    }

                    Log.d(TAG, "surface decoder given buffer " + outIndex +
                            " (size=" + info.size + "),doRender = " + doRender + ", presentationTimeUs=" + timestampUs);

                    // Every output buffer goes back to the decoder; only doRender decides whether
                    // it reaches the ImageReader.
                    decoder.releaseOutputBuffer(outIndex, doRender);

                }
            } catch (Exception e) {
                AppLog.errorWithThrowable(TAG, "MediaExtractor", e);
            } finally {
                // Runs on success, early return and exception alike, so the decoder, extractor,
                // thread and reader are freed on every path.
                if (decoder != null) {
                    decoder.stop();
                    decoder.release();
                }
                if (extractor != null) {
                    extractor.release();
                }
                if (mImageReaderThread != null) {
                    mImageReaderThread.quitSafely();
                }
                if (mImageReader != null) {
                    mImageReader.close();
                }

            }
        }


        /**
         * Runs on the ImageReader thread for each available image, shrinks it by a further factor
         * of 8 into an ARGB bitmap and passes it to the callback.
         */
        private static class FrameImageListener implements ImageReader.OnImageAvailableListener {

            private final FrameCallback callback;

            @Override
            public void onImageAvailable(ImageReader reader) {
                Log.i(TAG, "in OnImageAvailable");
                try {
                    // acquireLatestImage takes the newest image and drops older ones, so frames
                    // can be skipped when this listener falls behind; try-with-resources closes
                    // the image and frees its slot in the reader.
                    try (Image image = reader.acquireLatestImage()) {
                        if (image == null) {
                            return;
                        }
                        Image.Plane buffer = image.getPlanes()[0];//获取第一个平面
                        if (buffer.getBuffer() == null) {
                            return;
                        }

                        // A second reduction by 8 on top of the decoder's quarter size: a
                        // 480-pixel-wide image gives a 60-pixel-wide bitmap.
                        Bitmap bitmap = toBitmap(image, 8);

                        if (callback != null && bitmap != null) {
                            Log.d(TAG, "onComplete bitmap ");
                            callback.onFrame(bitmap);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @NonNull
            private Bitmap toBitmap(final Image image, final int sampleRatio) {
                // Width and height are each divided by sampleRatio with integer division; the
                // bitmap's ARGB_8888 pixels are filled from the byte array in one copy.
                final int w = image.getWidth() / sampleRatio;
                final int h = image.getHeight() / sampleRatio;

                final byte[] rgbBytes = toRgbBytes(image, sampleRatio);
                final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgbBytes));

                return bitmap;
            }

            private byte[] toRgbBytes(final Image image, final int sampleRatio) {
                int width = image.getWidth();
                int height = image.getHeight();

                Image.Plane[] planes = image.getPlanes();

                // Four bytes per pixel for ARGB_8888, over the width and height reduced by
                // sampleRatio.
                byte[] rgbBytes = new byte[width / sampleRatio * height / sampleRatio * 4];

                YuvConverter.yuvToArgb(
                        rgbBytes,
                        planes[0].getBuffer(),
                        planes[0].getRowStride(),
                        planes[1].getBuffer(),
                        planes[1].getRowStride(),
                        planes[2].getBuffer(),
                        planes[2].getRowStride(),
                        width, height, sampleRatio);

                return rgbBytes;
            }

            private FrameImageListener(FrameCallback callback) {
                this.callback = callback;
            }
        }


        private static class YuvConverter {
            public static void yuvToArgb(
                    @NonNull final byte[] argbBytes,
                    @NonNull final ByteBuffer yByteBuffer,
                    final int yStride,
                    @NonNull final ByteBuffer uByteBuffer,
                    final int uStride,
                    @NonNull final ByteBuffer vByteBuffer,
                    final int vStride,
                    final int width,
                    final int height,
                    final int sampleRatio) {

            }
        }


    }


    public static class FileConcatenator {

        public static void concatFiles(String first, String second, String third) {
        }
    }

    /**
     查找音轨或视轨
     */
    public static class TrackSelector {

        /**
         * Prefixes matched against the start of a track MIME, e.g. "audio/mp4a-latm" matches
         * "audio".
         */
        static String audioType = "audio";// 音频
        static String videoType = "video";// 视频

        /**
         查找指定类型的轨道并选中
         */
        public static MediaFormat findTrackFormat(MediaExtractor mediaExtractor, String mediaType, String mediaPath) {
            // Points the extractor at mediaPath and selects the first track whose MIME starts with
            // mediaType, returning that track's format. Returns null for a null extractor, an
            // empty or missing path, no match or any thrown error. The extractor is left with that
            // track selected, ready for readSampleData.
            if (null == mediaExtractor)
                return null;
            if (TextUtils.isEmpty(mediaPath) || !new File(mediaPath).exists())
                return null;
            AppLog.debug(TAG, "mediaPath:" + mediaPath);
            try {
                mediaExtractor.setDataSource(mediaPath);// 设置数据源

                for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                    MediaFormat format = mediaExtractor.getTrackFormat(i);// 获取到每一条轨道的格式信息
                    String mime = format.getString(MediaFormat.KEY_MIME);// 获取到格式信息中的编码类型
                    AppLog.debug(TAG, "mine:" + mime);
                    if (mime != null && mime.startsWith(mediaType)) {
                        mediaExtractor.selectTrack(i);// 选择该轨道
                        return format;
                    }
                }
            } catch (Exception t) {
                AppLog.errorWithThrowable(TAG, "getMediaFormat", t);
            }
            return null;
        }

    }

}
