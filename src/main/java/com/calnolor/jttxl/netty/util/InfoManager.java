/*
 * Collects device facts as display strings: CPU frequencies read from the cpu0 sysfs files, total
 * and free memory, connection type, and model and OS version. Each getter catches its own errors
 * and returns fallback text such as "N/A" instead of throwing, so the results can be joined into
 * one report line.
 */
package com.calnolor.jttxl.netty.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.format.Formatter;

import com.rennodor.utils.NetworkUtils;
import com.calnolor.jttxl.VWeChatApplication;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class InfoManager {

	/**
	 * Runs cat as a child process and appends its output in 24-byte chunks; trim removes the
	 * trailing newline. Any IOException gives "N/A".
	 */
	public static String getCpuMaxFreq() {
		String result = "";
		ProcessBuilder cmd;
		try {
			String[] args = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			cmd = new ProcessBuilder(args);

			Process process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] re = new byte[24];
			while (in.read(re) != -1) {
				result = result + new String(re);
			}
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
			result = "N/A";
		}
		return result.trim();
	}

	public static String getCurrentCpuFreq() {
		// Stays "N/A" when the file cannot be opened or read; the reader is closed in finally
		// either way.
		String result = "N/A";
		BufferedReader br = null;
		try {
			FileReader fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
			br = new BufferedReader(fr);
			String text = br.readLine();
			result = text.trim();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
			}
		}
		return result;
	}

	private static String getAvailableMemory(Context context) {// 获取android当前可用内存大小
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);

		return Formatter.formatFileSize(context, mi.availMem);// 将获取的内存大小规格化
	}

	/**
	 * Reads only the first line of /proc/meminfo, e.g. "MemTotal: 3882124 kB", which splits on
	 * whitespace with the number at index 1. That gives 3882124 * 1024 = 3975294976 bytes. If the
	 * file cannot be read, the size stays 0.
	 */
	private static String getTotalMemory(Context context) {
		long totalMemorySize = 0;
		String dir = "/proc/meminfo";
		try {
			FileReader fr = new FileReader(dir);
			BufferedReader br = new BufferedReader(fr, 8192);
			String[] memoryParts = br.readLine().split("\\s+");
			for (String num : memoryParts) {
			}
			// 第一行的数值单位为 kB
			totalMemorySize = Integer.valueOf(memoryParts[1]).intValue() * 1024L;
			br.close();
		} catch (IOException e) {
		}
		return Formatter.formatFileSize(context, totalMemorySize);
	}

	/**
	 * Checks in order for no or a disconnected network, then Wi-Fi, then mobile. A connection that
	 * is neither gives an empty string, and any exception gives the error text.
	 */
	public static String getNetworkType() {

		String netType = "";
		VWeChatApplication ctx = VWeChatApplication.getInstance();
		try{
			NetworkInfo activeNet = NetworkUtils.getNetworkInfo(ctx);
			if (activeNet == null || !activeNet.isConnected()) {
				netType = "网络不可用";
				return netType;
			}
			if (NetworkUtils.isWifi(ctx)) {
				netType = "WIFI";
			} else if (NetworkUtils.isMobile(ctx)) {
				netType = activeNet.getSubtypeName();
				// Mobile classes 1, 2 and 3 map to 2G, 3G and 4G. Class 0 falls back to the
				// subtype name, where TD-SCDMA, WCDMA and CDMA2000 become 3G and any other name is
				// returned as is. Other classes give an empty string.
				if (1 == NetworkUtils.getMobileNetworkClass(ctx)) {
					netType = "2G";
				} else if (2 == NetworkUtils.getMobileNetworkClass(ctx)) {
					netType = "3G";
				} else if (3 == NetworkUtils.getMobileNetworkClass(ctx)) {
					netType = "4G";
				} else if (NetworkUtils.getMobileNetworkClass(ctx) == 0) {
					if (netType.equalsIgnoreCase("TD-SCDMA") || netType.equalsIgnoreCase("WCDMA") || netType.equalsIgnoreCase("CDMA2000")) {
						netType = "3G";
						return netType;
					} else {
						return netType;
					}
				} else {
					netType = "";
				}
			}
		}catch(Exception e){
			netType = "网络类型出错";
		}
		return netType;
	}

	// 读取CPU信息
	public static String getCpuInfo() {
		return "CPU: " + InfoManager.getCpuMaxFreq() + ", " + "当前CPU: " + getCurrentCpuFreq();
	}

	/**
	 * 得到总内存和可用内存
	 */
	public static String getMemoryInfo() {
		VWeChatApplication ctx = VWeChatApplication.getInstance();
		return "手机总内存: " + getTotalMemory(ctx) + ", 可用内存: " + getAvailableMemory(ctx);
	}

	/**
	 * 得到手机型号，SDK版本，系统版本
	 */
	public static String getDeviceInfo() {
		return "手机型号: " + Build.MODEL + "," + "SDK版本:" + Build.VERSION.SDK + "," + "系统版本:" + Build.VERSION.RELEASE;
	}

}
