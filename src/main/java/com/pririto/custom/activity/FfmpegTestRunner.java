/*
 * Exercises the audio tools on fixed files in the recording directory and reports each outcome to
 * the debug log. One shared callback turns start, progress and end events into a status in
 * resultCode (1 running, the progress value while working, 2 finished) and logs a label for each
 * operation. runTranscodeAndConcat transcodes 1.mp3 to m4a, copies the result and concatenates the
 * two files; runFadeOut processes the last three seconds of 1.mp4. Each run method reads
 * resultCode and checks the output file right after its AudioTransform call, so the success check
 * relies on onEnd having run by then.
 */
package com.pririto.custom.activity;

import com.pririto.custom.album.AlbumVideosActivity;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.record.AudioTransform;
import com.pririto.custom.record.FfmpegCallback;
import com.pririto.custom.record.RecorderActivity;
import com.pririto.custom.util.FileUtils;
import com.pririto.custom.util.TaskExecutors;

import java.io.File;
import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * @description: ffmpeg工具测试
 */
class FfmpegTestRunner {

    private static String logTag = "TestFFmpeg";
    /**
     * Resolved once per instance when it is created; every input and output path below is built
     * from it.
     */
    final String outputDir = RecorderActivity.getRecordDir();

    /**
     * These are final with constant initializers, so they are constant variables and can serve as
     * case labels in the callback switches. Each one is passed as the operation type and comes
     * back as typeForMessage.
     */
    private final int transcodeOp = 0, concatOp = 1, mergeOp = 2,cutOp = 3,fadeOp = 4;
    private final FfmpegCallback callback = new FfmpegCallback() {
        /**
         * 开始回调
         */
        @Override
        public void onStart(int typeForMessage) {
            // The unqualified name reaches the outer field, since no parameter of this method is
            // called resultCode.
            resultCode = 0x01;//1表示进行中

            switch (typeForMessage) {
                case transcodeOp:
                    AppLog.debug(logTag, "转码-开始");
                    break;
                case concatOp:
                    AppLog.debug(logTag, "拼接-开始");
                    break;
                case mergeOp:
                    AppLog.debug(logTag, "合并-开始");
                    break;
                case cutOp:
                    AppLog.debug(logTag, "裁剪-开始");
                    break;
                case fadeOp:
                    AppLog.debug(logTag, "淡出-开始");
                    break;
                default:
                    AppLog.debug(logTag, "未知操作-开始");
                    break;
            }
        }

        /**
         * 进行中回调
         */
        @Override
        public void onProgress(int typeForMessage, int stage, int stageProgress, int totalProgress) {
            // Overwrites the status with the overall progress value, so during a run resultCode
            // may hold any progress number rather than 1.
            resultCode = totalProgress;//表示进度
        }

        /**
         * 结束回调
         */
        @Override
        public void onEnd(int typeForMessage, int resultCode, @Nullable String msg) {
            // Qualified because the parameter resultCode shadows the field; an unqualified
            // assignment would change only the parameter, and the run methods would never see 2.
            FfmpegTestRunner.this.resultCode = 0x02;//2表示结束
            switch (typeForMessage) {
                case transcodeOp:
                    AppLog.debug(logTag, "转码-结束");
                    break;
                case concatOp:
                    AppLog.debug(logTag, "拼接-结束");
                    break;
                case mergeOp:
                    AppLog.debug(logTag, "合并-结束");
                    break;
                case cutOp:
                    AppLog.debug(logTag, "裁剪-结束");
                    break;
                case fadeOp:
                    AppLog.debug(logTag, "淡出-结束");
                    break;
                default:
                    AppLog.debug(logTag, "未知操作-结束");
                    break;
            }
        }

        /**
         * 打印处理日志事件
         */
        @Override
        public void onLog(int typeForMessage, @Nullable String logs) {
        }
    };

    /**
     * Status shared by the callback and the run methods: 0 before any run, 1 after onStart, the
     * total progress while running, and 2 after onEnd. Only the callback writes it.
     */
    private int resultCode = 0;

    public void startFadeOutAsync() {
        // Runs the fade test on the shared executor so the caller's thread is not held while the
        // tool works.
        TaskExecutors.getSharedPool().execute(this::runFadeOut);
    }

    /**
     * 测试 FFmpeg 转码
     */
    public void runTranscodeAndConcat() {
        String inputPath = outputDir + "/1.mp3";
        String outputPath = outputDir + "/1.m4a";
        AppLog.debug(logTag, "==============转码:" + outputDir);
        AudioTransform audioTransform = new AudioTransform();
        audioTransform.encodeAudio(inputPath, outputPath, callback, transcodeOp);

        // Success needs both the finished status and the output file on disk.
        if (resultCode == 0x02 && new File(outputPath).exists()) {
            AppLog.debug(logTag, "==============转码成功!" + outputPath);

            // With outputDir /rec this is /rec/1.m4a.copy.m4a; the copy gives the concat step a
            // second input.
            String outputPath2 = outputPath + ".copy.m4a";
            File file = new File(outputPath2);
            try {
                // A failed copy is only printed; the file.exists() check below decides whether
                // concatenation runs.
                FileUtils.copyFile(new File(outputPath), file);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //拷贝一份
            if (file.exists()) {
                // 测试 FFmpeg 拼接
                ArrayList<String> inputPaths = new ArrayList<>();
                inputPaths.add(outputPath);
                inputPaths.add(outputPath2);
                // No separator is added, so /rec/1.m4a yields /rec/1.m4aconcat.m4a.
                String mergedPath = outputPath + "concat.m4a";
                AudioTransform audioTransform2 = new AudioTransform();
                audioTransform2.concatFiles(inputPaths, mergedPath, 300.0f, callback, concatOp);

                if (resultCode == 0x02 && new File(mergedPath).exists()) {
                    AppLog.debug(logTag, "==============拼接成功!" + mergedPath);
                } else {
                    AppLog.debug(logTag, "==============拼接失败!" + mergedPath);
                }
            } else {
                AppLog.debug(logTag, "==============拷贝失败!");
            }
        } else {
            AppLog.debug(logTag, "==============转码失败!" + outputPath);
        }
    }


    /**
     * 测试 FFmpeg 淡出
     */
    public void runFadeOut() {
        String mp4Path = outputDir + "/1.mp4";
        String fadePath = outputDir + "/1.fadeout.mp4";
        AppLog.debug(logTag, "==============淡出:" + outputDir);
        final AlbumVideosActivity.VideoInfoLoader.VideoInfo info = AlbumVideosActivity.VideoInfoLoader.getInstance().load(new File(mp4Path));
        // Converts milliseconds to seconds; for example, 125000 ms gives 125.0.
        double duration = info.durationMillis / 1000.0;
        //尾部3秒进行淡出
        final AudioTransform audioTransform3 = new AudioTransform();
        // Passes the full length in seconds and the 3-second span as floats, which is 125.0f and
        // 3.0f in the example above.
        audioTransform3.extractSegment(mp4Path, (float) duration, 3.0f, fadePath, callback, fadeOp);
        if (resultCode == 0x02 && new File(fadePath).exists()) {
            AppLog.debug(logTag, "==============淡出成功!" + fadePath);
        } else {
            AppLog.debug(logTag, "==============淡出失败!" + fadePath);
        }
    }

}
