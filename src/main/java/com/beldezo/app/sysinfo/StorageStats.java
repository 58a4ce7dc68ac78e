/*
 * Byte totals for one filesystem, filled in by SystemInfo.getStorageStats.
 */
package com.beldezo.app.sysinfo;

public class StorageStats {
    public long totalBytes;
    public long availableBytes;
}
