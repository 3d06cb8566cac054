/*
 * Runs audio jobs through the FFmpeg library: merging files, cutting a segment, extracting a
 * segment from a video, replacing a video's audio track, converting and encoding. Each method asks
 * FfmpegCommands for an argument array and hands it to FFmpegCmd. It wraps the caller's
 * FfmpegCallback in a FfmpegListener that forwards started, progress, finished and failed events
 * tagged with taskId, so one callback can tell several jobs apart. With a null callback the job
 * still runs, but no event reaches the caller.
 */
package com.pririto.custom.record

import util.FfmpegCommands
import com.pririto.custom.util.MoneyFormatter
import com.pririto.ffmpeg.FFmpegCmd
import listener.FfmpegListener

/**
 * 音频格式转换、截取。
 * 直接调用 FFMpeg 动态库。
 */
class AudioTransform {
    /**
     * 将多个音频文件合并成一个文件。
     *
     * @param fileList 需要合并的音频文件的完整路径列表。
     * @param outputPath 合并后的文件完整路径包括文件名。
     * @param duration 要合并的文件片段所包含的时长。如果不大于 0 ，表示全部合并。
     */
    fun concatFiles(
        fileList: List<String>,
        outputPath: String,
        duration: Float,
        callback: FfmpegCallback?,
        taskId: Int = 0
    ) {


        // A positive duration picks the truncating concat command, so 30f merges only 30 seconds
        // of material; 0 or any negative value merges the files in full.
        var args: Array<String> = if ((duration > 0)) {
            //当duration>0时，截断裁剪
            FfmpegCommands.buildConcatCommandWithDuration(fileList, outputPath, duration)
        } else {
            //全部合并
            FfmpegCommands.buildConcatCommand(fileList, outputPath)
        }

        // Written in onStarted and read in onFinished; the listener captures this local, so each
        // call keeps its own start time.
        var startTime: Long = 0

        FFmpegCmd.execute(
            args,
            object : FfmpegListener {
                override fun onFinished(code: Int, message: String?) {
                    // Integer division gives whole seconds, so a job started at 1000 ms and
                    // finished at 3500 ms counts as 2.
                    val timeCost = (System.currentTimeMillis() - startTime) / 1000 // 计算耗时
                    // The exit code and message pass through unchanged; judging success from the
                    // code is left to the callback.
                    callback?.notifyFinished(taskId, code, message)
                }

                override fun onProgress(progress: Int, max: Int, percent: Int) {
                    // Progress values are forwarded as reported, without rescaling.
                    callback?.notifyProgress(taskId, progress, max, percent)
                }

                override fun onFailed(message: String?) {
                    callback?.notifyFailed(taskId, message)
                }

                override fun onStarted() {
                    // Stamped when FFmpeg reports the start, so the elapsed time excludes building
                    // the arguments.
                    startTime = System.currentTimeMillis() // 记录开始时间
                    callback?.notifyStarted(taskId)
                }
            })
    }

    /**
     * 将一个音频文件从 startTime 至endTime 剪切保存在另一个文件中。
     *
     * @param inputPath 需要剪切的原始音频文件的完整路径。
     * @param startTime 起始时间，单位：秒。比如5秒时，"5.0"。
     * @param endTime 结束时间，单位：秒。
     * @param outputPath 剪切后输出的音频文件的完整路径。
     * @param callback 回调监听。
     *
     */
    fun cutSegment(
        inputPath: String,
        startTime: Float,
        endTime: Float,
        outputPath: String,
        callback: FfmpegCallback?,
        taskId: Int = 0
    ) {
        // Start and end are seconds as floats, so cutting from 5.0f to 12.5f keeps 7.5 seconds of
        // audio.
        var args: Array<String> = FfmpegCommands.buildCutCommand(
            inputPath,
            startTime,
            endTime,
            outputPath
        )


        // This Long local shadows the Float startTime parameter from here on, which is why the
        // parameter is passed to buildCutCommand above, before this declaration.
        var startTime: Long = 0
        FFmpegCmd.execute(args, object : FfmpegListener {
            override fun onFinished(code: Int, message: String?) {
                val timeCost = (System.currentTimeMillis() - startTime) / 1000 // 计算耗时
                callback?.notifyFinished(taskId, code, message)
            }

            override fun onProgress(progress: Int, max: Int, percent: Int) {
                callback?.notifyProgress(taskId, progress, max, percent)
            }

            override fun onFailed(message: String?) {
                callback?.notifyFailed(taskId, message)
            }

            override fun onStarted() {
                startTime = System.currentTimeMillis() // 记录开始时间
                callback?.notifyStarted(taskId)
            }
        })
    }

    /**
     * 从一个视频文件中的 startTime 至 endTime 段的音频保存到另外一个音频文件中。
     *
     * @param videoFile 待提取音频的视频文件路径，包括：扩展名。
     * @param startTime 起始时间，单位：秒。比如5秒时，"5.0"。
     * @param endTime 结束时间，单位：秒。
     * @param outputPath 提取并截段的音频保存的文件的完整路径，包括：扩展名。
     * @param callback 回调监听。
     */
    fun extractSegment(
        videoFile: String,
        startTime: Float,
        endTime: Float,
        outputPath: String,
        callback: FfmpegCallback?,
        taskId: Int = 0
    ) {
        var args: Array<String> = FfmpegCommands.buildExtractCommand(
            videoFile,
            startTime,
            endTime,
            outputPath
        )

        // Shadows the Float startTime parameter as in cutSegment; the seconds value was already
        // used in buildExtractCommand.
        var startTime: Long = 0

        FFmpegCmd.execute(args, object : FfmpegListener {
            override fun onFinished(code: Int, message: String?) {
                val timeCost = (System.currentTimeMillis() - startTime) / 1000 // 计算耗时
                callback?.notifyFinished(taskId, code, message)
            }

            override fun onProgress(progress: Int, max: Int, percent: Int) {
                callback?.notifyProgress(taskId, progress, max, percent)
            }

            override fun onFailed(message: String?) {
                callback?.notifyFailed(taskId, message)
            }

            override fun onStarted() {
                startTime = System.currentTimeMillis() // 记录开始时间
                callback?.notifyStarted(taskId)
            }
        })
    }

    /**
     * 替换视频原始音频。[videoFile]为原始视频文件的全路径。[audioFile]为要替换的音频文件。
     * [outputPath] 是输出视频的全路径。
     */
    fun replaceAudio(
        videoFile: String,
        audioFile: String,
        outputPath: String,
        callback: FfmpegCallback?,
        taskId: Int = 0
    ) {
        // The third argument is fixed at true for every call made from here.
        var args: Array<String> = FfmpegCommands.buildReplaceAudioCommand(
            videoFile,
            audioFile,
            true,
            outputPath
        )
        var startTime: Long = 0
        // Same forwarding pattern as the other execute-based methods, with taskId attached to each
        // event.
        FFmpegCmd.execute(args, object : FfmpegListener {
            override fun onFinished(code: Int, message: String?) {
                val timeCost = (System.currentTimeMillis() - startTime) / 1000 // 计算耗时
                callback?.notifyFinished(taskId, code, message)
            }

            override fun onProgress(progress: Int, max: Int, percent: Int) {
                callback?.notifyProgress(taskId, progress, max, percent)
            }

            override fun onFailed(message: String?) {
                callback?.notifyFailed(taskId, message)
            }

            override fun onStarted() {
                startTime = System.currentTimeMillis() // 记录开始时间
                callback?.notifyStarted(taskId)
            }
        })

    }

    /**
     * 转换音频文件格式，回调在主线程执行。
     */
    fun convertAudio(
        inputPath: String?,
        outputPath: String?,
        callback: FfmpegCallback?,
        taskId: Int = 0
    ) {
        // Nullable paths are passed to the builder as they are, with no check here.
        val args: Array<String> = FfmpegCommands.buildConvertCommand(inputPath, outputPath)
        var startTime: Long = 0
        // This method runs through FFmpegCmd.executeAsync, while the other methods use FFmpegCmd.execute. Every
        // notification is posted through runOnMainThread, so callbacks run on the main thread.
        FFmpegCmd.executeAsync(args, object : FfmpegListener {
            override fun onFinished(code: Int, message: String?) {
                val timeCost = (System.currentTimeMillis() - startTime) / 1000 // 计算耗时
                if (null != callback) {
                    // The null check lets the Runnable call callback without a safe call, since
                    // callback is a read-only parameter.
                    MoneyFormatter.runOnMainThread(Runnable {
                        callback.notifyFinished(
                            taskId,
                            code,
                            message
                        )
                    })
                }
            }

            override fun onProgress(progress: Int, max: Int, percent: Int) {
                if (null != callback) {
                    MoneyFormatter.runOnMainThread(Runnable {
                        callback.notifyProgress(
                            taskId,
                            progress,
                            max,
                            percent
                        )
                    })
                }
            }

            override fun onFailed(message: String?) {
                if (null != callback) {
                    MoneyFormatter.runOnMainThread(
                        Runnable {
                            callback.notifyFailed(
                                taskId, message
                            )
                        })
                }
            }

            override fun onStarted() {
                // The start time is taken on the listener's thread before the notification is
                // posted, so the measured time does not include the main-thread hop.
                startTime = System.currentTimeMillis() // 记录开始时间
                if (null != callback) {
                    MoneyFormatter.runOnMainThread(Runnable { callback.notifyStarted(taskId) })
                }
            }
        })
    }

    /**
     * 执行音频编码，结果输出到目标文件中。
     *
     * @param outputPath 输出文件路径
     * @param callback 音频转换回调监听。
     */
    fun encodeAudio(
        inputPath: String?,
        outputPath: String?,
        callback: FfmpegCallback?,
        taskId: Int = 0
    ) {
        // Unlike the other methods, no start time is kept, and each event goes straight to the
        // callback on the thread that calls the listener.
        val args: Array<String> = FfmpegCommands.buildEncodeCommand(inputPath, outputPath)
        FFmpegCmd.execute(args, object : FfmpegListener {
            override fun onFinished(code: Int, message: String?) {
                if (null != callback) {
                    callback.notifyFinished(taskId, code, message)
                }
            }

            override fun onProgress(progress: Int, max: Int, percent: Int) {
                if (null != callback) {
                    callback.notifyProgress(taskId, progress, max, percent)
                }
            }

            override fun onFailed(message: String?) {
                if (null != callback) {
                    callback.notifyFailed(taskId, message)
                }
            }

            override fun onStarted() {
                if (null != callback) {
                    callback.notifyStarted(taskId)
                }
            }
        })
    }

    companion object {
        private const val TAG = "AudioTransform"
    }
}
