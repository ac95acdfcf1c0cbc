package com.mibelor.maid.main;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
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
	private Map<String,FileLock> locks = new HashMap<String ,FileLock>();

	/* 使用FileChannel来加锁 */
	public void lock2(String filePath) {

		FileLock lock = null;
		File file = new File(filePath+".lock");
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
			raf = new RandomAccessFile(file, "rw");
			FileChannel fc = raf.getChannel();
			// This blocks until the exclusive lock is granted. A failure here is only logged, so
			// the caller continues without holding a lock.
			lock = fc.lock();
			Log.w("FileLockManager", String.format("FileLockManager/lock:thread(%s) lock file(%s)", Thread.currentThread().getName(), filePath));
			locks.put(file.getAbsolutePath(),lock);
		} catch (Exception e1) {
			e1.printStackTrace();
            Log.e("FileLockManager", "FileLockManager/lock:"+e1.toString());
		}

	}

	public void release(String filePath){

		File file = new File(filePath+".lock");
		if (file.exists()){

			FileLock lock = locks.get(file.getAbsolutePath());
			if (lock != null){
				try {
					lock.release();
					// The file is deleted only after the lock is released. The delete result is
					// only logged.
					boolean isDeleted = file.delete();
					Log.d("FileLockManager", String.format("FileLockManager/release:thread(%s) release file(%s) deleted(%s)", Thread.currentThread().getName(), filePath, isDeleted));
				} catch (Exception e) {
					e.printStackTrace();
                    Log.e("FileLockManager", "FileLockManager/release:"+e.toString());
				}
			}

		}
	}



}
