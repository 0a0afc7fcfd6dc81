/*
 * Bundles what one plugin APK needs: the DexClassLoader that loads its classes, and the Resources,
 * AssetManager and Theme for its resources. All five public fields are filled by the constructor.
 */
package com.evtalio.ziru.plugin;

import android.content.res.AssetManager;
import android.content.res.Resources;

import dalvik.system.DexClassLoader;

/**
 * A loaded plugin APK: its class loader and its own resources.
 */
public class Plugin {

    public String path;
    public DexClassLoader classLoader;
    public Resources resources;
    public AssetManager assetManager;
    public Resources.Theme theme;

    public Plugin(String path, DexClassLoader classLoader, Resources resources, AssetManager assetManager, Resources.Theme theme) {
        this.path = path;
        this.classLoader = classLoader;
        this.resources = resources;
        this.assetManager = assetManager;
        this.theme = theme;
    }
}
