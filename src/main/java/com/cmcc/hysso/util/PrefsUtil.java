package com.cmcc.hysso.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 持久化存储SharedPreferences
 */
public class PrefsUtil{
    /**
    * <p> 写入log存储 </p>
    * @param context
    * @param key
    * @param value
    */
    public static void putLogValue(Context context,String key,String value){
        SharedPreferences sp = context.getSharedPreferences("hysso-log",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(key,value);
        editor.commit();
    }
    
    /**
    * <p> 读取log存储 </p>
    * @param context
    * @param key
    * @return log
    */
    public static String getLogValue(Context context,String key){
        SharedPreferences sp=context.getSharedPreferences("hysso-log",Context.MODE_PRIVATE);
        return sp.getString(key,null);
    }
    
    
    /**
    * <p> put数据配置存储 </p>
    * @param context
    * @param key
    * @param value
    */
    public static synchronized void putString(Context context,String key,String value){
        SharedPreferences sp=context.getSharedPreferences("hysso-config",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();

        if(!TextUtils.isEmpty(key))
        {
            editor.putString(Md5Util.md5Hex(key),Base64Codec.encode(value));
            editor.commit();
        }
        
    }

    /**
    * <p> put数据配置存储 </p>
    * @param context
    * @param key
    * @param value
    */
    public static synchronized void putLong(Context context,String key,long value)
    {
        SharedPreferences sp=context.getSharedPreferences("hysso-config",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();

        editor.putLong(Md5Util.md5Hex(key),value);

        editor.commit();
    }
    
    /**
    * <p> 获取String数据类型配置 </p>
    * @param context
    * @param key
    * @param defaultValue
    * @return value
    * 
    */
    public static synchronized String getString2(Context context,String key,String defaultValue){
        SharedPreferences sp=context.getSharedPreferences("hysso-config",Context.MODE_PRIVATE);
        String value = sp.getString(Md5Util.md5Hex(key), defaultValue);
        if(null!=value && !value.equals(defaultValue)){
            try{
                value = Base64Codec.decode(value);
            }catch(Exception e){
                Logger.error(e.getLocalizedMessage(), e);
            }
        }
        return value;
    }
    
    /**
    * <p> 获取long数据类型配置 </p>
    * @param context
    * @param key
    * @param defaultValue
    * @return value
    * 
    */
    public static synchronized long getLong2(Context context,String key,long defaultValue)
    {
        SharedPreferences sp=context.getSharedPreferences("hysso-config",Context.MODE_PRIVATE);
        long value = sp.getLong(Md5Util.md5Hex(key), defaultValue);
        
        return value;
    }
}
