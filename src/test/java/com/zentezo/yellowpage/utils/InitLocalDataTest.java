package com.zentezo.yellowpage.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zentezo.yellowpage.dao.CityDao;
import com.zentezo.yellowpage.dao.FileStorage;
import com.zentezo.yellowpage.dao.NumberDao;
import com.zentezo.yellowpage.dao.ProvinceDao;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.main.YpTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Loading the bundled lists and a downloaded number library into the local tables. */
@RunWith(RobolectricTestRunner.class)
public class InitLocalDataTest {

    private Application app;
    private InitLocalData init;

    @Before
    public void setUp() {
        app = YpTestSupport.freshApp();
        init = new InitLocalData(app);
    }

    private static String number(String name, String catalogs, String phones) {
        // The page id comes from the name's hash, so it may be negative, e.g. "p-12345".
        return "{\"pageId\":\"p" + name.hashCode() + "\",\"name\":\"" + name + "\",\"catalogIds\":" + catalogs
                + ",\"phones\":" + phones + "}";
    }

    private void downloaded(String... numbers) {
        // Wraps the entries as a JSON-RPC result under result.numbers. loadNumbers prefers this
        // file to the bundled list.
        FileStorage.getInstance(app).writeFile("asp_yp_numbers.txt",
                "{\"jsonrpc\":\"2.0\",\"id\":\"1\",\"result\":{\"numbers\":[" + String.join(",", numbers) + "]}}");
    }

    private List<String> names() {
        List<String> out = new ArrayList<String>();
        for (NumberEntity n : NumberDao.getInstance(app).queryAll()) {
            // Only the first phone of each number is read here.
            out.add(n.getName() + "/" + n.getPhones().get(0).getPhone());
        }
        return out;
    }

    @Test
    public void bundledProvincesAndCitiesResolveTheIdsTheServerIsAskedFor() {
        init.loadLocalData();
        assertEquals("1141", CityDao.getInstance(app).findCityIdByName("杭州"));
        assertEquals("201", CityDao.getInstance(app).findProvinceIdByCityId("1141"));
        assertEquals("100", ProvinceDao.getInstance(app).getProvinceId("北京"));
        // Four provinces carry the municipality flag 1.
        assertEquals(4, ProvinceDao.getInstance(app).queryByMunicipality(1).size());
    }

    @Test
    public void downloadedLibraryReplacesTheBundledOneSkippingUncataloguedAndExcludedEntries() {
        assertTrue(init.loadNumbers()); // bundled
        assertTrue(names().contains("中国工商银行/95588"));

        // 顺丰速运 is kept. 珠海移动 in catalog 3 is excluded, and 无目录 with no catalog is skipped.
        downloaded(number("顺丰速运", "[\"5\"]", "[{\"phone\":\"95338\"},{\"phone\":\"4008111111\"}]"),
                number("珠海移动", "[\"3\"]", "[{\"phone\":\"10086\"}]"),
                number("无目录", "[]", "[{\"phone\":\"123\"}]"));
        assertTrue(init.loadNumbers());
        assertEquals(List.of("顺丰速运/95338"), names()); // first phone only
    }

    @Test
    public void aLibraryWithANumberlessEntryIsNotLoadedAtAll() {
        init.loadNumbers();
        int bundled = NumberDao.getInstance(app).getCount();
        // One entry without phones rejects the whole file, so the bundled numbers stay.
        downloaded(number("顺丰速运", "[\"5\"]", "[{\"phone\":\"95338\"}]"), number("坏数据", "[\"5\"]", "[]"));
        init.loadNumbers();
        assertEquals(bundled, NumberDao.getInstance(app).getCount());
        assertTrue(NumberDao.getInstance(app).queryByName("顺丰").isEmpty());
    }

    @Test
    public void aNameSpanningTwoReadBlocksOfTheDownloadedFileStaysWhole() throws Exception {
        // the file is written as "\n" + text; put the first character of the name across bytes 1023-1025
        String head = "{\"result\":{\"numbers\":[{\"website\":\"";
        String tail = "\",\"pageId\":\"p1\",\"name\":\"";
        // The file holds "\n" + text, and head and tail are ASCII, so byte = 1 + char index. The
        // pad puts 顺 at byte 1023, and its three UTF-8 bytes cross the 1024 boundary.
        int pad = 1023 - 1 - head.length() - tail.length();
        String text = head + "x".repeat(pad) + tail + "顺丰速运\",\"catalogIds\":[\"5\"],\"phones\":[{\"phone\":\"95338\"}]}]}}";
        assertEquals(1023, 1 + text.indexOf("顺"));
        FileStorage.getInstance(app).writeFile("asp_yp_numbers.txt", text);
        assertTrue(init.loadNumbers());
        assertEquals(List.of("顺丰速运/95338"), names());
    }
}
