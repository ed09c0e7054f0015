package com.calnolor.nim.manager;

import com.calnolor.nim.db.DBFactory;
import com.calnolor.video.VenusApplication;

/**
 * Holds the shared managers of the chat module: the database factory, the current chat user,
 * the image cache and the notifications. Built once, from the host application.
 */
public class SystemManager {
	private static SystemManager instance;

	public DBFactory dbFactory;
	public ChatUserManager chatUserManager;
	public ImgCacheManager imgCacheManager;
	public NotificationsManager notificationsManager;

	/**
	 * All four are built together on the first getInstance call and stay for the life of the
	 * process.
	 */
	private SystemManager(VenusApplication application) {
		dbFactory = DBFactory.getInstance(application);
		chatUserManager = new ChatUserManager(application);
		imgCacheManager = new ImgCacheManager(application);
		notificationsManager = new NotificationsManager(application);
	}

	public static synchronized SystemManager getInstance() {
		if (instance == null) {
			// VenusApplication.getInstance() must already return the running application at the
			// first call.
			instance = new SystemManager(VenusApplication.getInstance());
		}
		return instance;
	}
}
