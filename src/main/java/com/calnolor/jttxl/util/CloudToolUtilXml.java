package com.calnolor.jttxl.util;

import android.content.Context;

import com.calnolor.jttxl.LoginUtil;
import com.rennodor.utils.AppUtils;

/**
 * 139 云盘（彩云）接口的请求报文（XML）。
 * 目录、文件用 catalogID / contentID 标识；type 为 "1" 表示目录，"2" 表示文件。
 * 账号取当前登录的手机号。
 */
public class CloudToolUtilXml {

    /** 每页条数 */
    private static final int PAGE_SIZE = 20;

    /** XML 文本转义 */
    private static String esc(String value) {
        // A null value is written as an empty element.
        if (value == null) {
            return "";
        }
        // The "&" must be replaced first. Otherwise the "&" in "&lt;" and the other entities would
        // be escaped again. For example, "a<b" becomes "a&lt;b".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Every request carries the current login number, escaped. No request is built for another
     * account.
     */
    private static String msisdn() {
        return esc(LoginUtil.getCurrentUserName());
    }

    /**
     * 第三方登录（thirdlogin.do）：手机号和本应用的登录凭证
     */
    public static String buildLoginXml(Context context) {
        // The element names here are lower case, unlike the other requests.
        return "<root>"
                + "<msisdn>" + msisdn() + "</msisdn>"
                + "<token>" + esc(LoginUtil.fetchSignToken()) + "</token>"
                + "<clienttype>android</clienttype>"
                + "<version>" + esc(AppUtils.getVersionName(context)) + "</version>"
                + "</root>";
    }

    /**
     * 首次使用时初始化根目录
     */
    public static String initCatalogXml(String rootCatalogId) {
        return "<initCatalog><initCatalogReq>"
                + "<MSISDN>" + msisdn() + "</MSISDN>"
                + "<catalogID>" + esc(rootCatalogId) + "</catalogID>"
                + "</initCatalogReq></initCatalog>";
    }

    /**
     * 目录内容的第一页
     */
    public static String getCatalogXml(String catalogId) {
        return getCatalogPageXml(catalogId, 1);
    }

    /**
     * 目录内容：从第 startNumber 条起（从 1 开始）的一页
     */
    public static String getCatalogPageXml(String catalogId, int startNumber) {
        // The range is inclusive. A startNumber of 21 asks for items 21 through 40. The next page
        // starts at startNumber + 20.
        return "<getDisk><getDiskReq>"
                + "<MSISDN>" + msisdn() + "</MSISDN>"
                + "<catalogID>" + esc(catalogId) + "</catalogID>"
                + "<startNumber>" + startNumber + "</startNumber>"
                + "<endNumber>" + (startNumber + PAGE_SIZE - 1) + "</endNumber>"
                + "</getDiskReq></getDisk>";
    }

    /**
     * 新建目录
     */
    public static String createCatalogXml(String parentCatalogId, String catalogName) {
        return "<createCatalogExt><createCatalogExtReq>"
                + "<ownerMSISDN>" + msisdn() + "</ownerMSISDN>"
                + "<parentCatalogID>" + esc(parentCatalogId) + "</parentCatalogID>"
                + "<newCatalogName>" + esc(catalogName) + "</newCatalogName>"
                + "</createCatalogExtReq></createCatalogExt>";
    }

    /**
     * 目录改名
     */
    public static String buildUpdateCatalogXml(String newName, String catalogId) {
        return "<updateCatalogInfo><updateCatalogInfoReq>"
                + "<MSISDN>" + msisdn() + "</MSISDN>"
                + "<catalogID>" + esc(catalogId) + "</catalogID>"
                + "<catalogName>" + esc(newName) + "</catalogName>"
                + "</updateCatalogInfoReq></updateCatalogInfo>";
    }

    /**
     * 文件改名
     */
    public static String buildUpdateContentXml(String newName, String contentId) {
        return "<updateContentInfo><updateContentInfoReq>"
                + "<MSISDN>" + msisdn() + "</MSISDN>"
                + "<contentID>" + esc(contentId) + "</contentID>"
                + "<contentName>" + esc(newName) + "</contentName>"
                + "</updateContentInfoReq></updateContentInfo>";
    }

    /**
     * 删除目录（type "1"）或文件
     */
    public static String buildDeleteContentXml(String id, String type) {
        // Any type other than "1", including null, is treated as a file.
        boolean catalog = "1".equals(type);
        return "<delCatalogContent><delCatalogContentReq>"
                + "<MSISDN>" + msisdn() + "</MSISDN>"
                + (catalog ? "<catalogInfoList><ID>" + esc(id) + "</ID></catalogInfoList>"
                : "<contentInfoList><ID>" + esc(id) + "</ID></contentInfoList>")
                + "</delCatalogContentReq></delCatalogContent>";
    }

    /**
     * 把目录（type "1"）或文件移到目标目录
     */
    public static String moveXml(String id, String targetCatalogId, String type) {
        // Any type other than "1", including null, is treated as a file.
        boolean catalog = "1".equals(type);
        return "<moveContentCatalog><moveContentCatalogReq>"
                + "<MSISDN>" + msisdn() + "</MSISDN>"
                + (catalog ? "<catalogInfoList><ID>" + esc(id) + "</ID></catalogInfoList>"
                : "<contentInfoList><ID>" + esc(id) + "</ID></contentInfoList>")
                + "<newCatalogID>" + esc(targetCatalogId) + "</newCatalogID>"
                + "</moveContentCatalogReq></moveContentCatalog>";
    }

    /**
     * 上传文件的申请：文件个数、总大小、描述、目标目录、文件名、文件大小（localPath 只在本机使用，不上送）
     */
    public static String buildUploadFileXml(int fileCount, int totalSize, String contentDesc, String parentCatalogId,
                                            String localPath, String contentName, int contentSize) {
        // Exactly one content entry is sent, so the list length attribute is fixed at "1".
        return "<pcUploadFileRequest>"
                + "<ownerMSISDN>" + msisdn() + "</ownerMSISDN>"
                + "<fileCount>" + fileCount + "</fileCount>"
                + "<totalSize>" + totalSize + "</totalSize>"
                + "<uploadContentList length=\"1\"><uploadContentInfo>"
                + "<contentName>" + esc(contentName) + "</contentName>"
                + "<contentSize>" + contentSize + "</contentSize>"
                + "<contentDesc>" + esc(contentDesc) + "</contentDesc>"
                + "</uploadContentInfo></uploadContentList>"
                + "<parentCatalogID>" + esc(parentCatalogId) + "</parentCatalogID>"
                + "</pcUploadFileRequest>";
    }

    /**
     * 去掉 source 中第一次出现的 part（没有时原样返回）
     */
    public static String removeFirstOccurrence(String source, String part) {
        // A null source, null part or empty part returns source unchanged.
        if (source == null || part == null || part.length() == 0) {
            return source;
        }
        int index = source.indexOf(part);
        if (index < 0) {
            return source;
        }
        // For example, ("a/b/a", "a") gives "/b/a". Only the first match is removed.
        return source.substring(0, index) + source.substring(index + part.length());
    }
}
