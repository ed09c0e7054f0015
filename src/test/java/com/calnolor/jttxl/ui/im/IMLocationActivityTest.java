package com.calnolor.jttxl.ui.im;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sending one's location from a chat: the location picker (opened by the "+" panel's 位置 with a
 * plain Intent for result) takes the device's fix and its address, and returns them with a map
 * snapshot (result code 5).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IMLocationActivityTest.DeviceGeocoder.class)
public class IMLocationActivityTest {

    /** the device's geocoder (Robolectric's knows no addresses): one address for any place */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Reporting a geocoder as present makes the picker look up an address at all.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setAddressLine(0, "南京市鼓楼区中山路1号");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void theDevicesFixAndAddressGoBackToTheChat() {
        ImTestSupport.freshChatState();
        ImTestSupport.loggedIn(null);
        VWeChatApplication app = VWeChatApplication.getInstance();
        // Without both location permissions the picker gets no fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.0458);
        fix.setLongitude(118.7857);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix is the GPS provider's last known location, which the picker reads on start.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        IMLocationActivity picker = Robolectric.buildActivity(IMLocationActivity.class,
                new Intent(app, IMLocationActivity.class)).setup().get();
        // Delivers the fix and its address. The submit button is enabled only after that.
        ShadowLooper.idleMainLooper();
        assertTrue(picker.findViewById(R.id.ll_submit).isEnabled());
        picker.findViewById(R.id.ll_submit).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(picker.isFinishing());
        // 5 is the result code the chat screen expects back from the location picker.
        assertEquals(5, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // A tolerance of 1e-6 degrees allows for double rounding only.
        assertEquals(32.0458, result.getDoubleExtra("latitude", 0), 1e-6);
        assertEquals("南京市鼓楼区中山路1号", result.getStringExtra("dest"));
        // The map snapshot is written to a file, and only its path goes back in the result.
        assertTrue(new File(result.getStringExtra("mapshotPath")).isFile());
    }
}
