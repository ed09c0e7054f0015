/*
 * Reads the first signing certificate of a named installed package through PackageManager and
 * returns its bytes, or null when the package is not found.
 */
package com.cmcc.hysso.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * <p> 应用包签名工具类 </p>
 */
public class PackageSignatureUtil
{
    /**
     * <p> 获取指定包的签名 </p>
     * @param context
     * @param packageName
     * @return SIGN
     */
    public static byte[] getAppSignature(Context context,String packageName){
        byte[] result = null;
        
        PackageManager pm = context.getPackageManager();
        
        try
        {
           PackageInfo x = pm.getPackageInfo(packageName,PackageManager.GET_SIGNATURES);
           if(x!=null){
               // Only signatures[0] is returned, so a package signed with several certificates
               // yields just the first.
               result = x.signatures[0].toByteArray();
           }
           
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        
        return result;
    }
}
