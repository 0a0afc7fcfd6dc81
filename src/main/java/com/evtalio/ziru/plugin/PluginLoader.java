/*
 * Loads an APK or dex archive at a path into a Plugin bundling a class loader, asset manager,
 * resources and theme. loadPlugin builds these in order (class loader, asset manager, resources on
 * that asset manager, then a theme) and caches the result in the static plugins map by path, so
 * later calls for the same path return the same Plugin. The loader itself is a lazily created
 * singleton holding the application context.
 */
package com.evtalio.ziru.plugin;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.evtalio.ziru.R;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;
import java.util.HashMap;

public class PluginLoader {
    private static PluginLoader instance;
    private Context context;
    private String dexDir;
    /**
     * Keyed by the archive path given to loadPlugin.
     */
    public final static HashMap<String, Plugin> plugins = new HashMap<String, Plugin>();

    private PluginLoader(Context context) {
        // Keeps the application context, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Uses the host's display metrics and configuration so plugin resources resolve for the
     * current screen.
     */
    private Resources createResources(AssetManager assetManager) {
        Resources original = context.getResources();
        return new Resources(assetManager, original.getDisplayMetrics(),
                original.getConfiguration());
    }

    /**
     * Double-checked creation; the context matters only on the first call, and later arguments are
     * ignored.
     */
    public static PluginLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (PluginLoader.class){
                if (instance == null) {
                    instance = new PluginLoader(context);
                }
            }
        }
        return instance;
    }

    /**
     * Optimized dex files go to the app-private "dex" directory; the host class loader is the
     * parent, so classes it can load are resolved there first.
     */
    private DexClassLoader createDexClassLoader(String archiveFilePath,
                                                String nativeLibraryDir) {
        // dex解压释放后存放的目录
        dexDir = context.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath();
        return new DexClassLoader(archiveFilePath,
                dexDir, nativeLibraryDir, context.getClassLoader());
    }

    /**
     * Reaches addAssetPath by reflection; any failure returns null.
     */
    private AssetManager createAssetManager(String dexPath) {
        AssetManager assetManager = null;
        try {
            assetManager = AssetManager.class.newInstance();
            Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
            addAssetPath.invoke(assetManager, dexPath);
        } catch (Exception e) {
            e.printStackTrace();
            assetManager = null;
        }
        return assetManager;
    }

    public Plugin loadPlugin(String path) {
        Plugin plugin = plugins.get(path);
        if(null == plugin) {
            DexClassLoader dexClassLoader = createDexClassLoader(path, null);
            AssetManager assetManager = createAssetManager(path);
            Resources resources = createResources(assetManager);
            Resources.Theme theme = resources.newTheme();
            // Force is true, so ZRAppTheme's values override any already set in the new theme.
            theme.applyStyle(R.style.ZRAppTheme, true);
            plugin = new Plugin(path, dexClassLoader, resources, assetManager, theme);
            plugins.put(path, plugin);
        }

        return plugin;
    }
}
