package com.quamevel.envoywymap;

import android.content.Context;
import android.os.PowerManager;

import java.util.HashMap;

/**
 * Keeps one partial wake lock per tag, so the terminal keeps working with the screen off while a driver is signed
 * in. Acquiring or releasing a lock twice has no further effect.
 */
public class WakeLockManager {

	private static WakeLockManager _instance;

	private final PowerManager _powerManager;
	private final HashMap<String, PowerManager.WakeLock> _locks = new HashMap<>();

	public static void createInstance(Context context) {
		_instance = new WakeLockManager(context);
	}

	public static WakeLockManager getInstance() {
		return _instance;
	}

	private WakeLockManager(Context context) {
		_powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	}

	public synchronized void createLock(String name) {
		if (!_locks.containsKey(name)) {
			PowerManager.WakeLock lock = _powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "envoywymap:" + name);
			lock.setReferenceCounted(false);
			_locks.put(name, lock);
		}
	}

	public synchronized void acquireLock(String name) {
		createLock(name);
		_locks.get(name).acquire();
	}

	public synchronized void releaseLock(String name) {
		PowerManager.WakeLock lock = _locks.get(name);
		if (lock != null && lock.isHeld()) {
			lock.release();
		}
	}
}
