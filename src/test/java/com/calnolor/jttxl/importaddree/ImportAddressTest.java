package com.calnolor.jttxl.importaddree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.RadioButton;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.address.AddressFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Export to the phone's contacts, opened from the drawer with a plain Intent. */
@RunWith(RobolectricTestRunner.class)
public class ImportAddressTest {

    /** The phone's contacts, as far as the export uses them: raw contacts and their data rows. */
    public static class PhoneContacts extends ContentProvider {
        final List<Long> rawContacts = new ArrayList<Long>();
        final List<ContentValues> data = new ArrayList<ContentValues>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (uri.getPath().startsWith("/raw_contacts")) {
                long id = rawContacts.size() + 1;
                rawContacts.add(id);
                return ContentUris.withAppendedId(uri, id);
            }
            data.add(new ContentValues(values));
            return ContentUris.withAppendedId(uri, data.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Data.RAW_CONTACT_ID});
            String marker = args[0].replace("%", "");
            for (ContentValues row : data) {
                String data1 = row.getAsString(ContactsContract.Data.DATA1);
                if (data1 != null && data1.contains(marker)) {
                    cursor.addRow(new Object[]{row.getAsLong(ContactsContract.Data.RAW_CONTACT_ID)});
                }
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        List<String> names() {
            List<String> names = new ArrayList<String>();
            for (ContentValues row : data) {
                if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString(ContactsContract.Data.MIMETYPE))) {
                    names.add(row.getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
                }
            }
            return names;
        }
    }

    private PhoneContacts phone;

    @Before
    public void setUp() {
        AddressFixture.login(false, false);
        AddressFixture.fillCorp1();
        phone = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void exportsTheUsersDepartment() {
        ImportAddress screen = Robolectric.buildActivity(ImportAddress.class,
                new Intent(RuntimeEnvironment.getApplication(), ImportAddress.class)).setup().get();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // nothing chosen yet: the dialog asks for a way
        choice.findViewById(R.id.import_address_start).performClick();
        assertTrue(choice.isShowing());
        ((RadioButton) choice.findViewById(R.id.import_my_crop)).setChecked(true);
        choice.findViewById(R.id.import_address_start).performClick();
        AddressFixture.settle();
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(true, AppSession.shows(result.getWindow().getDecorView()).toString()
                .contains("导出成功！1人已导出至手机通讯录！"));
        // the user's department d1 holds only 张三; exported names carry the app's marker
        assertEquals(java.util.Arrays.asList("张三_和助理"), phone.names());
    }
}
