package com.mibelor.maid.main;

import android.system.ErrnoException;
import android.system.Os;
import android.system.StructStat;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FileLockManager {

    /**
     * volatile is needed by the double-checked locking below, so that another thread never sees a
     * partly constructed instance.
     */
    private static volatile FileLockManager instance;

    private FileLockManager(){}

    public static FileLockManager getInstance(){
		if (instance == null){
			synchronized (FileLockManager.class){
				if (instance == null){
					instance = new FileLockManager();
				}
			}
		}
        return instance;
    }

	/**
	 * Keyed by the absolute path of the ".lock" file, not the caller's path, so release() must
	 * build the same path to find the lock.
	 */
	private Map<String,FileLock> locks = Collections.synchronizedMap(new HashMap<String ,FileLock>());

	/* 使用FileChannel来加锁 */
	public void lock2(String filePath) {

		FileLock lock = null;
		File file = new File(filePath+".lock");
		String key = file.getAbsolutePath();
		boolean interrupted = false;
		synchronized (locks) {
			while (locks.containsKey(key)) {
				try {
					locks.wait();
				} catch (InterruptedException e) {
					// Keeps waiting: the caller goes on to its critical section and to release(),
					// which would otherwise free the current holder's lock.
					interrupted = true;
				}
			}
			locks.put(key, null);
		}
		if (!file.exists()){

			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
                Log.e("FileLockManager", "FileLockManager/lock:"+e.toString());
            }
        }

		RandomAccessFile raf = null;

		try {
			while (true) {
				raf = new RandomAccessFile(file, "rw");
				FileChannel fc = raf.getChannel();
				// This blocks until the exclusive lock is granted. A failure here is only logged, so
				// the caller continues without holding a lock.
				lock = fc.lock();
				if (isSameFile(raf, file)) {
					break;
				}
				// The file was deleted by its previous holder; lock the file now at this path.
				raf.close();
			}
			Log.w("FileLockManager", String.format("FileLockManager/lock:thread(%s) lock file(%s)", Thread.currentThread().getName(), filePath));
			locks.put(key,lock);
		} catch (Exception e1) {
			e1.printStackTrace();
            Log.e("FileLockManager", "FileLockManager/lock:"+e1.toString());
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException ignored) {
				}
			}
			unreserve(key);
		}
		if (interrupted) {
			// Restored only now, so that fc.lock() above is not cut short by it.
			Thread.currentThread().interrupt();
		}

	}

	public void release(String filePath){

		File file = new File(filePath+".lock");
		if (file.exists()){

			FileLock lock = locks.get(file.getAbsolutePath());
			if (lock != null){
				try {
					// The file is deleted while the lock is still held, then the lock is released.
					// The delete result is only logged.
					boolean isDeleted = file.delete();
					lock.release();
					lock.channel().close();
					Log.d("FileLockManager", String.format("FileLockManager/release:thread(%s) release file(%s) deleted(%s)", Thread.currentThread().getName(), filePath, isDeleted));
				} catch (Exception e) {
					e.printStackTrace();
                    Log.e("FileLockManager", "FileLockManager/release:"+e.toString());
				}
				unreserve(file.getAbsolutePath());
			}

		}
	}

	private void unreserve(String key) {
		synchronized (locks) {
			locks.remove(key);
			locks.notifyAll();
		}
	}

	private static boolean isSameFile(RandomAccessFile raf, File file) throws IOException {
		try {
			StructStat held = Os.fstat(raf.getFD());
			StructStat current = Os.stat(file.getPath());
			return held.st_dev == current.st_dev && held.st_ino == current.st_ino;
		} catch (ErrnoException e) {
			return false;
		}
	}



}
