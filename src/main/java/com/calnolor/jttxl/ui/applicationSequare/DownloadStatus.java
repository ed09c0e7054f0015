/*
 * Outcomes returned by ContinueFTP.downloadFile, from failed preconditions to fresh or resumed
 * transfer results.
 */
package com.calnolor.jttxl.ui.applicationSequare;

public enum DownloadStatus {
	Remote_File_Noexist, SD_MEMERY_NOT_ENOUGH, Local_Bigger_Remote, Download_From_Break_Success, Download_From_Break_Failed, Download_New_Success, Download_New_Failed, Download_OTHER
}
