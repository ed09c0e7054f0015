package cn.zendarel.shanpao.pedometerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.alibaba.fastjson.JSONObject;
import com.calnolor.jttxl.AppSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** The main screen after login schedules the pedometer; its steps reach the server (STEP01). */
@RunWith(RobolectricTestRunner.class)
public class HomeStepUploadTest {

    /**
     * The rule supplies a logged-in user and the test server that the upload reaches.
     */
    @Rule
    public AppSession session = AppSession.loggedIn();

    @Test
    public void mainScreenStartsThePedometerAndItsStepsAreUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // A step-counter sensor must exist before the pedometer starts, or it has nothing to
        // listen to.
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        // Statics are cleared so that a service from an earlier test does not count here. The
        // plugin is copied in as shipped.
        StepManagerTest.resetStatics();
        StepManagerTest.installPlugin(app);

        session.home();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // Every alarm is checked. The one that starts the host StepService is the pedometer alarm,
        // and the last match wins.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent() != null && com.calnolor.jttxl.service.StepService.class.getName().equals(i.getComponent().getClassName())) {
                alarm = a;
            }
        }
        assertNotNull("the pedometer alarm", alarm);
        // The 300-second interval, in milliseconds.
        assertEquals(300 * 1000L, alarm.interval);

        StepManagerTest.fire(app, alarm); // first run: starts the pedometer
        // The first reading only sets the offset: 3250 - 3000 = 250 steps.
        counterReads(shadowOf(sensors), counter, 3000f);
        counterReads(shadowOf(sensors), counter, 3250f);
        assertEquals(250, StepManager.getTodaySteps());

        StepManagerTest.fire(app, alarm); // next run: uploads today's count
        final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The upload runs asynchronously, so the test waits up to 15 s for a row to appear.
        session.idleUntil(() -> stepsOnServer(today) > 0, 15000, "the step upload");
        // the app took a baseline of 1 when it opened with no steps counted
        assertEquals(249, stepsOnServer(today));
    }

    private int stepsOnServer(String day) {
        List<JSONObject> rows = session.server.store().select("steps", "userId", "m1001");
        for (JSONObject row : rows) {
            if (day.equals(row.getString("cday"))) {
                return row.getIntValue("cnStep");
            }
        }
        // A return of -1 means no row for that day, which keeps it apart from a stored count of
        // zero.
        return -1;
    }

    private static void counterReads(org.robolectric.shadows.ShadowSensorManager sensors, Sensor counter, float total) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[] { total }).build());
    }
}
