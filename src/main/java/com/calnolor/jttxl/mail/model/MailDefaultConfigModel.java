/*
 * Supplies default server settings for a mail domain and keeps them, together with a list of mail
 * hosts, in a per-user SharedPreferences file. getConfig first looks for a cached JSON config
 * keyed by domain. If none exists, it tries a bundled six-entry string array for a few known
 * domains, and then a guessed imap./smtp. config. getConfig writes back only the bundled preset.
 * getHostList and fillHostList keep the host list as a JSON array seeded from a string array
 * resource.
 */
package com.calnolor.jttxl.mail.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.mail.bean.MailConfig;
import com.calnolor.jttxl.netty.util.LogFileUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MailDefaultConfigModel {

    private static final MailDefaultConfigModel instance = new MailDefaultConfigModel();

    public static MailDefaultConfigModel getInstance() {
        return instance;
    }

    private SharedPreferences getPrefs() {
        return VWeChatApplication.getInstance().getSharedPreferences(getClass().getName() + LoginUtil.getUserId(), Context.MODE_PRIVATE);
    }

    /**
     * Returns null only for a null or empty domain. When nothing is cached, the bundled preset is
     * used if one exists, otherwise the guessed default from loadCachedConfig.
     */
    public MailConfig getConfig(String name) {
        String domain = getDomain(name);
        MailConfig config = null;
        if (StringUtils.isNotEmpty(domain)) {
            // A non-empty cached string is parsed by loadCachedConfig; otherwise the lookup falls
            // through to the bundled preset.
            config = StringUtils.isNotEmpty(getPrefs().getString(domain, "")) ? loadCachedConfig(domain) : null;
            if(config == null) {
                config = buildConfigFromArray(getMailArrayResId(domain));
                if(config != null) {
                    // The domain is set before saving because saveConfig keys the entry by
                    // getDomain of this field.
                    config.setMaildomain(domain);
                    saveConfig(config);
                } else {
                    // With no cache and no preset, loadCachedConfig returns the guessed config,
                    // which is not saved.
                    config = loadCachedConfig(domain);
                }
            }
        }
        return config;
    }

    /**
     * 获取默认配置
     */
    public MailConfig loadCachedConfig(String domain) {
        String config = getPrefs().getString(domain, "");
        MailConfig mailConfig;
        if (StringUtils.isNotEmpty(config)) {
            mailConfig = JSON.parseObject(config, MailConfig.class);
        } else {
            // Guessed defaults: for a domain d, IMAP goes to imap.d on port 993 and SMTP to smtp.d
            // on port 465, both with SSL flag 1.
            mailConfig = new MailConfig();
            mailConfig.setReceiveadderss("imap." + domain);
            mailConfig.setReceiveport("993");
            mailConfig.setReceivessl(1);
            mailConfig.setSmtpaddress("smtp." + domain);
            mailConfig.setSmtpport("465");
            mailConfig.setSmtpssl(1);
        }
        return mailConfig;
    }

    /**
     * 保存邮箱配置
     */
    public void saveConfig(MailConfig config) {
        if (config != null) {
            String domain = getDomain(config.getMaildomain());
            String value = JSON.toJSONString(config);
            // An empty domain saves nothing, so a config without a mail domain is dropped.
            if (StringUtils.isNotEmpty(domain)) {
                getPrefs().edit().putString(domain, value).apply();
            }
        }
    }

    /**
     * 缓存邮箱地址列表
     */
    public String[] getHostList() {
        String json = getPrefs().getString("host_list_key", null);
        List<String> list;
        // The first call seeds the list from resources and caches it; later calls read only the
        // cached JSON.
        if (json == null) {
            list = new ArrayList<>();
            fillHostList(list);
        } else {
            list = JSON.parseArray(json, String.class);
        }
        String[] hostList = new String[list.size()];
        list.toArray(hostList);
        return hostList;
    }

    public void fillHostList(Collection<String> list) {
        // A null argument is replaced by a fresh list, so the resource hosts are still saved
        // although the caller sees nothing added.
        if (list == null) {
            list = new ArrayList<>();
        }
        String[] strings = VWeChatApplication.getInstance().getResources().getStringArray(R.array.mail_host_list);
        for (String string : strings) {
            // Hosts already present are skipped, so repeated calls add no duplicates before the
            // list is saved.
            if (!list.contains(string)) {
                list.add(string);
            }
        }
        getPrefs().edit().putString("host_list_key", JSON.toJSONString(list)).apply();
    }

    public String getDomain(String username) {
        // Returns the text after the first @, up to any second @. A value without @, such as a
        // bare domain, is returned unchanged, and so is null. E.g. name@d gives d.
        return username != null && username.contains("@") ? username.split("@", -1)[1] : username;
    }

    private int getMailArrayResId(String domain){
        int resId = 0;
        // Unknown domains keep 0, which buildConfigFromArray treats as having no preset.
        switch (domain){
            case "qq.com":
                resId = R.array.mail_qq;
                break;
            case "sina.com":
                resId = R.array.mail_sina;
                break;
            case "163.com":
                resId = R.array.mail_163;
                break;
            case "126.com":
                resId = R.array.mail_126;
                break;
            case "139.com":
                resId = R.array.mail_139;
                break;
        }
        return resId;
    }

    private MailConfig buildConfigFromArray(int resId) {
        MailConfig config = null;
        if (resId > 0) {
            String[] array = VWeChatApplication.getInstance().getResources().getStringArray(resId);
            // The array must hold exactly six entries, in this order: receive host, receive port,
            // receive SSL flag, SMTP host, SMTP port, SMTP SSL flag. Any other length yields null.
            if(array != null && array.length == 6) {
                config = new MailConfig();
                config.setReceiveadderss(array[0]);
                config.setReceiveport(array[1]);
                try {
                    // A non-numeric flag is logged and left unset, so the rest of the config is
                    // still built.
                    config.setReceivessl(Integer.valueOf(array[2]));
                } catch (NumberFormatException e) {
                    LogFileUtil.getInstance().handleException(e);
                }
                config.setSmtpaddress(array[3]);
                config.setSmtpport(array[4]);
                try {
                    config.setSmtpssl(Integer.valueOf(array[5]));
                } catch (NumberFormatException e) {
                    LogFileUtil.getInstance().handleException(e);
                }
            }
        }
        return config;
    }

}
