/*
 * Holds one entry of a cloud-disk listing, a folder or a file, as loosely typed string fields plus
 * an Integer priority. Many fields have plain setters and getters. The cloud-disk accessors near
 * the end read and write generic fields under other names, so one value is often reachable by two
 * names, and a set through either name replaces the other. No accessor validates or converts its
 * input. The priority field also serves as the upload state read by getState.
 */
package com.calnolor.jttxl.ui.im.cloudmodel.response;

public class DirectoryInfo {
    private boolean hidden = false;
    private String category;
    public void setCategory(String category) {
        this.category = category;
    }


    private String id;
    private String ownerMsisdn;
    private String ownerName;
    private String createTime;
    private String modifyTime;
    private String size;
    private String mimeType;
    private String thumbnail;
    private String md5;
    private String downloadUrl;
    private String extension;
    private String shareType;
    private String name;
    private String path;
    private String status;
    private String statusDesc;
    private String parentDir;
    private String parentId;
    private String shareTime;
    private String ownerInfo;
    private String version;
    private String remark;
    private String extra;
    private String contentType;
    /**
     * Package-private and boxed, starting at 100. It is also the storage behind getState and
     * setState.
     */
    Integer priority = 100;


    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDescription(String description) {
        this.description = description;
    }



    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setColor(String color) {
        this.color = color;
    }

    private String title;
    private String author;
    private String description;
    private String tag;
    private String color;
    private String icon;
    public void setIcon(String icon) {
        this.icon = icon;
    }

    private String note;
    private String location;

    public String getLocation() {
        return location;
    }

    private String owner;
    private String group;
    private String region;
    private String zone;
    private String segment;
    private String channel;
    private String source;
    private String target;
    private String route;
    private String endpoint;
    private String alias;
    private String label;
    private String hash;
    private String salt;
    private String token;
    private String nonce;
    private String secret;
    private String signature;
    private String flag;

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setSegment(String segment) {
        this.segment = segment;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getExtra() {
        return extra;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOwnerMsisdn() {
        return ownerMsisdn;
    }

    public void setOwnerMsisdn(String ownerMsisdn) {
        this.ownerMsisdn = ownerMsisdn;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }


    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }


    public void setMd5(String md5) {
        this.md5 = md5;
    }


    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }


    public void setExtension(String extension) {
        this.extension = extension;
    }


    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }


    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }


    public void setParentDir(String parentDir) {
        this.parentDir = parentDir;
    }


    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setShareTime(String shareTime) {
        this.shareTime = shareTime;
    }


    public void setOwnerInfo(String ownerInfo) {
        this.ownerInfo = ownerInfo;
    }


    public String getName() {
        return name;
    }

    public Integer getPriority() {
        return priority;
    }

    /**
     * Accepts null, which getState then reports as 100.
     */
    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    // ---- Cloud-disk accessors, named as the cloud-disk screens call them. Each one reads or writes
    // the field that CloudInterfaceTool's parser fills from the matching tag (see fillDiskResult and
    // parseDiskResult), so for example getCatalogId returns what the parser stored from catalogID.

    /** "1" 文件夹（catalogInfo），"2" 文件（contentInfo） */
    public String getType() {
        // Returns the name field, so setName and setType overwrite each other, and getName returns
        // the same value as getType.
        return name;
    }

    public void setType(String type) {
        this.name = type;
    }

    /** catalogID */
    public String getCatalogId() {
        // Backed by statusDesc, so setStatusDesc and setCatalogId write the same slot.
        return statusDesc;
    }

    public void setCatalogId(String catalogId) {
        this.statusDesc = catalogId;
    }

    /** catalogName */
    public String getCatalogName() {
        // Backed by status, so setStatus and setCatalogName overwrite each other.
        return status;
    }

    public void setCatalogName(String catalogName) {
        this.status = catalogName;
    }

    /** parentCatalogId of a folder */
    public String getParentCatalogId() {
        // Reads shareTime and has no setter of its own, so its value comes only through
        // setShareTime.
        return shareTime;
    }

    /** contentID */
    public String getContentId() {
        // Backed by remark, which setRemark also writes.
        return remark;
    }

    public void setContentId(String contentId) {
        this.remark = contentId;
    }

    /** contentName */
    public String getContentName() {
        // Backed by contentType, so it returns the same value as getContentType, and both
        // setContentName and setContentType write it.
        return contentType;
    }

    public void setContentName(String contentName) {
        this.contentType = contentName;
    }

    /** contentName（解析时由 setContentType 存入） */
    public String getContentType() {
        return contentType;
    }

    /** contentType: 1 图片，2 音频，3 视频，5 文档… */
    public String getDescription() {
        // Returns what setDescription stored; setDescription is the only writer of this field in
        // the class.
        return description;
    }

    /** contentSuffix */
    public String getSuffix() {
        // Reads flag, whose only writer in this class is setFlag.
        return flag;
    }

    /** contentSize */
    public String getContentSize() {
        // Reads version, whose only writer in this class is setVersion. The value is returned as
        // the string given, with no number parsing.
        return version;
    }

    /** uploadTime */
    public String getUploadTime() {
        // Reads region, whose only writer in this class is setRegion.
        return region;
    }

    /** thumbnailURL */
    public String getThumbnailUrl() {
        // Reads extra, so it returns the same value as getExtra, and setExtra fills it.
        return extra;
    }

    /** bigthumbnailURL */
    public String getBigThumbnailUrl() {
        // Reads parentId, so it returns the same value as getParentId, and setParentId fills it.
        return parentId;
    }

    /** presentURL */
    public String getPresentUrl() {
        // Backed by icon, which setIcon also writes.
        return icon;
    }

    public void setPresentUrl(String presentUrl) {
        this.icon = presentUrl;
    }

    /** parentCatalogId of a file */
    public String getContentParentId() {
        // Backed by source, which setSource also writes. It is separate from getParentCatalogId,
        // which reads shareTime.
        return source;
    }

    public void setContentParentId(String contentParentId) {
        this.source = contentParentId;
    }

    /** 文件路径（path；待上传的文件为本地路径） */
    public String getFilePath() {
        // Backed by path, so getPath/setPath and getFilePath/setFilePath are two names for one
        // value.
        return path;
    }

    public void setFilePath(String filePath) {
        this.path = filePath;
    }

    /** 上传状态：-1 待上传，0~100 上传进度，100 完成（与 priority 同一字段） */
    public int getState() {
        // Unboxes priority and falls back to 100 when it is null. For example, setState(-1) then
        // getState() gives -1, while setPriority(null) then getState() gives 100.
        return priority == null ? 100 : priority;
    }

    public void setState(int state) {
        // Autoboxes state into priority, replacing any value set through setPriority.
        this.priority = state;
    }

    private String moved;
    private String geoLocFlag;

    public void setMoved(String moved) {
        this.moved = moved;
    }

    public void setGeoLocFlag(String geoLocFlag) {
        this.geoLocFlag = geoLocFlag;
    }
}
