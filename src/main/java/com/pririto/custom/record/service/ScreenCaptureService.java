package com.pririto.custom.record.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.pririto.custom.define.AppLog;

/**
 * Foreground service that holds the screen-capture grant: it turns the user's consent (result
 * code + data of the capture prompt) into a MediaProjection, which RecorderActivity takes through
 * the LocalBinder.
 */
public class ScreenCaptureService extends Service {
    private static final String TAG = "ScreenCaptureService";
    private static final String ACTION_START = "com.pririto.liuying.action.SCREEN_CAPTURE_START";
    private static final String ACTION_STOP = "com.pririto.liuying.action.SCREEN_CAPTURE_STOP";
    private static final String EXTRA_RESULT_CODE = "EXTRA_RESULT_CODE";
    private static final String EXTRA_RESULT_DATA = "EXTRA_RESULT_DATA";
    private static final String CHANNEL_ID = "screen_capture";
    private static final int NOTIFICATION_ID = 0x5c;

    private final IBinder binder = new LocalBinder();
    private MediaProjection mediaProjection;
    private int resultCode;
    private Intent resultData;

    public class LocalBinder extends Binder {
        public ScreenCaptureService getService() {
            return ScreenCaptureService.this;
        }
    }

    public static Intent createStartIntent(Context context, int resultCode, Intent data) {
        Intent intent = new Intent(context, ScreenCaptureService.class);
        intent.setAction(ACTION_START);
        intent.putExtra(EXTRA_RESULT_CODE, resultCode);
        intent.putExtra(EXTRA_RESULT_DATA, data);
        return intent;
    }

    public static Intent createStopIntent(Context context) {
        Intent intent = new Intent(context, ScreenCaptureService.class);
        intent.setAction(ACTION_STOP);
        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_START.equals(intent.getAction())) {
            startInForeground();
            keepGrant(intent);
        } else if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            stopProjection();
            stopForeground(true);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        keepGrant(intent);
        return binder;
    }

    @Override
    public void onDestroy() {
        stopProjection();
        super.onDestroy();
    }

    /**
     * The projection of the kept grant (made once); null without a grant.
     */
    public MediaProjection getMediaProjection() {
        if (mediaProjection == null && resultData != null) {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            try {
                mediaProjection = manager.getMediaProjection(resultCode, resultData);
            } catch (RuntimeException e) {
                AppLog.errorWithThrowable(TAG, e);
            }
        }
        return mediaProjection;
    }

    private void keepGrant(Intent intent) {
        if (intent == null || resultData != null) {
            return;
        }
        Intent data = intent.getParcelableExtra(EXTRA_RESULT_DATA);
        if (data != null) {
            resultCode = intent.getIntExtra(EXTRA_RESULT_CODE, 0);
            resultData = data;
        }
    }

    private void stopProjection() {
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        resultData = null;
    }

    private void startInForeground() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm != null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "录制视频", NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.presence_video_online)
                .setContentTitle("正在录制视频")
                .setOngoing(true)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }
}
