package com.calnolor.jttxl.ui.im.announcement.util;

import android.content.ContentValues;
import android.content.Context;
import android.util.Base64;

import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.util.AllUtil;
import com.rennodor.utils.StringUtils;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口报文的 AES 加解密（AES-256/CBC/PKCS5Padding，零 IV，URL 安全的 Base64，与 com.rennodor.utils.AESUtil 相同）。
 * 每个手机号的会话密钥是登录时随机生成、随 9001 等登录请求发给服务端的那个 aesKey，
 * 登录成功后记在该用户数据库的 user_aes_record 表里；没有记录时用应用密钥 AllUtil.aesKey。
 */
public class AESUtil {

	private static final String KEY_AES = "AES";
	private static final String KEY_AES_BC = "AES/CBC/PKCS5Padding";
	private static final int KEY_BITS = 256;

	/** 手机号 -> 会话密钥，避免每个请求都查库 */
	private static final Map<String, String> keys = new ConcurrentHashMap<String, String>();

	private AESUtil() {
	}

	/**
	 * 该手机号的会话密钥
	 *
	 * @param context 上下文
	 * @param phone   登录手机号
	 */
	public static String getAesKey(Context context, String phone) {
		String tel = StringUtils.defaultIfEmpty(phone);
		String key = keys.get(tel);
		// A cached key is returned without opening the database. The cache is filled only by a
		// database hit or by saveAesKey.
		if (key != null) {
			return key;
		}
		key = queryAesKey(tel);
		// The application key fallback is not cached, so a key saved later takes effect on the
		// next call.
		if (StringUtils.isEmpty(key)) {
			return AllUtil.aesKey;
		}
		keys.put(tel, key);
		return key;
	}

	/**
	 * 登录成功后记下该手机号的会话密钥（登录请求里发给服务端的 aesKey）
	 */
	public static void saveAesKey(Context context, String phone, String aesKey) {
		String tel = StringUtils.defaultIfEmpty(phone);
		// An empty phone or key leaves both the cache and the database untouched.
		if (StringUtils.isEmpty(tel) || StringUtils.isEmpty(aesKey)) {
			return;
		}
		// The cache is updated before the database write, so this process uses the new key even if
		// the write fails.
		keys.put(tel, aesKey);
		try {
			SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase(tel);
			// Delete then insert keeps one row per number; the query still takes the highest id in
			// case several exist.
			db.delete("user_aes_record", "telNum = ?", new String[]{tel});
			ContentValues values = new ContentValues();
			values.put("telNum", tel);
			values.put("aesKey", aesKey);
			values.put("saveTime", String.valueOf(System.currentTimeMillis()));
			db.insert("user_aes_record", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String queryAesKey(String tel) {
		if (StringUtils.isEmpty(tel)) {
			return null;
		}
		Cursor cursor = null;
		try {
			SQLiteDatabase db = VWeChatApplication.getInstance().openDatabase(tel);
			cursor = db.rawQuery("SELECT aesKey FROM user_aes_record WHERE telNum = ? ORDER BY id DESC LIMIT 1",
					new String[]{tel});
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 加密；内容为空或出错时返回空串
	 */
	public static String encode(String key, String content) {
		// Only null content is refused. An empty string is still encrypted into one padding block.
		if (StringUtils.isEmpty(key) || content == null) {
			return "";
		}
		try {
			Cipher cipher = Cipher.getInstance(KEY_AES_BC);
			cipher.init(Cipher.ENCRYPT_MODE, getKey(key), zeroIv());
			byte[] encoded = cipher.doFinal(content.getBytes("UTF-8"));
			// URL_SAFE without NO_WRAP uses '-' and '_' and still breaks lines every 76
			// characters. decodea decodes with the same flag.
			return Base64.encodeToString(encoded, Base64.URL_SAFE);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 解密为字符串；出错时返回空串
	 */
	public static String decode(String key, String content) {
		byte[] bytes = decodea(key, content);
		if (bytes == null) {
			return "";
		}
		try {
			return new String(bytes, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 解密为原始字节（通讯录包是 gzip 数据）；出错时返回 null
	 */
	public static byte[] decodea(String key, String content) {
		if (StringUtils.isEmpty(key) || StringUtils.isEmpty(content)) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(KEY_AES_BC);
			cipher.init(Cipher.DECRYPT_MODE, getKey(key), zeroIv());
			return cipher.doFinal(Base64.decode(content, Base64.URL_SAFE));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static IvParameterSpec zeroIv() {
		byte[] iv = new byte[16];
		Arrays.fill(iv, (byte) 0x00);
		return new IvParameterSpec(iv);
	}

	/**
	 * 密钥取 UTF-8 字节的前 32 字节，不足补 0
	 */
	private static SecretKeySpec getKey(String key) throws Exception {
		// 256 / 8 = 32 bytes. A 16-character ASCII key fills bytes 0 to 15 and leaves the rest 0.
		// Keys longer than 32 bytes are cut, so keys that share their first 32 bytes act as the
		// same key.
		byte[] tmp = new byte[KEY_BITS / 8];
		Arrays.fill(tmp, (byte) 0x00);
		byte[] bytes = key.getBytes("UTF-8");
		System.arraycopy(bytes, 0, tmp, 0, Math.min(bytes.length, tmp.length));
		return new SecretKeySpec(tmp, KEY_AES);
	}
}
