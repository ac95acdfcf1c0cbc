package com.mibelor.maid.ad;

import android.content.Context;

import com.mibelor.maid.main.FileHelper;
import com.mibelor.maid.main.PackageInfoCache;

import java.io.File;

/** One stored (uncompressed) entry of an APK: where its bytes start and how many there are. */
public class CacheEntry {
    private final String entryName;
    private final long offset;
    private final long length;

    public CacheEntry(String entryName, long offset, long length) {
        this.entryName = entryName;
        this.offset = offset;
        this.length = length;
    }

    public String getEntryName() {
        return entryName;
    }

    public long getOffset() {
        return offset;
    }

    public long getLength() {
        return length;
    }

    /** The file in the app-list cache directory this entry is extracted to. */
    public String getOutputPath(Context context) {
        return FileHelper.getAppListRoot(context) + PackageInfoCache.getFileName(context, "_applist")
                + File.separator + new File(entryName).getName();
    }
}
