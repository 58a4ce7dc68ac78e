/*
 * Reads device memory, the memory used by running services grouped by package, and storage space,
 * using the ActivityManager and PackageManager fetched once in the constructor. Memory results are
 * whole megabytes. Total RAM comes from ActivityManager.MemoryInfo, or from /proc/meminfo below
 * API 16. Per-app figures add up the total PSS of each service process. Storage uses a mounted
 * removable external volume when there is one, otherwise the data directory, and turns StatFs
 * block counts into bytes.
 */
package com.beldezo.app.sysinfo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class SystemInfo {

    private Context context;
    private final ActivityManager activityManager;
    private final PackageManager packageManager;

    public SystemInfo(Context context) {
        this.context = context;
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        packageManager = context.getPackageManager();
    }

    public int getTotalMemory() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        long totalMemory = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ?
                memoryInfo.totalMem : readProcMemTotal();
        // Converts bytes to megabytes with float division, then truncates; for example
        // 3,221,225,472 bytes gives 3072.
        return (int) (totalMemory / 1024.0f / 1024.0f);
    }

    public int getAvailableMemory() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return (int) (memoryInfo.availMem / 1024.0f / 1024.0f);
    }

    /**
     * Reads only the first line of /proc/meminfo, which holds MemTotal in kB. It strips every
     * non-digit and multiplies by 1024, so "MemTotal: 2048000 kB" gives 2,097,152,000 bytes.
     * Returns 0 when reading throws IOException.
     */
    private long readProcMemTotal() {
        long totalSize = 0;
        RandomAccessFile reader = null;
        String load;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();
            String memTotal = load.replaceAll("\\D+", "");
            totalSize = Long.parseLong(memTotal) * 1024L;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return totalSize;
    }

    /**
     * Groups running services by package and adds each distinct process's PSS only once, so two
     * services in one pid count its memory a single time. A package is put in the map before its
     * memory is read. A package whose label lookup fails still appears, without a label, and a
     * package whose processes all report under 1 MB stays in the list with memory 0.
     */
    public ArrayList<RunningAppInfo> getRunningAppsMemory() {
        String selfPackage = context.getPackageName();
        HashMap<String, RunningAppInfo> appInfos = new HashMap<>();
        HashSet<Integer> pids = new HashSet<>();
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfos) {
            // Uids below 10000 belong to the system, not to installed apps.
            if (runningServiceInfo.uid < 10000) {
                continue;
            }
            boolean alreadyCounted = pids.contains(runningServiceInfo.pid);
            if (alreadyCounted) {
                continue;
            }
            String runningPackage = runningServiceInfo.service.getPackageName();
            if (selfPackage.equals(runningPackage) || "com.android.systemui".equals(runningPackage)) {
                continue;
            }
            RunningAppInfo runningAppInfo = appInfos.get(runningPackage);
            if (runningAppInfo == null) {
                runningAppInfo = new RunningAppInfo();
                runningAppInfo.setPackageName(runningPackage);
                try {
                    ApplicationInfo info = packageManager.getApplicationInfo(runningPackage, PackageManager.GET_META_DATA);
                    CharSequence label = packageManager.getApplicationLabel(info);
                    runningAppInfo.setLabel(label.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                appInfos.put(runningPackage, runningAppInfo);
            }
            int[] pidsArray = new int[1];
            pidsArray[0] = runningServiceInfo.pid;
            Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pidsArray);
            if (null != memoryInfoArray && memoryInfoArray.length > 0)
            {
                // getTotalPss is in kB, so dividing by 1024 gives whole megabytes. A process under
                // 1024 kB yields 0, is not added, and is not marked as counted.
                int runningSize = (int) (memoryInfoArray[0].getTotalPss() / 1024);
                if (runningSize > 0) {
                    runningAppInfo.setMemory(runningSize + runningAppInfo.getMemory());
                    // The pid is marked only after a positive reading, so later services in the
                    // same process are skipped.
                    pids.add(runningServiceInfo.pid);
                }
            }
        }
        ArrayList<RunningAppInfo> infos = new ArrayList<>();
        infos.addAll(appInfos.values());
        return infos;
    }

    /**
     * 返回已挂载的可移除外部存储的总字节数和可用字节数，否则返回数据目录的
     *
     * @return 存储统计
     */
    public StorageStats getStorageStats() {
        StorageStats stats;
        // Only removable, mounted primary external storage is measured here. An
        // IllegalArgumentException from StatFs falls through to the data-directory branch.
        if (Environment.isExternalStorageRemovable() && Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED)) {
            try {
                String sdcard = Environment.getExternalStorageDirectory().getPath();
                Log.i("StorageDirectory", sdcard);
                StatFs statFs = new StatFs(sdcard);
                long blockCount = statFs.getBlockCount();
                long blockSize = statFs.getBlockSize();
                long availableCount = statFs.getAvailableBlocks();

                stats = new StorageStats();
                // getBlockCount returns int, but after the assignment to long locals each product
                // is computed in long arithmetic.
                stats.totalBytes = blockCount * blockSize;
                stats.availableBytes = availableCount * blockSize;
                return stats;
            } catch (IllegalArgumentException ignore) {

            }
        }

        String dataDirectory = Environment.getDataDirectory().getPath();
        Log.i("DataDirectory", dataDirectory);
        StatFs statFs = new StatFs(dataDirectory);
        long blockSize = statFs.getBlockSize();
        long blockCount = statFs.getBlockCount();
        // From here on blockCount holds total bytes, not blocks.
        blockCount *= blockSize;
        // The int from getAvailableBlocks is multiplied by the long blockSize, so the product is
        // computed in long.
        long availableCount = statFs.getAvailableBlocks() * blockSize;

        stats = new StorageStats();
        stats.totalBytes = blockCount;
        stats.availableBytes = availableCount;
        return stats;
    }
}
