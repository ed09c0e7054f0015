/*
 * Describes one workbench application as a data holder that can be copied, sorted, compared by id
 * and passed between Android components through a Parcel. Identity through equals and hashCode
 * depends only on id, while natural ordering depends only on sort, so two entries with the same
 * sort compare as 0 even when their ids differ. writeToParcel and the Parcel constructor move the
 * seventeen fields in one fixed order, and the two must stay aligned whenever a field is added or
 * moved.
 */
package com.calnolor.jttxl.ui.im.workplatform.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AppDTO implements Parcelable, Comparable<AppDTO> {

    /***描述*/
    private String description;
    /***id*/
    private String id;
    /***图片*/
    private String logo = "";
    /***名称*/
    private String name;
    /***ftp跳转URL*/
    private String ftpUrl;
    /***是否取消关注*/
    private int isCancelAttention;
    /***是否关注*/
    private int isAttend;
    private int type;

    private int preset;

    /**
     * Kept as a string with a default of "0", unlike the int flag fields, and carried through the
     * Parcel with writeString.
     */
    private String isFreeLogin = "0";

    private String token;
    /***跳转应用的参数*/
    private String paramList;
    private String paramFlag;
    private String packageName;
    /***是否系统应用*/
    private int isSystemApp;
    /***排序*/
    private float sort;

    private String securityKey;

    public AppDTO() { }

    /**
     * Copies each field through its setter. A null source leaves the defaults, so logo stays ""
     * and isFreeLogin stays "0". Fields a subclass adds to the source are not copied.
     */
    public AppDTO(AppDTO appDTO) {
        if (appDTO != null) {
            setId(appDTO.getId());
            setLogo(appDTO.getLogo());
            setName(appDTO.getName());
            setType(appDTO.getType());
            setPackageName(appDTO.getPackageName());
            setIsAttend(appDTO.getIsAttend());
            setDescription(appDTO.getDescription());
            setFtpUrl(appDTO.getFtpUrl());
            setIsCancelAttention(appDTO.getIsCancelAttention());
            setIsFreeLogin(appDTO.getIsFreeLogin());
            setIsSystemApp(appDTO.getIsSystemApp());
            setParamFlag(appDTO.getParamFlag());
            setToken(appDTO.getToken());
            setPreset(appDTO.getPreset());
            setParamList(appDTO.getParamList());
            setSort(appDTO.getSort());
            setSecurityKey(appDTO.getSecurityKey());
        }
    }

    public String getDescription() { return this.description;}

    public void setDescription(String description) { this.description = description;}

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getLogo() { return this.logo; }

    public void setLogo(String logo) { this.logo = logo; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getFtpUrl() { return ftpUrl; }

    public void setFtpUrl(String ftpUrl) { this.ftpUrl = ftpUrl; }

    public int getIsCancelAttention() { return isCancelAttention; }

    public void setIsCancelAttention(int isCancelAttention) { this.isCancelAttention = isCancelAttention; }

    public int getIsAttend() { return isAttend; }

    public void setIsAttend(int isAttend) { this.isAttend = isAttend; }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    public int getPreset() { return preset; }

    public void setPreset(int preset) { this.preset = preset;}

    public String getIsFreeLogin() { return isFreeLogin; }

    public void setIsFreeLogin(String isFreeLogin) { this.isFreeLogin = isFreeLogin; }

    public String getToken() { return token; }

    public void setToken(String token) { this.token = token; }

    public String getParamList() { return paramList; }

    public void setParamList(String paramList) { this.paramList = paramList; }

    public String getParamFlag() { return paramFlag; }

    public void setParamFlag(String paramFlag) { this.paramFlag = paramFlag; }

    public String getPackageName() { return packageName; }

    public void setPackageName(String packageName) { this.packageName = packageName; }

    public int getIsSystemApp() { return isSystemApp; }

    public void setIsSystemApp(int isSystemApp) { this.isSystemApp = isSystemApp; }

    public float getSort() { return sort; }

    public void setSort(float sort) { this.sort = sort; }

    public String getSecurityKey() {
        return securityKey;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof AppDTO))
            return false;
        // An entry with a null id equals only itself, because identity was handled above and this
        // line requires a non-null id.
        return id != null && id.equals(((AppDTO) o).getId());
    }

    @Override
    public int hashCode() {
        // Returns 0 when id is null: getId().hashCode() throws NullPointerException, which is
        // caught and printed. This stays consistent with equals, since entries with a null id are
        // equal only to themselves.
        int hash = 0;
        try {
            hash = getId().hashCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * 比较的方法 如果该元素小于指定元素返回-1 如果等于返回0 如果大于返回1.
     * @param lhs
     */
    @Override
    public int compareTo(AppDTO lhs) {
        // Orders ascending by sort. For example, 1.5 against 3.0 returns -1, so the 1.5 entry
        // comes first under Collections.sort. A null argument throws NullPointerException. If
        // either value is NaN, both comparisons are false and 0 is returned.
        float thisSort = getSort();
        float otherSort = lhs.getSort();
        if (thisSort > otherSort) {
            return 1;
        } else if (thisSort < otherSort) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() { return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the contract with the Parcel constructor below, which must read the
        // same sequence of types.
        dest.writeString(description);
        dest.writeString(id);
        dest.writeString(logo);
        dest.writeString(name);
        dest.writeString(ftpUrl);
        dest.writeInt(isCancelAttention);
        dest.writeInt(isAttend);
        dest.writeInt(type);
        dest.writeInt(preset);
        dest.writeString(isFreeLogin);
        dest.writeString(token);
        dest.writeString(paramList);
        dest.writeString(paramFlag);
        dest.writeString(packageName);
        dest.writeInt(isSystemApp);
        dest.writeFloat(sort);
        dest.writeString(securityKey);
    }

    /**
     * Reads in the order writeToParcel wrote; any mismatch would shift every later value into the
     * wrong field.
     */
    protected AppDTO(Parcel in) {
        description = in.readString();
        id = in.readString();
        logo = in.readString();
        name = in.readString();
        ftpUrl = in.readString();
        isCancelAttention = in.readInt();
        isAttend = in.readInt();
        type = in.readInt();
        preset = in.readInt();
        isFreeLogin = in.readString();
        token = in.readString();
        paramList = in.readString();
        paramFlag = in.readString();
        packageName = in.readString();
        isSystemApp = in.readInt();
        sort = in.readFloat();
        securityKey = in.readString();
    }

    /**
     * Android reads this static CREATOR to rebuild AppDTO instances from a Parcel; newArray
     * supplies typed arrays for Parcel array reads.
     */
    public static final Creator<AppDTO> CREATOR = new Creator<AppDTO>() {
        @Override
        public AppDTO createFromParcel(Parcel in) {
            return new AppDTO(in);
        }

        @Override
        public AppDTO[] newArray(int size) {
            return new AppDTO[size];
        }
    };
}
