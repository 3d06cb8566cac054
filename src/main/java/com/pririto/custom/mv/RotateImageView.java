/*
 * Spins the image continuously: one ObjectAnimator turns the rotation property from 0 to 360
 * degrees every 3000 ms at constant speed, repeating forever. setState is the only public control;
 * it dispatches to private helpers that start, pause, resume or end the animator, then records the
 * requested value in the public state field. STARTED and RESUMED drive the animator the same way
 * and differ only in the recorded state.
 */
package com.pririto.custom.mv;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

public class RotateImageView extends AppCompatImageView {
    private ObjectAnimator rotateAnimator;
    public static final int STATE_STOPPED = 0, STATE_STARTED = 1, STATE_RESUMED = 2, STATE_PAUSED = 3;
    public int state = STATE_STOPPED;

    public RotateImageView(Context context) {
        super(context);
        initAnimator();
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimator();
    }

    public RotateImageView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimator();
    }

    /**
     * Called from every constructor so the animator exists before setState can be used.
     */
    private void initAnimator() {
        state = STATE_STOPPED;
        rotateAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
        rotateAnimator.setDuration(3000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE); // 设置无限循环
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART); // 设置动画重复模式为重新开始
    }

    private void startRotation() {
        // A never-started animator begins at 0 degrees; a paused one resumes from its current
        // angle.
        if (!rotateAnimator.isStarted()) {
            rotateAnimator.start();
        } else if (rotateAnimator.isPaused()) {
            rotateAnimator.resume();
        }
        state = STATE_STARTED;
    }

    private void pauseRotation() {
        // Pausing is skipped when the animator is not running or already paused, so repeated pause
        // requests change nothing.
        if (rotateAnimator.isStarted() && !rotateAnimator.isPaused()) {
            rotateAnimator.pause();
        }
        state = STATE_PAUSED;
    }

    private void resumeRotation() {
        if (!rotateAnimator.isStarted()) {
            rotateAnimator.start();
        } else if (rotateAnimator.isPaused()) {
            rotateAnimator.resume();
        }
        state = STATE_RESUMED;
    }

    private void stopRotation() {
        if (rotateAnimator.isStarted()) {
            // end() jumps to the final value, 360 degrees, which looks the same as 0.
            rotateAnimator.end();
        }
        state = STATE_STOPPED;
    }

    public void setState(int state) {
        switch (state) {
            case STATE_STOPPED:
                // 停止旋转
                stopRotation();
                break;
            case STATE_STARTED:
                // 开启旋转
                startRotation();
                break;
            case STATE_RESUMED:
                // 恢复旋转
                resumeRotation();
                break;
            case STATE_PAUSED:
                // 暂停旋转
                pauseRotation();
                break;
        }
        // Overwrites the state the helper just set with the requested value; for the four
        // constants the two are equal.
        this.state = state;
    }
}
