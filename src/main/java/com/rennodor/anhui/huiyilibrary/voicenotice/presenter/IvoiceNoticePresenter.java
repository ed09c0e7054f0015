/*
 * Declares the actions the notice compose screen asks of its presenter: switching between text and
 * voice input, recording, playing and deleting audio, picking recipients, refreshing their head
 * images, uploading a recording, sending, and opening the send history.
 */
package com.rennodor.anhui.huiyilibrary.voicenotice.presenter;

public interface IvoiceNoticePresenter
{
	/**
     * 展示界面的短信输入模式
     */
    void showTextType();

    /**
     * 展示界面的语音输入模式
     */
    void showVoiceType();

    /**
     * 发送执行动作
     */
    void sendAction();

    /**
     * 开始录制 
     */
    void StartVoiceRecord();

    /**
     * 停止录制 
     */
    void StopVoiceRecord();

    /**
     * 删除录音 
     */
    void deleteVoiceRecord();

    /**
     * 执行播放录音 
     */
    void playVoiceRecord();
    
    /**
     * 展示选人界面 
     */
    void skipToSelectMember();
    
    /**
     * 展示语音GIF 
     */
    void showPlayAndDelete(boolean isShow);
    
    /**
     * 刷新人员头像
     */
    void refreshPersonHeadImg();
    
    /**
     * 上传录音文件
     */
    public void uploadFile();
    
    /**
     * 语音发送记录
     */
    void showNoticeRecord();
}
