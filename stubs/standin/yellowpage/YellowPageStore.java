package standin.yellowpage;

/*
 * Stand-in for the yellow pages server's data (the server can't be had): the provinces, cities,
 * catalogs, services, numbers, merchants and activities it serves, the devices that registered and
 * the usage logs it received. Queries filter and page this data; tests and runs may add to it.
 */

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class YellowPageStore {

    public final List<JSONObject> provinces = new ArrayList<JSONObject>();
    public final List<JSONObject> cities = new ArrayList<JSONObject>();
    public final List<JSONObject> catalogs = new ArrayList<JSONObject>();
    public final List<JSONObject> services = new ArrayList<JSONObject>();
    public final List<JSONObject> numbers = new ArrayList<JSONObject>();
    /** 商户(搜索的dadian结果)：带城市、地址 */
    public final List<JSONObject> merchants = new ArrayList<JSONObject>();
    public final List<JSONObject> activities = new ArrayList<JSONObject>();
    /** device/general/reg 登记的终端 */
    public final List<JSONObject> devices = new ArrayList<JSONObject>();
    /** log/sendbilog 收到的日志正文 */
    public final List<String> logs = new ArrayList<String>();

    public YellowPageStore() {
        try {
            seed();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONArray arr(Object... values) {
        JSONArray a = new JSONArray();
        for (Object v : values) {
            a.put(v);
        }
        return a;
    }

    private void province(int id, String name, int municipality) throws JSONException {
        provinces.add(obj("id", id, "name", name, "isMunicipality", municipality));
    }

    private void city(int id, String name, int regionCode, int provinceId) throws JSONException {
        cities.add(obj("id", id, "name", name, "regionCode", regionCode, "provinceId", provinceId));
    }

    private void catalog(String id, String name, String pid, String remark, int sort) throws JSONException {
        catalogs.add(obj("id", id, "name", name, "pid", pid, "remark", remark, "logo", "", "sort", sort));
    }

    private JSONObject service(String id, String name, String type, String path, String showType, String catalogId, int sort)
            throws JSONException {
        JSONObject s = obj("id", id, "name", name, "type", type, "path", path, "showType", showType,
                "catalogIds", arr(catalogId), "logo", "", "sort", sort);
        services.add(s);
        return s;
    }

    private void number(String phone, String name, String catalogId) throws JSONException {
        numbers.add(obj("pageId", "p" + phone, "name", name, "catalogIds", arr(catalogId), "logo", "", "website", "",
                "phones", arr(obj("phone", phone, "desc", name))));
    }

    private void merchant(String id, String name, String city, String phone, String address, int distance)
            throws JSONException {
        merchants.add(obj("pageId", id, "name", name, "city", city, "address", address, "distance", String.valueOf(distance),
                "phones", arr(obj("phone", phone, "desc", name))));
    }

    private void seed() throws JSONException {
        province(100, "北京", 1);
        province(101, "上海", 1);
        province(102, "天津", 1);
        province(103, "重庆", 1);
        province(200, "广东", 0);
        province(201, "浙江", 0);
        city(1001, "北京", 10, 100);
        city(1011, "上海", 21, 101);
        city(1131, "广州", 20, 200);
        city(1132, "深圳", 755, 200);
        city(1141, "杭州", 571, 201);
        city(1142, "宁波", 574, 201);

        catalog("1", "常用号码", "0", "报警、急救、查号", 1);
        catalog("2", "银行金融", "0", "银行、保险客服", 2);
        catalog("21", "银行", "2", "", 1);
        catalog("22", "保险", "2", "", 2);
        catalog("3", "通信运营", "0", "运营商客服", 3);
        catalog("4", "交通出行", "0", "铁路、航空、路况", 4);
        catalog("5", "快递物流", "0", "快递、邮政", 5);

        service("s3", "火车票", "h5", "http://wap.yellowpage.example/wap/plugs/yellow.php?type=train", "1", "4", 3);
        service("s4", "附近银行", "near", "http://wap.yellowpage.example/wap/plugs/yellow.php?type=nearbank", "0", "2", 4);
        service("s5", "附近加油站", "near", "http://wap.yellowpage.example/wap/plugs/yellow.php?type=neargas", "0", "4", 5);
        service("s6", "快递查询", "h5", "http://wap.yellowpage.example/wap/plugs/yellow.php?type=express", "1", "5", 6);
        service("s8", "话费流量", "telbill", "", "0", "3", 8);
        // 只在广州提供的服务
        service("s7", "地铁线路", "h5", "http://wap.yellowpage.example/wap/plugs/yellow.php?type=metro", "1", "4", 7)
                .put("cityIds", arr("1131"));

        number("110", "报警服务", "1");
        number("119", "火警", "1");
        number("120", "急救中心", "1");
        number("122", "交通事故报警", "1");
        number("114", "查号台", "1");
        number("12345", "政务服务热线", "1");
        number("95588", "中国工商银行", "21");
        number("95533", "中国建设银行", "21");
        number("95599", "中国农业银行", "21");
        number("95566", "中国银行", "21");
        number("95559", "交通银行", "21");
        number("95555", "招商银行", "21");
        number("95519", "中国人寿", "22");
        number("95511", "中国平安", "22");
        number("10086", "中国移动", "3");
        number("10010", "中国联通", "3");
        number("10000", "中国电信", "3");
        number("12306", "铁路客服", "4");
        number("12122", "高速公路救援", "4");
        number("95338", "顺丰速运", "5");
        number("11183", "中国邮政", "5");

        merchant("m1", "工商银行天河支行", "广州", "020-38880001", "天河路101号", 800);
        merchant("m2", "建设银行体育西支行", "广州", "020-38880002", "体育西路22号", 1200);
        merchant("m3", "招商银行珠江新城支行", "广州", "020-38880003", "花城大道5号", 2500);
        merchant("m4", "工商银行西湖支行", "杭州", "0571-8888001", "湖滨路8号", 600);

        activities.add(obj("act_id", "a1", "act_name", "缴费送流量", "act_bannerId", "", "act_logoId", "",
                "act_URL", "http://wap.yellowpage.example/wap/activity.php?id=a1", "act_priority", "1",
                "act_catalogIds", "3", "act_positions", "1", "status", "2", "provname", ""));
    }

    static String str(JSONObject o, String key) {
        return o.optString(key, "");
    }

    static boolean inCatalog(JSONObject o, String catalogId) {
        JSONArray ids = o.optJSONArray("catalogIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optString(i).equals(catalogId)) {
                return true;
            }
        }
        return false;
    }

    /** 服务限定城市时，只有这些城市有 */
    static boolean servesCity(JSONObject service, String cityId) {
        JSONArray ids = service.optJSONArray("cityIds");
        if (ids == null) {
            return true;
        }
        for (int i = 0; i < ids.length(); i++) {
            if (ids.optString(i).equals(cityId)) {
                return true;
            }
        }
        return false;
    }

    static boolean matches(JSONObject number, String key) {
        if (key == null || key.length() == 0) {
            return false;
        }
        if (str(number, "name").contains(key)) {
            return true;
        }
        JSONArray phones = number.optJSONArray("phones");
        for (int i = 0; phones != null && i < phones.length(); i++) {
            JSONObject p = phones.optJSONObject(i);
            if (p != null && str(p, "phone").startsWith(key)) {
                return true;
            }
        }
        return false;
    }

    /** 目录id -> 按排序的id(服务id或号码pageId) */
    static JSONObject index(List<JSONObject> items, List<JSONObject> catalogs, String idKey) throws JSONException {
        JSONObject index = new JSONObject();
        for (JSONObject c : catalogs) {
            JSONArray ids = new JSONArray();
            for (JSONObject item : items) {
                if (inCatalog(item, str(c, "id"))) {
                    ids.put(str(item, idKey));
                }
            }
            if (ids.length() > 0) {
                index.put(str(c, "id"), ids);
            }
        }
        return index;
    }
}
