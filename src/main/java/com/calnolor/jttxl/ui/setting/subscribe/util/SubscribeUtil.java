/*
 * Keeps the app-wide subscription list on VWeChatApplication in step with its letter-index header
 * items. Adding an item also adds or bumps a header item whose level counts the entries filed
 * under it. Removing an item lowers that count and drops the header when it reaches zero.
 * Enterprise apps become items with an absolute logo URL and their id is taken out of
 * contactNames. Apps of type "2" also get an entry in contactMap, which removeSubscribe clears
 * again.
 */
package com.calnolor.jttxl.ui.setting.subscribe.util;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.ui.im.serverno.model.EnterpriseApp;
import com.calnolor.jttxl.util.URLConnect;

import java.util.List;

public class SubscribeUtil {
	
	/**
	 * An item the list already contains (by equals) is ignored entirely. The first item under a
	 * letter creates a header Item(index, 1). Each later one raises that header's level, so two
	 * items whose pinyin gives the same index letter leave the header at level 2.
	 */
	public static void addSubscribeItem(Item item) {
		List<Item> items = VWeChatApplication.getInstance().subscribeItems;
		if (!items.contains(item)) {
			VWeChatApplication.getInstance().subscribeItems.add(item);
			String index = PinYinUtils.getIndexLetter(item.getPinyin());
			Item indexItem = new Item(index, 1);
			if (!items.contains(indexItem)) {
				VWeChatApplication.getInstance().subscribeItems.add(indexItem);
			}else{
				int ii = items.indexOf(indexItem);
				if (ii >= 0) {
					Item it = items.get(ii);
					it.setLevel(it.getLevel() + 1);
				}
			}
		}
	}
	
	public static void addEnterpriseApp(EnterpriseApp app){
		String logo=app.getLogo();
		// A logo without "http" is treated as a relative path and prefixed with the system URL. A
		// null logo is passed through unchanged.
		if(logo!=null && !logo.contains("http")){
			logo=URLConnect.getSysUrl(VWeChatApplication.getInstance().getApplicationContext())+logo;
		}
		addSubscribeItem(new Item(app.getName(), app.getId(), app.getType(), logo,app.getFtpUrl()));
		VWeChatApplication.getInstance().contactNames.remove(app.getId());
		if ("2".equals(app.getType())) {
			String ftpUrl=app.getFtpUrl();
			
			// Free-login apps get token and user parameters appended. A "?" is added first when
			// the URL has no query yet. A URL that already has a query gets a "&" separator
			// unless it already ends with "?" or "&".
			if("2".equals(app.getIsFreeLogin())){
				if(!ftpUrl.contains("?")){
					ftpUrl+="?";
				}else if(!ftpUrl.endsWith("?") && !ftpUrl.endsWith("&")){
					ftpUrl+="&";
				}
				
				ftpUrl+="token="+app.getToken()+"&FromUserTelNum="+LoginUtil.getCurrentUserName()+"&FromUserId="+LoginUtil.getCurrentMemberId()+"&src=v";
			}
			// The stored array is [launch URL, needs-params flag (defaults to "0" when empty),
			// free-login flag].
			String[] value = { ftpUrl,StringUtils.isEmpty(app.getIfNeedsParams())?"0":app.getIfNeedsParams(),app.getIsFreeLogin()};
			VWeChatApplication.getInstance().contactMap.put(app.getId(), value);
		}
	}
	
	
	/**
	 * The item is found through equality with Item(key). The header is then located by the removed
	 * item's note. Its level is decremented but never below 0, and the header is removed once the
	 * level hits 0.
	 */
	public static void removeSubscribe(String key) {
		List<Item> items = VWeChatApplication.getInstance().subscribeItems;
		int ii = items.indexOf(new Item(key));
		if (ii >= 0) {
			Item item = items.get(ii);
			items.remove(item);
			VWeChatApplication.getInstance().contactNames.add(key);
			if ("2".equals(item.getKind())) {
				VWeChatApplication.getInstance().contactMap.remove(item.getKey());
			}
			String index = item.getNote();
			int ti = items.indexOf(new Item(index));
			if (ti >= 0) {
				Item it = items.get(ti);
				it.setLevel(it.getLevel() > 0 ? it.getLevel() - 1 : 0);
				if (it.getLevel() == 0) {
					items.remove(it);
				}
			}
		}
	}

}
