package com.evtalio.ziru.bundle;

/**
 * A plugin APK found under zipPath/plugin: its file name and path.
 */
public class PluginInfo {

    public String path;
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
