/*
 * Decrypts hex-encoded data with AES under a key made by applying MD5.encrypt to secInfo,
 * appending secretKey and applying it again; null or blank arguments are rejected first.
 */
package com.huawei.mcs.aas.tool;

import com.huawei.mcs.aas.tool.util.AES;
import com.huawei.mcs.aas.tool.util.ByteTool;
import com.huawei.mcs.aas.tool.util.MD5;

public class AASDecoder {
	public static String decode(String data, String secInfo, String secretKey)
			throws Exception {
		if (data == null || "".equals(data.trim())) {
			throw new Exception("The param of data is empty!");
		}
		if (secInfo == null || "".equals(secInfo.trim())) {
			throw new Exception("The param of secInfo is empty!");
		}
		if (secretKey == null || "".equals(secretKey.trim())) {
			throw new Exception("The param of secretKey is empty!");
		}

		String cosKey = MD5.encrypt(MD5.encrypt(secInfo) + secretKey);

		// The key string and the decrypted bytes both use the platform default charset.
		byte[] resultBt = AES.decrypt(cosKey.getBytes(), ByteTool.hex2byte(data));
		return new String(resultBt);
	}
}
