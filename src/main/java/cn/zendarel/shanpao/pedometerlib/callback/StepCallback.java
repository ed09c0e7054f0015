package cn.zendarel.shanpao.pedometerlib.callback;

/**
 * 步数发生变化的监听
 */
public interface StepCallback {

    /**
     * 步数变化
     *
     * @param steps 今日步数
     */
    void onStepChanged(int steps);
}
