/*
 * Picks the label for an enterprise app's download button and stores it on the app through
 * setDownOrWatch. The label is downLoad1, install or watch. resolveDownButtonState checks, in
 * order, the logged-in user, the CorpApp folder under Constant.appFilePath, the app's package name
 * and version code, then whether the APK is in that folder and whether the package is installed.
 * It returns the same object it was given.
 */
package com.calnolor.jttxl.ui.im.mypwd.util;

import android.content.Context;

import com.rennodor.utils.AppUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.applicationSequare.EyouthTools;
import com.calnolor.jttxl.ui.im.serverno.model.EnterpriseApp;

import java.io.File;

public class AppDownButtonUtils
{
	private Context context;
	
	public AppDownButtonUtils(Context context)
	{
		this.context = context;
	}
	
	public EnterpriseApp resolveDownButtonState(EnterpriseApp enterpriseApp)
	{
		// With no logged-in user the label is downLoad1 and no file checks run.
		if (EyouthTools.getInstance().getLoginUser() == null)
		{
			enterpriseApp.setDownOrWatch(context.getResources().getString(
				R.string.downLoad1));
		}
		else{
			
			String appFilePath = Constant.appFilePath + "CorpApp";
			File appDir = new File(appFilePath);
			if (!appDir.exists())
			{
				// If the folder cannot be created, the method returns early with downLoad1.
				if (!appDir.mkdirs())
				{
					enterpriseApp.setDownOrWatch(context.getResources().getString(
						R.string.downLoad1));
					return enterpriseApp;
				}
			}
	
			String appUrl = enterpriseApp.getFtpUrl();
			// Keeps only the last path segment, so "a/b/app.apk" becomes "app.apk", the name the
			// APK is looked up under in the folder.
			if (appUrl != null && appUrl.contains("/"))
			{
				appUrl = appUrl.substring(appUrl.lastIndexOf("/") + 1);
			}
			File appFile = new File(appDir.getAbsolutePath() + "/" + appUrl);		
			if (StringUtils.isEmpty(enterpriseApp.getPackageName())
				|| StringUtils.isEmpty(enterpriseApp.getVersionCode()))
			{
				enterpriseApp.setDownOrWatch(context.getResources().getString(
					R.string.downLoad1));
			}
			else
			{
				String path = appFile.getPath();
				// A non-null result means the local file parses as an APK, and that decides
				// between install and downLoad1 below.
				String pkgName = AppUtils.getPackageNameArchive(context, path);
				String packageName = enterpriseApp.getPackageName();
				boolean isInstalled = AppUtils.isInstalled(context,
						packageName);
				if (!appFile.exists() && !isInstalled)
				{
					enterpriseApp.setDownOrWatch(context.getResources()
						.getString(R.string.downLoad1));
				}
				else if (appFile.exists() && !isInstalled)
				{
					if (pkgName != null)
					{
						enterpriseApp.setDownOrWatch(context
							.getResources().getString(
								R.string.install));						
					}
					else
					{
						enterpriseApp.setDownOrWatch(context
							.getResources().getString(
								R.string.downLoad1));
					}
				}
				else
				{
					// Reached whenever the package is installed, whether or not the file is
					// present.
					enterpriseApp.setDownOrWatch(context
						.getResources().getString(
							R.string.watch));
				}
			}
		}
		return enterpriseApp;
	}
}
