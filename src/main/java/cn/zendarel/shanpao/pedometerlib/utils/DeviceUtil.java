package cn.zendarel.shanpao.pedometerlib.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * 设备计步传感器检测
 */
public class DeviceUtil {

    /**
     * 是否有计步检测传感器(省电模式)
     */
    public static boolean isSupportStepDetectorSensor(Context context) {
        return hasSensor(context, Sensor.TYPE_STEP_DETECTOR, PackageManager.FEATURE_SENSOR_STEP_DETECTOR);
    }

    /**
     * 是否有计步器传感器(极限省电模式)
     */
    public static boolean isSupportStepCounterSensor(Context context) {
        return hasSensor(context, Sensor.TYPE_STEP_COUNTER, PackageManager.FEATURE_SENSOR_STEP_COUNTER);
    }

    /**
     * The sensor lookup is tried first and the declared system feature is the fallback. Either one
     * alone counts as support.
     */
    private static boolean hasSensor(Context context, int type, String feature) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A missing SensorManager is not an error; it falls through to the feature check.
        if (sensorManager != null && sensorManager.getDefaultSensor(type) != null) {
            return true;
        }
        return context.getPackageManager().hasSystemFeature(feature);
    }
}
