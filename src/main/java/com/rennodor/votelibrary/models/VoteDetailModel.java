package com.rennodor.votelibrary.models;

import java.util.List;

/**
 * 投票详情
 */
public class VoteDetailModel {
    private long id; //投票id
    private String title; //投票主题
    private String publishUserId; //发起人成员id
    private String publishUserName; //发起人名称
    /**
     * createTime and endTime are raw long values; nothing in this class converts them.
     */
    private long createTime; //创建时间
    private long endTime; //截止时间
    /**
     * The codes for type, anonymous and status are listed beside each field; nothing here checks
     * that values stay in those ranges.
     */
    private int type; //1单选，2多选
    private int anonymous; //0记名，1匿名
    private int status; //0进行中，1已结束
    /**
     * canVote and canSeeVoter, like voters and optionss, have getters but no setters here.
     */
    private int canVote; //当前用户能否投票
    private int canSeeVoter; //能否查看投票人
    /**
     * List fields have no initializer, so their getters return null until a value is assigned.
     */
    private List<String> voters; //投票人员（发给的成员id）
    private List<OptionsBean> optionss; //选项
    /**
     * Reuses OptionsBean: in results, num holds the count for each option.
     */
    private List<OptionsBean> results; //投票结果（各选项票数）

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPublishUserId() {
        return publishUserId;
    }

    public void setPublishUserId(String publishUserId) {
        this.publishUserId = publishUserId;
    }

    public String getPublishUserName() {
        return publishUserName;
    }

    public void setPublishUserName(String publishUserName) {
        this.publishUserName = publishUserName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(int anonymous) {
        this.anonymous = anonymous;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCanVote() {
        return canVote;
    }

    public int getCanSeeVoter() {
        return canSeeVoter;
    }

    public List<String> getVoters() {
        return voters;
    }

    public List<OptionsBean> getOptionss() {
        return optionss;
    }

    public List<OptionsBean> getResults() {
        return results;
    }

    public void setResults(List<OptionsBean> results) {
        this.results = results;
    }

    /**
     * 投票选项
     */
    public static class OptionsBean {
        /**
         * The option id is a String here, while the vote id is a long.
         */
        private String id; //选项id
        private String name; //选项内容
        private String pic; //选项图片
        private int num; //票数
        /**
         * Null until setVoters is called.
         */
        private List<String> voters; //投此选项的成员id
        /**
         * selected is an int flag, 0 or 1, not a boolean.
         */
        private int selected; //0未选中，1已选中

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public List<String> getVoters() {
            return voters;
        }

        public void setVoters(List<String> voters) {
            this.voters = voters;
        }

        public int getSelected() {
            return selected;
        }

        public void setSelected(int selected) {
            this.selected = selected;
        }
    }
}
