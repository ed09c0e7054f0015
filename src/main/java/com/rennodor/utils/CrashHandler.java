/*
 * Installs itself as the process-wide handler for uncaught exceptions and writes each crash to a
 * text file on external storage, with app version, OS and Build fields and the stack trace. init
 * must run first: it sets the crash folder, records the handler that was in place before, and
 * reads the version. On a crash the file is written first, then the optional CrashListener is
 * told. Control then passes to the previous handler, or the process is killed when there was none.
 * CrashLog receives the file after it is written.
 */
package com.rennodor.utils;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 崩溃日志记录
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private String versionName;
	private String versionCode;
	private DateFormat dateFormat;
	private File crashDir;
	private CrashListener crashListener;
	private CrashLog crashLog;

	private static CrashHandler INSTANCE;
	private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

	private CrashHandler() {

	}

	/**
	 * Lazily creates one shared instance; init and the setters all act on that instance.
	 */
	public static CrashHandler getInstance() {

		if(INSTANCE == null) {

			INSTANCE = new CrashHandler();
		}
		return INSTANCE;
	}

	public void init(Application application) {

		init(application, null);
	}

	public void init(Application application, String filePath) {

		if(application != null) {

			if(filePath == null) {

				// Without a path, the package name becomes the folder, for example <external
				// storage>/com.example.app/crash.
				filePath = application.getPackageName();
			}
			crashDir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + filePath + "/crash");
			// Keeping the earlier handler before replacing it lets uncaughtException pass the
			// crash on to it, so the system's normal crash handling still runs.
			defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
			PackageManager pm = application.getPackageManager();
			try {

				PackageInfo info = pm.getPackageInfo(application.getPackageName(), PackageManager.GET_ACTIVITIES);
				versionName = info.versionName;
				versionCode = String.valueOf(info.versionCode);
			} catch(PackageManager.NameNotFoundException e) {

				e.printStackTrace();
			}
		}
	}

	public void setCrashListener(CrashListener crashListener) {

		this.crashListener = crashListener;
	}

	public void setCrashLog(CrashLog crashLog) {

		this.crashLog = crashLog;
	}

	public void setDateFormat(DateFormat dateFormat) {

		this.dateFormat = dateFormat;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {

		log(e);
		if(crashListener != null) {

			crashListener.onCrash(t, e);
		}
		if(defaultUncaughtExceptionHandler != null) {

			defaultUncaughtExceptionHandler.uncaughtException(t, e);
		} else {

			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	private void log(Throwable e) {

		long time = System.currentTimeMillis();
		if(dateFormat == null) {

			dateFormat = SimpleDateFormat.getDateTimeInstance();
		}
		String now = dateFormat.format(new Date(time));
		// The file is named after the formatted time, so two crashes that format to the same
		// string share one file, and FileWriter truncates it on each write.
		File file = new File(crashDir, now + ".txt");
		try {

			File parentFile = file.getParentFile();
			// If the folder cannot be created, no log is written and CrashLog is not called; any
			// other failure while writing is printed, and CrashLog still gets the file.
			if(!parentFile.exists() && !parentFile.mkdirs()) {

				return;
			}
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
			pw.println(now);
			logPhoneInfo(pw);
			pw.println();
			e.printStackTrace(pw);
			for(Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {

				cause.printStackTrace(pw);
			}
			pw.close();
		} catch(Exception ex) {

			ex.printStackTrace();
		}
		if(crashLog != null) {

			crashLog.onLog(file);
		}
	}

	private void logPhoneInfo(PrintWriter pw) {

		pw.print("Version Name: ");
		pw.println(versionName);
		pw.print("Version Code：");
		pw.println(versionCode);
		pw.print("OS Version: ");
		pw.println(Build.VERSION.RELEASE);
		pw.print("SDK Version：");
		pw.println(Build.VERSION.SDK_INT);
		Field[] fields = Build.class.getDeclaredFields();
		for(Field f : fields) {

			try {

				f.setAccessible(true);
				pw.print(f.getName());
				pw.print("：");
				// For static fields, get ignores its argument; any field that cannot be read is
				// skipped.
				pw.println(f.get("").toString());
			} catch(Exception ignore) {

			}
		}
	}

	public interface CrashListener {

		void onCrash(Thread thread, Throwable ex);
	}

	public interface CrashLog {

		void onLog(File file);
	}
}
