package com.calnolor.jttxl.ui.im.serverno;

import android.content.DialogInterface;
import android.widget.Toast;

import com.calnolor.jttxl.Constant;

import java.io.File;

class EnterpriseAppActivity$4 implements DialogInterface.OnClickListener {
    String val$apkName;
    EnterpriseAppActivity val$activity;

    EnterpriseAppActivity$4(String apkName, EnterpriseAppActivity activity) {
        this.val$apkName = apkName;
        this.val$activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        File apkFile = new File(Constant.appFilePath + "CorpApp" + File.separator + this.val$apkName + ".apk");
        if (apkFile.exists())
            apkFile.delete();
        Toast.makeText(this.val$activity, "删除成功", 0).show();
    }
}
