// Stand-in for com.bumptech.glide.load.DataSource (Glide 4 is an AAR, not served as a jar): called members only.
package com.bumptech.glide.load;

public enum DataSource {
    LOCAL,
    REMOTE,
    DATA_DISK_CACHE,
    RESOURCE_DISK_CACHE,
    MEMORY_CACHE
}
