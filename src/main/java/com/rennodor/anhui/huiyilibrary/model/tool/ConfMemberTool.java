/*
 * Maps a conference member's numeric call state to the Chinese status label shown for it.
 */
package com.rennodor.anhui.huiyilibrary.model.tool;

/**
 * 成员状态工具
 */
public class ConfMemberTool
{


    /**
     * Codes -1 to 6, 8, 9 and 13 to 15 have their own labels. 7, 10, 11, 12 and any other value
     * fall through to the default label, so 7 gives the same text as 99.
     */
    public static String int2String(int state)
    {
        String strState ;
        switch (state)
        {
            case -1:
                strState = "尚未呼叫";
                break;
            case 0:
                strState = "开始呼叫";
                break;
            case 1:
                strState = "振铃中";
                break;
            case 2:
                strState = "呼叫成功";
                break;
            case 3:
                strState = "中继忙";
                break;
            case 4:
                strState = "不可达";
                break;
            case 5:
                strState = "对方忙";
                break;
            case 6:
                strState = "无应答";
                break;
            case 8:
                strState = "拒绝接听";
                break;
            case 9:
                strState = "空号";
                break;
            case 13:
                strState = "挂机";
                break;
            case 14:
                strState = "结束通话";
                break;
            case 15:
                strState = "听音乐保持";
                break;
            default:
                strState = "无人接听";
                break;
        }
        return strState;
    }
}
