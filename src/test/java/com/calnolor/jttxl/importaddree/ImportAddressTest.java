package com.calnolor.jttxl.importaddree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;
import android.widget.RadioButton;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.entity.EnterpriseInfo;
import com.calnolor.jttxl.ui.address.AddressFixture;
import com.calnolor.jttxl.ui.theother.MoreActivityNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Export to the phone's contacts, opened from the drawer with a plain Intent. */
@RunWith(RobolectricTestRunner.class)
public class ImportAddressTest {

    /**
     * The phone's contacts, as far as the export, its deletion and the phone-book pickers use
     * them: raw contacts and their data rows; phone numbers with their contact's name.
     */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Raw contact ids are count + 1 at insert time, so the first one is 1.
         */
        final List<Long> rawContacts = new ArrayList<Long>();
        final List<ContentValues> data = new ArrayList<ContentValues>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Anything not under /raw_contacts is stored as a data row, and its returned id is its
            // 1-based position.
            if (uri.getPath().startsWith("/raw_contacts")) {
                long id = rawContacts.size() + 1;
                rawContacts.add(id);
                return ContentUris.withAppendedId(uri, id);
            }
            // Stored as a copy, so later changes to the caller's values do not alter the row.
            data.add(new ContentValues(values));
            return ContentUris.withAppendedId(uri, data.size());
        }

        /** a contact of the user's own: one raw contact with a name and a number */
        public void add(String name, String number) {
            // Goes through insert so own contacts get ids from the same numbering as the export's.
            long id = ContentUris.parseId(insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
            ContentValues row = new ContentValues();
            row.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            row.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
            data.add(row);
            row = new ContentValues();
            row.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            data.add(row);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A MatrixCursor built on the caller's projection takes values by position, so they
            // must come as contact id, name, number, sort key; the name doubles as sort key.
            if (uri.getPath().startsWith("/data/phones")) {
                // contact id, name, number, sort key: the columns ContactModel asks for
                MatrixCursor phones = new MatrixCursor(projection);
                for (ContentValues row : data) {
                    String number = row.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(row.getAsString(ContactsContract.Data.MIMETYPE))
                            && number != null && !number.isEmpty()) {
                        String name = nameOf(row.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
                        // The name is null when the raw contact has no name row.
                        phones.addRow(new Object[]{row.getAsLong(ContactsContract.Data.RAW_CONTACT_ID), name, number, name});
                    }
                }
                return phones;
            }
            // Any other query is the lookup of exported contacts: args[0] is a LIKE pattern whose
            // % signs are dropped, and the rest must occur in DATA1; "%x%" matches every row
            // containing "x".
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Data.RAW_CONTACT_ID});
            String marker = args[0].replace("%", "");
            for (ContentValues row : data) {
                String data1 = row.getAsString(ContactsContract.Data.DATA1);
                // Name rows keep DISPLAY_NAME and phone rows keep NUMBER in DATA1, so both kinds
                // can match, and one contact may yield its id twice.
                if (data1 != null && data1.contains(marker)) {
                    cursor.addRow(new Object[]{row.getAsLong(ContactsContract.Data.RAW_CONTACT_ID)});
                }
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // "raw_contact_id in(?,...)" on the data rows, "_id in(?,...)" on the raw contacts
            List<Long> ids = new ArrayList<Long>();
            // Every selection argument must be a numeric id, or Long.valueOf throws.
            for (String arg : args) {
                ids.add(Long.valueOf(arg));
            }
            // The count removed is the drop across both lists together, whichever one the uri
            // selects.
            int before = rawContacts.size() + data.size();
            if (uri.getPath().startsWith("/raw_contacts")) {
                rawContacts.removeAll(ids);
            } else {
                // Data rows are removed by their raw contact id, not by their own position id.
                data.removeIf(row -> ids.contains(row.getAsLong(ContactsContract.Data.RAW_CONTACT_ID)));
            }
            return before - rawContacts.size() - data.size();
        }

        /**
         * The first name row of that raw contact wins.
         */
        private String nameOf(long rawContactId) {
            for (ContentValues row : data) {
                if (row.getAsLong(ContactsContract.Data.RAW_CONTACT_ID) == rawContactId
                        && ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString(ContactsContract.Data.MIMETYPE))) {
                    return row.getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME);
                }
            }
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Names come in insertion order, so tests compare whole lists.
         */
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
        // Registered under ContactsContract.AUTHORITY so the app's contact queries and writes land
        // here.
        phone = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void exportsTheUsersDepartment() {
        ImportAddress screen = Robolectric.buildActivity(ImportAddress.class,
                new Intent(RuntimeEnvironment.getApplication(), ImportAddress.class)).setup().get();
        // The choice dialog is already showing once setup() returns.
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // nothing chosen yet: the dialog asks for a way
        choice.findViewById(R.id.import_address_start).performClick();
        // With no option chosen, start leaves the dialog open.
        assertTrue(choice.isShowing());
        ((RadioButton) choice.findViewById(R.id.import_my_crop)).setChecked(true);
        choice.findViewById(R.id.import_address_start).performClick();
        // Let the background export finish before reading the result dialog.
        AddressFixture.settle();
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        // The result is searched in the dialog's whole view tree; "1人" matches the one member of
        // the user's department.
        assertEquals(true, AppSession.shows(result.getWindow().getDecorView()).toString()
                .contains("导出成功！1人已导出至手机通讯录！"));
        // the user's department d1 holds only 张三; exported names carry the app's marker
        assertEquals(java.util.Arrays.asList("张三_和助理"), phone.names());
    }

    /** own department picked, then the tree chosen instead: only what is checked in the tree is exported */
    @Test
    public void theTreeExportHoldsOnlyCheckedDepartments() {
        ImportAddress screen = Robolectric.buildActivity(ImportAddress.class,
                new Intent(RuntimeEnvironment.getApplication(), ImportAddress.class)).setup().get();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) choice.findViewById(R.id.import_my_crop)).setChecked(true);
        ((RadioButton) choice.findViewById(R.id.select_corp_import)).setChecked(true);
        choice.findViewById(R.id.import_address_start).performClick();
        AddressFixture.settle();
        // Submitting the tree with nothing checked exports nobody, so the phone stays empty.
        screen.findViewById(R.id.btn_corp_submit).performClick();
        AddressFixture.settle();
        assertEquals(new ArrayList<String>(), phone.names());
    }

    /** the drawer's "delete exported contacts" (ImportAddressTask mode 4) keeps the user's own contacts */
    @Test
    public void theDrawerDeletesEarlierExportsOnly() {
        phone.add("妈妈", "13900000001");
        phone.add("李四_和助理", "13800000002");
        phone.add("王五_和助理", "13800000003");
        // Both permissions are granted up front, so the click deletes instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        // the entry shows for the company it was made for
        EnterpriseInfo company = LoginUtil.findCurrentEnterpriseInfo();
        company.setCompanyName("安徽移动");
        LoginUtil.setCurrentEnterprise(company);
        MoreActivityNew drawer = Robolectric.buildActivity(MoreActivityNew.class).setup().get();
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.delete_import_address).getVisibility());
        drawer.findViewById(R.id.delete_import_address).performClick();
        assertEquals("数据删除成功", toast());
        assertEquals(java.util.Arrays.asList("妈妈"), phone.names());
        // Only the user's own raw contact is left; both exported ones lost their raw contacts and
        // data rows.
        assertEquals(1, phone.rawContacts.size());
        // Reset so toast() waits for the second click's toast instead of returning the first.
        ShadowToast.reset();
        drawer.findViewById(R.id.delete_import_address).performClick();
        // A second run finds no marked contacts left to delete.
        assertEquals("本地无同步数据", toast());
    }

    /** the drawer's "import" asks for the contacts permission; granted in the system dialog, it opens the export */
    @Test
    public void theDrawerOpensTheExportOnceThePermissionIsGranted() {
        phone.add("李四_和助理", "13800000002");
        EnterpriseInfo company = LoginUtil.findCurrentEnterpriseInfo();
        company.setCompanyName("安徽移动");
        LoginUtil.setCurrentEnterprise(company);
        MoreActivityNew drawer = Robolectric.buildActivity(MoreActivityNew.class).setup().get();
        // Drain activities started while the drawer was built, so the next read is the export.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        drawer.findViewById(R.id.import_address).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(drawer).getLastRequestedPermission();
        // Grant what was asked before delivering the result; the results array holds two grants,
        // one per expected permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        drawer.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AddressFixture.settle();
        // Opening the export alone changes no phone contacts.
        assertEquals(java.util.Arrays.asList("李四_和助理"), phone.names());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the export was not opened", next);
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), ImportAddress.class), next.getComponent());
    }

    /** the text of the app's own toast (util.ToastUtils shows it in a view of its own), once shown */
    private static String toast() {
        // Toasts appear from background work; settle up to 100 rounds until one exists.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            AddressFixture.settle();
        }
        // The text is read from R.id.tv_toast in the toast's own view, where the app puts it.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }
}
