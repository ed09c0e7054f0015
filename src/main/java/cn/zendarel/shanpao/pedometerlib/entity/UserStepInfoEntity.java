package cn.zendarel.shanpao.pedometerlib.entity;

/**
 * 一条未上传的步数记录
 */
public class UserStepInfoEntity {

    /** 记录日期 yyyy-MM-dd */
    private String date;
    /** 当日步数 */
    private int steps;

    /**
     * Kept as a string in the yyyy-MM-dd form; nothing here checks the format.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }
}
