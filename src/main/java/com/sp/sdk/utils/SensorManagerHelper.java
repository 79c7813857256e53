/*
 * Detects a shake from accelerometer readings. The constructor registers itself at game rate with
 * callbacks on the main looper. Each reading at least 50 ms after the previously accepted one is
 * compared with that one, and onShake fires when the change rate reaches the threshold. Listener
 * and last readings are per-instance state touched only on the main thread.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 摇一摇检测：创建时即注册加速度传感器，加速度变化速度超过阈值时在主线程回调onShake
 */
public class SensorManagerHelper implements SensorEventListener {

    /** 速度阈值 */
    private static final int SPEED_THRESHOLD = 3000;
    /** 两次检测的最小时间间隔(ms) */
    private static final int UPDATE_INTERVAL_TIME = 50;

    private OnShakeListener onShakeListener;
    private long lastUpdateTime;
    private float lastX;
    private float lastY;
    private float lastZ;

    public SensorManagerHelper(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // When the device has no sensor service or accelerometer, nothing is registered and
        // onShake never fires.
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME,
                        new Handler(Looper.getMainLooper()));
            }
        }
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentUpdateTime = SystemClock.elapsedRealtime();
        long timeInterval = currentUpdateTime - lastUpdateTime;
        if (timeInterval < UPDATE_INTERVAL_TIME) {
            return;
        }
        // Readings inside the 50 ms window are dropped entirely and do not update lastX, lastY or
        // lastZ.
        lastUpdateTime = currentUpdateTime;

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;

        // The change magnitude is divided by elapsed ms and scaled by 10000. For example, a change
        // of 15 over 50 ms gives 15/50*10000 = 3000, which reaches the threshold. The first
        // reading has lastUpdateTime 0, so the huge interval keeps its speed near 0.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
        if (speed >= SPEED_THRESHOLD && onShakeListener != null) {
            onShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
