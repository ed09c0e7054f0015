/*
 * Deletes the downloaded package file named apkName from the ApplicationSquare folder under
 * Constant.BASE_PATH when the dialog button is pressed, then shows a success toast whether or not
 * a file was found.
 */
package com.calnolor.jttxl.ui.applicationSequare;

import android.content.DialogInterface;
import android.widget.Toast;

import com.calnolor.jttxl.Constant;

import java.io.File;

class ApkDeleteListener implements DialogInterface.OnClickListener{
	ApplicationSquareActivity act;
	String apkName;
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		File file=new File(Constant.BASE_PATH+"ApplicationSquare"+File.separator+apkName+".apk");
		if(file.exists()){
			file.delete();
		}		
		Toast.makeText(act, "删除成功", Toast.LENGTH_SHORT).show();		
	}

}
