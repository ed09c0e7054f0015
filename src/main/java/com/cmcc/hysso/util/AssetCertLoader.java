/*
 * Reads a text asset, joins its lines with the line breaks dropped, decodes the result with
 * Base64Codec and returns the decoded text as an in-memory byte stream.
 */
package com.cmcc.hysso.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetCertLoader extends AssetLoaderBase {

	public static InputStream openAssetCert(Context context,String name){
		InputStream ret = null;
		try {
			InputStream inputStream = context.getAssets().open(name);
			 BufferedReader reader = new BufferedReader(new InputStreamReader(
		                inputStream));
			 StringBuilder builder = new StringBuilder();
			 String line;
			 while((line = reader.readLine()) != null){
				 builder.append(line);
			 }
			 line = builder.toString();
			 line = Base64Codec.decode(line);
		     ret = new ByteArrayInputStream(line.getBytes());
		} catch (Exception e) {
			Logger.error("decode "+name+" public cert error.");
			e.printStackTrace();
		}
		// Null when opening, reading or decoding throws, after logging the asset name; callers
		// must check before use.
		return ret;
	}
}
