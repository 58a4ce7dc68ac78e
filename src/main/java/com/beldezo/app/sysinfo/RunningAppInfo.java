/*
 * Mutable holder for one package's name, display label and memory in whole megabytes, which
 * SystemInfo.getRunningAppsMemory creates and then adds to.
 */
package com.beldezo.app.sysinfo;

public class RunningAppInfo {

    private String packageName;
    private String label;
    private int memory;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getMemory() {
        return memory;
    }

    public void setMemory(int memory) {
        this.memory = memory;
    }
}
