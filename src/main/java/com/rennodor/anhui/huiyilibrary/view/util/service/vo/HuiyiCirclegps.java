package com.rennodor.anhui.huiyilibrary.view.util.service.vo;

import java.io.Serializable;

/**
 * 会议悬浮球的位置（保存到本地文件，下次按此位置显示）
 */
public class HuiyiCirclegps implements Serializable {

    /**
     * Keep this value fixed, or previously saved positions will fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private int circleX;
    private int circleY;

    public int getCircleX() {
        return circleX;
    }

    public void setCircleX(int circleX) {
        this.circleX = circleX;
    }

    public int getCircleY() {
        return circleY;
    }

    public void setCircleY(int circleY) {
        this.circleY = circleY;
    }
}
