/*
 * Wraps a NetworkHelper subclass in one lazily created instance whose request overloads all take
 * an extra URL string and timeout value. Each shorter overload fills the arguments it lacks with
 * null and forwards along the chain to one of two terminal methods. Each terminal method first
 * passes the URL/timeout pair to the private helper and then calls the matching superclass request
 * method, so the pair is handled before any request starts.
 */
package cn.sharesdk.framework.a;

import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;

import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;

import java.util.ArrayList;

public class a extends NetworkHelper
{
	/**
	 * Holds the single instance; it stays null until a() is first called.
	 */
	private static a c = null;

	private a()
	{
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static a a()
	{
		if (c == null){
			c = new a();
		}
		return c;
	}

	public String a(String url, ArrayList<KVPair<String>> params,
			String customTimeoutUrl, int timeout) throws Throwable
	{
		// The casts are needed because two bare nulls would also match the six-argument overload
		// that takes a KVPair and an attachment list, which makes the call ambiguous. The casts
		// select the overload declared to throw Throwable.
		return a(url, params, (ArrayList<KVPair<String>>) null, (NetworkHelper.NetworkTimeOut) null, customTimeoutUrl, timeout);
	}
	
	public String a(String url,
			ArrayList<KVPair<String>> params,
			ArrayList<KVPair<String>> attachments,
			NetworkHelper.NetworkTimeOut timeout, String customTimeoutUrl,
			int timeoutValue) throws Throwable
	{
		// Runs before the superclass call, so an empty URL string or a timeout of 0 or less only
		// skips the forwarding and the request still goes ahead.
		a(customTimeoutUrl, timeoutValue);
		return super.a(url, params, attachments, timeout);
	}

	public String b(String url, ArrayList<KVPair<String>> params,
			String customTimeoutUrl, int timeout)
	{
		// The five-argument overload chosen here passes resData as null down a chain that declares
		// no checked exception, which is why this entry point, unlike a(...), declares none.
		return a(url, params, null, customTimeoutUrl, timeout);
	}

	public String a(String urlStr,
			ArrayList<KVPair<String>> params,
			KVPair<String> resData,
			String customTimeoutUrl, int timeout)
	{
		return a(urlStr, params, resData, null, customTimeoutUrl, timeout);
	}

	public String a(String urlStr,
			ArrayList<KVPair<String>> params,
			KVPair<String> resData,
			ArrayList<KVPair<String>> attachments,
			String customTimeoutUrl, int timeout)
	{
		return a(urlStr, params, resData, attachments, null, customTimeoutUrl, timeout);
	}

	public String a(String urlStr,
			ArrayList<KVPair<String>> params,
			KVPair<String> resData,
			ArrayList<KVPair<String>> attachments,
			NetworkHelper.NetworkTimeOut timeout,
			String customTimeoutUrl, int timeoutValue)
	{
		a(customTimeoutUrl, timeoutValue);
		return super.a(urlStr, params, resData, attachments, timeout);
	}

	// Hands the values to ShareSDK only when the string is non-empty and the number positive.
	private void a(String customTimeoutUrl, int timeout)
	{
		if (!TextUtils.isEmpty(customTimeoutUrl) && timeout > 0)
		{
			ShareSDK.a(customTimeoutUrl, timeout);
		}
	}
}
