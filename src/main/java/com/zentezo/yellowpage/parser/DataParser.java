package com.zentezo.yellowpage.parser;

import android.text.TextUtils;

import com.zentezo.yellowpage.dao.CatalogDao;
import com.zentezo.yellowpage.dao.ServiceDao;
import com.zentezo.yellowpage.entity.ADsEntity;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.entity.CityEntity;
import com.zentezo.yellowpage.entity.FlowOrderEntity;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.PhonesEntity;
import com.zentezo.yellowpage.entity.ProvinceEntity;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.main.App;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 黄页数据解析：JSON-RPC应答(或同样格式的本地文件)转成实体。
 * <p>
 * 应答正文在"result"中(本地文件可以直接是正文)：
 * <ul>
 * <li>首页索引(asp_yp_index.txt)：catalogs[{id,name,pid,logo,remark,sort}]，
 * services[{id,name,subName,logo,desc,type,path,data,showType,catalogIds[],sort}]，index{目录id:[服务id]}</li>
 * <li>号码库(asp_yp_numbers.txt)：numbers[{pageId,name,catalogIds[],logo,type,website,address,
 * latitude,longitude,distance,data,dataFrom,phones[{phone,type,desc,tag,ranking}],services[]}]，index{目录id:[pageId]}</li>
 * <li>省份：provinces[{id,name,isMunicipality}]；城市：{provinceId,citys[{id,name,regionCode}]}</li>
 * <li>活动：activities[{act_id,act_name,act_bannerId,act_URL,...}]</li>
 * <li>混合搜索：dadian[号码]，platform[号码]</li>
 * <li>流量订单：{orderId,subject,price,payInfo}</li>
 * </ul>
 */
public class DataParser {

	/** 最近一次parseDadianList解析出的平台结果 */
	private ArrayList<NumberEntity> platformEntities;

	/**
	 * 取应答正文：有result取result，否则为对象本身；解析失败返回null
	 */
	private static JSONObject body(String json) {
		// A null, empty or non-JSON string returns null.
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject root = new JSONObject(json);
			JSONObject result = root.optJSONObject("result");
			// A body without a "result" wrapper is used as-is, so local files and RPC responses
			// share the same parsers. A "result" that is not an object also falls back to the
			// root.
			return result != null ? result : root;
		} catch (JSONException e) {
			return null;
		}
	}

	private static String[] toStringArray(JSONArray array) {
		if (array == null) {
			// Never returns null; a missing array gives length 0.
			return new String[0];
		}
		String[] values = new String[array.length()];
		for (int i = 0; i < array.length(); i++) {
			values[i] = array.optString(i);
		}
		return values;
	}

	/**
	 * 解析首页目录并保存到目录表，返回解析出的目录；无数据时返回null且不改动目录表
	 */
	public ArrayList<CatalogEntity> parseCatalogs(String json) {
		JSONObject body = body(json);
		JSONArray array = body == null ? null : body.optJSONArray("catalogs");
		// A missing catalogs key leaves the table untouched. An empty array still reaches
		// replaceAll, with an empty list.
		if (array == null) {
			return null;
		}
		ArrayList<CatalogEntity> list = new ArrayList<CatalogEntity>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o == null) {
				continue;
			}
			CatalogEntity entity = new CatalogEntity();
			entity.setCatalogId(o.optString("id"));
			entity.setName(o.optString("name"));
			// A missing pid becomes "0"; a missing sort becomes 0.
			entity.setPId(o.optString("pid", "0"));
			entity.setLogo(o.optString("logo"));
			entity.setRemark(o.optString("remark"));
			entity.setSort(o.optInt("sort"));
			list.add(entity);
		}
		CatalogDao.getInstance(App.getContext()).replaceAll(list);
		return list;
	}

	private static ServiceEntity toService(JSONObject o) {
		ServiceEntity entity = new ServiceEntity();
		entity.setId(o.optString("id"));
		entity.setName(o.optString("name"));
		entity.setSubName(o.optString("subName"));
		entity.setLogo(o.optString("logo"));
		entity.setDesc(o.optString("desc"));
		entity.setType(o.optString("type"));
		entity.setPath(o.optString("path"));
		entity.setData(o.optString("data"));
		entity.setShowType(o.optString("showType"));
		String[] catalogIds = toStringArray(o.optJSONArray("catalogIds"));
		// Always at least one element, so catalogIds[0] can be read without a length check.
		entity.setCatalogIds(catalogIds.length > 0 ? catalogIds : new String[] { "" });
		entity.setSort(o.optInt("sort"));
		return entity;
	}

	/**
	 * 解析服务并保存到服务表，返回解析出的服务；无数据时返回null且不改动服务表
	 */
	public ArrayList<ServiceEntity> parseServices(String json) {
		JSONObject body = body(json);
		JSONArray array = body == null ? null : body.optJSONArray("services");
		if (array == null) {
			return null;
		}
		ArrayList<ServiceEntity> list = new ArrayList<ServiceEntity>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				list.add(toService(o));
			}
		}
		// Called even when every element was skipped and the list is empty.
		ServiceDao.getInstance(App.getContext()).saveAll(list);
		return list;
	}

	/**
	 * 号码库中拨打该号码的号码对应的第一个服务，没有时返回null
	 */
	public ServiceEntity parseService(String text, String number) {
		ArrayList<NumberEntity> numbers = parseNumbers(text, false);
		// Matching is exact string equality on the phone, with no normalisation. Entries whose
		// services list is empty are skipped, and the search continues.
		if (numbers == null || TextUtils.isEmpty(number)) {
			return null;
		}
		for (NumberEntity entity : numbers) {
			for (PhonesEntity phone : entity.getPhones()) {
				if (number.equals(phone.getPhone()) && entity.getServices() != null
						&& entity.getServices().size() > 0) {
					return entity.getServices().get(0);
				}
			}
		}
		return null;
	}

	private static NumberEntity toNumber(JSONObject o, boolean withExtras) {
		NumberEntity entity = new NumberEntity();
		entity.setPageId(o.optString("pageId"));
		entity.setName(o.optString("name"));
		entity.setCatalogIds(toStringArray(o.optJSONArray("catalogIds")));
		entity.setLogo(o.optString("logo"));
		entity.setType(o.optString("type"));
		entity.setWebsite(o.optString("website"));
		entity.setAddress(o.optString("address"));
		entity.setLatitude(o.optString("latitude"));
		entity.setLongitude(o.optString("longitude"));
		entity.setPath(o.optString("path"));
		ArrayList<PhonesEntity> phones = new ArrayList<PhonesEntity>();
		JSONArray phoneArray = o.optJSONArray("phones");
		for (int i = 0; phoneArray != null && i < phoneArray.length(); i++) {
			JSONObject p = phoneArray.optJSONObject(i);
			PhonesEntity phone = new PhonesEntity();
			// Each phone may be a plain string or an object; a plain string fills only the phone
			// field.
			if (p == null) {
				phone.setPhone(phoneArray.optString(i));
			} else {
				phone.setPhone(p.optString("phone"));
				phone.setType(p.optString("type"));
				phone.setDesc(p.optString("desc"));
				phone.setTag(p.optString("tag"));
				phone.setRanking(p.optString("ranking"));
			}
			phones.add(phone);
		}
		entity.setPhones(phones);
		if (phones.size() > 0) {
			// telephone is the first listed phone and stays unset when there are no phones.
			entity.setTelephone(phones.get(0).getPhone());
		}
		ArrayList<ServiceEntity> services = new ArrayList<ServiceEntity>();
		JSONArray serviceArray = o.optJSONArray("services");
		for (int i = 0; serviceArray != null && i < serviceArray.length(); i++) {
			JSONObject s = serviceArray.optJSONObject(i);
			if (s != null) {
				services.add(toService(s));
			}
		}
		entity.setServices(services);
		// distance, data and dataFrom are read only for search results; otherwise they stay unset.
		if (withExtras) {
			// 搜索结果带距离、来源等
			entity.setDistance(o.optString("distance"));
			entity.setData(o.optString("data"));
			entity.setDataFrom(o.optString("dataFrom"));
		}
		return entity;
	}

	private static ArrayList<NumberEntity> toNumbers(JSONArray array, boolean withExtras) {
		// Returns null for an absent array but an empty list for an empty one, so callers can tell
		// "no key" from "no results".
		if (array == null) {
			return null;
		}
		ArrayList<NumberEntity> list = new ArrayList<NumberEntity>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				list.add(toNumber(o, withExtras));
			}
		}
		return list;
	}

	/**
	 * 解析号码库
	 *
	 * @param withExtras 是否读距离、数据来源等搜索字段
	 */
	public ArrayList<NumberEntity> parseNumbers(String text, boolean withExtras) {
		JSONObject body = body(text);
		return body == null ? null : toNumbers(body.optJSONArray("numbers"), withExtras);
	}

	/**
	 * 解析搜索(加载更多)结果：platform，没有时取numbers
	 */
	public ArrayList<NumberEntity> parseEntities(String json, boolean withExtras) {
		JSONObject body = body(json);
		if (body == null) {
			return null;
		}
		JSONArray array = body.optJSONArray("platform");
		// If platform is present, numbers is ignored, even when platform is empty.
		return toNumbers(array != null ? array : body.optJSONArray("numbers"), withExtras);
	}

	/**
	 * 解析混合搜索结果：返回打点(dadian)商户，平台结果由getPlatformEntities取得
	 */
	public ArrayList<NumberEntity> parseDadianList(String json) {
		JSONObject body = body(json);
		if (body == null) {
			// Cleared here so a failed parse never leaves platform results from an earlier call.
			platformEntities = null;
			return null;
		}
		// Both lists are parsed with search extras. Platform results come only through
		// getPlatformEntities.
		platformEntities = toNumbers(body.optJSONArray("platform"), true);
		return toNumbers(body.optJSONArray("dadian"), true);
	}

	public ArrayList<NumberEntity> getPlatformEntities() {
		return platformEntities;
	}

	/**
	 * index中目录对应的id排序表，没有时返回null
	 */
	private static ArrayList<String> indexOf(String json, String catalogId) {
		JSONObject body = body(json);
		JSONObject index = body == null ? null : body.optJSONObject("index");
		// A null catalogId, a missing index, or a value that is not an array all return null.
		JSONArray array = index == null || catalogId == null ? null : index.optJSONArray(catalogId);
		if (array == null) {
			return null;
		}
		ArrayList<String> ids = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			ids.add(array.optString(i));
		}
		return ids;
	}

	/**
	 * 号码库中某目录下号码的pageId排序
	 */
	public ArrayList<String> parseNumberPageIds(String text, String catalogId) {
		// These four public wrappers are identical; the text passed in (number library or home
		// index) decides what the ids mean.
		return indexOf(text, catalogId);
	}

	/**
	 * 号码库中某目录下号码的pageId排序(同parseNumberPageIds)
	 */
	public ArrayList<String> parseNumberIndex(String text, String catalogId) {
		return indexOf(text, catalogId);
	}

	/**
	 * 首页索引中某目录下服务的id排序
	 */
	public ArrayList<String> parseIndexIds(String json, String catalogId) {
		return indexOf(json, catalogId);
	}

	/**
	 * 首页索引中某目录下服务的id排序(同parseIndexIds)
	 */
	public ArrayList<String> parseServiceIndex(String json, String catalogId) {
		return indexOf(json, catalogId);
	}

	/**
	 * 解析省份列表
	 */
	public ArrayList<ProvinceEntity> parseProvinces(String json) {
		JSONObject body = body(json);
		JSONArray array = body == null ? null : body.optJSONArray("provinces");
		if (array == null) {
			return null;
		}
		ArrayList<ProvinceEntity> list = new ArrayList<ProvinceEntity>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o == null) {
				continue;
			}
			ProvinceEntity entity = new ProvinceEntity();
			entity.setProvinceId(o.optInt("id"));
			entity.setName(o.optString("name"));
			// 1 marks a municipality and 0, also the default when absent, an ordinary province.
			// ChooseCityActivity queries on these two values.
			entity.setMunicipality(o.optInt("isMunicipality"));
			list.add(entity);
		}
		return list;
	}

	/**
	 * 解析一个省的城市列表
	 */
	public ArrayList<CityEntity> parseCities(String json) {
		JSONObject body = body(json);
		JSONArray array = body == null ? null : body.optJSONArray("citys");
		if (array == null) {
			return null;
		}
		// The top-level provinceId is the default for every city. A city's own provinceId
		// overrides it, and 0 is used when both are absent.
		int provinceId = body.optInt("provinceId");
		ArrayList<CityEntity> list = new ArrayList<CityEntity>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o == null) {
				continue;
			}
			CityEntity entity = new CityEntity();
			entity.setCityId(o.optInt("id"));
			entity.setName(o.optString("name"));
			entity.setRegionCode(o.optInt("regionCode"));
			entity.setProvinceId(o.optInt("provinceId", provinceId));
			list.add(entity);
		}
		return list;
	}

	/**
	 * 解析活动(广告)列表
	 */
	public static ArrayList<ADsEntity> parseAds(String json) {
		// Unlike the other parsers, this one is static. Times, priority, page ids and catalog ids
		// are kept as raw strings.
		JSONObject body = body(json);
		JSONArray array = body == null ? null : body.optJSONArray("activities");
		if (array == null) {
			return null;
		}
		ArrayList<ADsEntity> list = new ArrayList<ADsEntity>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o == null) {
				continue;
			}
			ADsEntity entity = new ADsEntity();
			entity.setAct_id(o.optString("act_id"));
			entity.setAct_name(o.optString("act_name"));
			entity.setAct_logoId(o.optString("act_logoId"));
			entity.setAct_bannerId(o.optString("act_bannerId"));
			entity.setAct_URL(o.optString("act_URL"));
			entity.setAct_start_time(o.optString("act_start_time"));
			entity.setAct_end_time(o.optString("act_end_time"));
			entity.setAct_pageIds(o.optString("act_pageIds"));
			entity.setAct_priority(o.optString("act_priority"));
			entity.setAct_catalogIds(o.optString("act_catalogIds"));
			entity.setAct_positions(o.optString("act_positions"));
			list.add(entity);
		}
		return list;
	}

	/**
	 * 解析流量订购的订单，失败返回null
	 */
	public FlowOrderEntity parseFlowOrder(String json) {
		JSONObject body = body(json);
		// The presence of orderId is the only success test; the other fields default to "".
		if (body == null || !body.has("orderId")) {
			return null;
		}
		FlowOrderEntity order = new FlowOrderEntity();
		order.setOrderId(body.optString("orderId"));
		order.setSubject(body.optString("subject"));
		order.setPrice(body.optString("price"));
		order.setPayInfo(body.optString("payInfo"));
		return order;
	}
}
