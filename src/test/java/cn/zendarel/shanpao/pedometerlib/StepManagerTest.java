package cn.zendarel.shanpao.pedometerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.calnolor.jttxl.util.StepUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * These tests cover step counting through the plugin, which the host service starts from its
 * alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class StepManagerTest {

    private Application app;
    private SensorManager sensors;
    private Sensor counter;

    @Before
    public void setUp() throws Exception {
        // Cleared before every test so that a running service left by one test is not seen by the
        // next.
        resetStatics();
        app = RuntimeEnvironment.getApplication();
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
    }

    /** the service instance and the plugin class loaders are process-wide statics */
    static void resetStatics() throws Exception {
        // The fields are looked up by name. Renaming them in StepService or StepManager fails only
        // at run time, with NoSuchFieldException.
        for (Object[] f : new Object[][] { { StepService.class, "mService" }, { StepManager.class, "instance" } }) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** The step plugin as the app ships it: lib/libpedometer.so in the app's data folder. */
    static void installPlugin(Application app) throws Exception {
        // The parent of the sdk_plugins folder is the app's data folder, where the plugin is
        // expected under lib.
        File lib = new File(app.getDir("sdk_plugins", Context.MODE_PRIVATE).getParentFile(), "lib/libpedometer.so");
        lib.getParentFile().mkdirs();
        // The resource must sit beside this class in the test resources. Without it the stream is
        // null and the copy fails.
        try (InputStream in = StepManagerTest.class.getResourceAsStream("pedometer-plugin.apk")) {
            Files.copy(in, lib.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** The alarm fires: the host StepService runs once, then the pedometer service it may start. */
    static void fire(Application app, ShadowAlarmManager.ScheduledAlarm alarm) {
        Intent hostIntent = shadowOf(alarm.operation).getSavedIntent();
        // startCommand(0, 1) passes flags 0 and start id 1, as for a first start.
        Robolectric.buildService(com.calnolor.jttxl.service.StepService.class, hostIntent).create().startCommand(0, 1);
        Intent started;
        // All started services are drained. Only this package's StepService is run. The host's own
        // class has the same simple name and is skipped.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (StepService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(StepService.class, started).create().startCommand(0, 1);
            }
        }
    }

    /** HomeTabHostAcitivity's call (StepUtil.startPeriodicService, 300 s), then its alarm fires. */
    private void alarmFires() {
        StepUtil.startPeriodicService(app, 300, com.calnolor.jttxl.service.StepService.class);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Taking the next alarm works only because this is the only alarm scheduled in these
        // tests.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(300 * 1000L, alarm.interval);
        fire(app, alarm);
    }

    private void counterReads(float total) {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[] { total }).build());
    }

    /** A restart as the plugin sees it: the boot time (wall clock less time since boot) moves. */
    private static void restart() {
        ShadowSystemClock.simulateDeepSleep(Duration.ofMinutes(5));
    }

    @Test
    public void alarmStartsPedometerThatCountsSensorSteps() throws Exception {
        installPlugin(app);
        alarmFires();
        assertTrue(StepManager.verifyStepServiceRunningState());
        // The plugin keeps its app key in its own preferences file.
        assertEquals("jttxl", app.getSharedPreferences("pedometer_sdk", Context.MODE_PRIVATE).getString("app_key", null));

        counterReads(5000f); // first reading of the day: the counter's offset
        counterReads(5250f);
        assertEquals(250, StepManager.getTodaySteps());
        // 250 steps × 0.7 m = 175 m.
        assertEquals(175, StepManager.getDistance()); // 0.7 m a step
        restart();
        counterReads(20f); // its counter starts again from 0: 20 steps since the restart
        counterReads(100f);
        restart();
        counterReads(150f); // again the same day, with a first reading above the last one
        counterReads(200f);
        // After each restart the count starts from 0, not from the first reading: 250 before, then
        // 100, then 200 even though 150 came first.
        assertEquals(250 + 100 + 200, StepManager.getTodaySteps());
    }

    @Test
    public void withoutThePluginNothingCounts() throws Exception {
        // Without the plugin file the alarm still fires, but nothing starts and every count stays
        // 0.
        alarmFires();
        assertFalse(StepManager.verifyStepServiceRunningState());
        assertEquals(0, StepManager.getTodaySteps());
        assertEquals(0, StepUtil.getTodayStepCount());
    }

    @Test
    public void todaysCountStartsFromTheBaselineTakenAtTheFirstUploadPlusTheServersCount() throws Exception {
        installPlugin(app);
        alarmFires();
        counterReads(1000f);
        counterReads(1250f);
        // Until a baseline is recorded, today's count is 0 even with 250 steps read.
        assertEquals(0, StepUtil.getTodayStepCount()); // no baseline yet
        StepUtil.recordBaselineSteps();                // taken at the app's first upload: 250
        counterReads(1350f);
        // 1350 - 1000 = 350 steps read, less the 250 baseline, gives 100.
        assertEquals(100, StepUtil.getTodayStepCount());
        StepUtil.recordBaselineSteps();                // kept once a day
        StepUtil.setSensorBaselineSteps(300);          // the server's count for today
        // The second record leaves the baseline at 250, so 100 + 300 from the server = 400.
        assertEquals(400, StepUtil.getTodayStepCount());
    }
}
