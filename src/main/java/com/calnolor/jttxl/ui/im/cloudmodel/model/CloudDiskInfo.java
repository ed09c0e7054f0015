/*
 * Holds one cloud-disk catalog or file entry as strings and converts it to a single '#'-separated
 * line and back. serialize passes each field through escape in a fixed order. deserialize splits
 * on '#', undoes the escaping and assigns the parts by position, so the two methods must list the
 * fields in the same order. Several setters ignore empty input and keep the previous value, while
 * the others store whatever they receive, null included. fileSize is public and is not part of the
 * string form.
 */
package com.calnolor.jttxl.ui.im.cloudmodel.model;

import com.rennodor.utils.StringUtils;

public class CloudDiskInfo {
    private String rawInfo = "";
    private String catalogId = "";
    private String catalogName = "";
    private String parentCatalogId = "";
    private String contentId = "";
    private String contentName = "";
    private String createTime = "";
    private String updateTime = "";
    private String fileType = "";
    private String fileHash = "";
    /**
     * Not written by serialize or read by deserialize, so a round trip through the string leaves
     * it at its current value, which is 0 on a new object.
     */
    public long fileSize;
    private String fileExtension = "";
    private String thumbnailUrl = "";
    private String downloadUrl = "";
    private String author = "";
    private String owner = "";
    private String shareFlag = "";
    private String entryShareCatalogId = "";
    private String ownerMsisdn = "";
    private String shareTime = "";
    private String shareCatalogId = "";
    private String reserved = "";
    /**
     * Starts as null, unlike the other strings. If it is serialized before being set,
     * String.valueOf writes the text "null", and deserialize reads that back as the four-letter
     * string, not as null.
     */
    private String shareOwner;
    // 云盘页面传递的其余字段，序列化时接在 shareOwner 之后
    private String filePath = "";
    private String bigThumbnailUrl = "";
    private String suffix = "";
    private String contentType = "";
    private String name = "";
    private String contentParentId = "";
    private String presentUrl = "";
    private String type = "";


    public void setShareOwner(String shareOwner) {
        this.shareOwner = shareOwner;
    }

    public String getShareOwner() {
        return shareOwner;
    }

    public String getShareCatalogId() {
        return shareCatalogId;
    }

    public void setShareCatalogId(String shareCatalogId) {
        this.shareCatalogId = shareCatalogId;
    }

    public void setShareTime(String shareTime) {
        this.shareTime = shareTime;
    }

    public String getOwnerMsisdn() {
        return ownerMsisdn;
    }

    public void setOwnerMsisdn(String ownerMsisdn) {
        // Input that StringUtils.isEmpty rejects is ignored, so the earlier value, initially "",
        // survives. The same guard is used by the setters for entryShareCatalogId, catalogId,
        // catalogName, thumbnailUrl, shareFlag, owner and author.
        if (!StringUtils.isEmpty(ownerMsisdn))
            this.ownerMsisdn = ownerMsisdn;
    }

    public String getEntryShareCatalogId() {
        return entryShareCatalogId;
    }

    public void setEntryShareCatalogId(String entryShareCatalogId) {
        if (!StringUtils.isEmpty(entryShareCatalogId))
            this.entryShareCatalogId = entryShareCatalogId;
    }

    /** 序列化为以#分隔的字符串 */
    public String serialize() {
        // Writes 28 fields in a fixed order that deserialize must mirror index for index;
        // fileSize, rawInfo and reserved are not included.
        String serValue = "";
        // A "%" or "#" inside a value is written as "%25" or "%23", so every value keeps its place.
        serValue += escape(catalogId) + "#";
        // Each value is followed by its separator, so the position of a field in the line is fixed
        // even when the value is empty. For example, catalogName "" after catalogId "7" gives
        // "7##…".
        serValue += escape(catalogName) + "#";
        serValue += escape(parentCatalogId) + "#";
        serValue += escape(contentId) + "#";
        serValue += escape(contentName) + "#";
        serValue += escape(createTime) + "#";
        serValue += escape(updateTime) + "#";
        serValue += escape(fileType) + "#";
        serValue += escape(fileHash) + "#";
        serValue += escape(fileExtension) + "#";
        serValue += escape(thumbnailUrl) + "#";
        serValue += escape(downloadUrl) + "#";
        serValue += escape(author) + "#";
        serValue += escape(owner) + "#";
        serValue += escape(shareFlag) + "#";
        serValue += escape(entryShareCatalogId) + "#";
        serValue += escape(ownerMsisdn) + "#";
        serValue += escape(shareTime) + "#";
        serValue += escape(shareCatalogId) + "#";
        // shareOwner is the last field written with a trailing separator. From here on each field
        // is written with the '#' before its value, which gives the same layout. 28 fields are
        // joined by 27 separators, and there is no '#' after the last one.
        serValue += escape(shareOwner);
        // filePath and the fields after it are stored without an empty-check, so a null among them
        // is written as "null".
        serValue += "#" + escape(filePath);
        serValue += "#" + escape(bigThumbnailUrl);
        serValue += "#" + escape(suffix);
        serValue += "#" + escape(contentType);
        serValue += "#" + escape(name);
        serValue += "#" + escape(contentParentId);
        serValue += "#" + escape(presentUrl);
        serValue += "#" + escape(type);
        // With every field "" except shareOwner left null, the result is 19 '#', then "null", then
        // 8 more '#'.
        return serValue;
    }

    /**
     * Escapes '%' before '#'. In the other order, '#' would become "%23" and then "%2523". A null
     * value becomes "null" through String.valueOf.
     */
    private static String escape(String value) {
        return String.valueOf(value).replace("%", "%25").replace("#", "%23");
    }

    /** 从以#分隔的字符串反序列化到实体类中. */
    public void deserialize(String rawInfo2) {
        // split drops trailing empty strings, so empty values at the end are skipped and their
        // fields keep what they held. A line made only of '#' gives a zero-length array and
        // changes no field except rawInfo. An empty input gives one empty part, which sets
        // catalogId to "". A null argument throws NullPointerException here.
        String[] tmpStr = rawInfo2.split("[#]");
        // Extra parts beyond index 27 are ignored, and missing ones leave fields untouched.
        for (int i = 0; i < tmpStr.length; i++) {
            // Decodes "%23" before "%25", the reverse of escape. A literal "%23" was stored as
            // "%2523", and this order turns it back into "%23". Decoding "%25" first would give
            // "%23" and then "#".
            tmpStr[i] = tmpStr[i].replace("%23", "#").replace("%25", "%");
            // The index i matches the position that serialize wrote, from catalogId at 0 to type
            // at 27.
            switch (i) {
                case 0:
                    catalogId = tmpStr[i];
                    break;
                case 1:
                    catalogName = tmpStr[i];
                    break;
                case 2:
                    parentCatalogId = tmpStr[i];
                    break;
                case 3:
                    contentId = tmpStr[i];
                    break;
                case 4:
                    contentName = tmpStr[i];
                    break;
                case 5:
                    createTime = tmpStr[i];
                    break;
                case 6:
                    updateTime = tmpStr[i];
                    break;
                case 7:
                    fileType = tmpStr[i];
                    break;

                case 8:
                    fileHash = tmpStr[i];
                    break;
                case 9:
                    fileExtension = tmpStr[i];
                    break;
                case 10:
                    thumbnailUrl = tmpStr[i];
                    break;
                case 11:
                    downloadUrl = tmpStr[i];
                    break;
                case 12:
                    author = tmpStr[i];
                    break;
                case 13:
                    owner = tmpStr[i];
                    break;
                case 14:
                    shareFlag = tmpStr[i];
                    break;
                case 15:
                    entryShareCatalogId = tmpStr[i];
                    break;
                case 16:
                    ownerMsisdn = tmpStr[i];
                    break;
                case 17:
                    shareTime = tmpStr[i];
                    break;
                case 18:
                    shareCatalogId = tmpStr[i];
                    break;
                case 19:
                    shareOwner = tmpStr[i];
                    break;
                case 20:
                    filePath = tmpStr[i];
                    break;
                case 21:
                    bigThumbnailUrl = tmpStr[i];
                    break;
                case 22:
                    suffix = tmpStr[i];
                    break;
                case 23:
                    contentType = tmpStr[i];
                    break;
                case 24:
                    name = tmpStr[i];
                    break;
                case 25:
                    contentParentId = tmpStr[i];
                    break;
                case 26:
                    presentUrl = tmpStr[i];
                    break;
                case 27:
                    type = tmpStr[i];
                    break;
            }
        }
        // Keeps the full input string as given, even when it held fewer than 28 parts.
        this.rawInfo = rawInfo2;
    }

    public String getCatalogId() {
        return catalogId;
    }

    /**
     * Unlike setContentId and the setters after it, this setter keeps the old catalogId when it is
     * given an empty value.
     */
    public void setCatalogId(String catalogId) {
        if (!StringUtils.isEmpty(catalogId))
            this.catalogId = catalogId;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        if (!StringUtils.isEmpty(catalogName))
            this.catalogName = catalogName;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        if (!StringUtils.isEmpty(thumbnailUrl))
            this.thumbnailUrl = thumbnailUrl;
    }

    public String getShareFlag() {
        return shareFlag;
    }

    public void setShareFlag(String shareFlag) {
        if (!StringUtils.isEmpty(shareFlag))
            this.shareFlag = shareFlag;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        if (!StringUtils.isEmpty(owner))
            this.owner = owner;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        if (!StringUtils.isEmpty(author))
            this.author = author;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        // Stores null or empty values as given, with no guard. A null here is later serialized as
        // "null".
        this.contentId = contentId;
    }

    public String getContentName() {
        return contentName;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public String getParentCatalogId() {
        return parentCatalogId;
    }

    public void setParentCatalogId(String parentCatalogId) {
        this.parentCatalogId = parentCatalogId;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Stores the value without any check.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getBigThumbnailUrl() {
        return bigThumbnailUrl;
    }

    public void setBigThumbnailUrl(String bigThumbnailUrl) {
        this.bigThumbnailUrl = bigThumbnailUrl;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContentParentId() {
        return contentParentId;
    }

    public void setContentParentId(String contentParentId) {
        this.contentParentId = contentParentId;
    }

    public String getPresentUrl() {
        return presentUrl;
    }

    public void setPresentUrl(String presentUrl) {
        this.presentUrl = presentUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
