package cn.zendarel.shanpao.pedometerlib.entity;

/**
 * 同步给计步服务的用户信息
 */
public class UserInfoToStep {

    /**
     * The user id is the only field carried.
     */
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
