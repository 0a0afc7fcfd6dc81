/*
 * Tracks plugin apk files found in the plugin folder under the zip path, and which one is current.
 * loadPlugin switches the current plugin based on a form url. The getters return that plugin's
 * assets, resources, class loader or theme, or null when no plugin is active. The view manager
 * reads and writes pluginEnabled and currentPluginPath directly to save and restore this state for
 * each form.
 */
package com.evtalio.ziru.clientengine.enginemanager;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.evtalio.ziru.ZiRuConstants;
import com.evtalio.ziru.bundle.PluginInfo;
import com.evtalio.ziru.plugin.Plugin;
import com.evtalio.ziru.plugin.PluginLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 插件管理
 */
public class PluginManager {

	/**
	 * Together with currentPluginPath this describes the active plugin; the getters need this flag
	 * true and a plugin found for that path.
	 */
	public boolean pluginEnabled;
	public ArrayList<PluginInfo> plugins = new ArrayList<PluginInfo>();
	public String currentPluginPath;


	private Context context;

	public PluginManager(Context context) {
		this.context = context;
		try {
		  	// Scan errors are only printed, which can leave the plugin list partly or fully empty.
		  	scanPlugins(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public Plugin getCurrentBundle(){
		// A null path gives null without consulting the loader's plugin map.
		return  currentPluginPath == null ? null : PluginLoader.plugins.get(currentPluginPath);
	}

	public void scanPlugins(Context context){
		String pluginsPath = ZiRuConstants.zipPath+"plugin";
		File files1 = new File(pluginsPath);
		// The folder is created when it is absent, so a first run finds no plugins instead of
		// failing.
		if (!files1.exists()) {
			files1.mkdirs();
		}

		File[] files = files1.listFiles();
		if(files != null){
			for (File file : files) {
				// Only .apk files are recorded, under their file name, so loadPlugin can match the
				// apk segment of a form url.
				if(file.getName().endsWith(".apk")){
					PluginInfo bundleInfo = new PluginInfo();
					bundleInfo.path=file.getAbsolutePath();
					bundleInfo.setName(file.getName());
					plugins.add(bundleInfo);
				}
			}
		}
	}

	public boolean loadPlugin(Context context, String formName) {
		boolean loaded = false;
		String previousPluginPath = currentPluginPath;
		String path = "";
		if(formName.startsWith("form://")){
			path = formName.replace("form://", "");
		}else if(formName.startsWith("class://")){
			path = formName.replace("class://", "");
		}

		path=path.substring(0,Math.max(path.lastIndexOf("/"), 0));
		// native.apk is treated as no plugin: plugin state is cleared and the load counts as
		// successful.
		if(path.equals("native.apk")){
			pluginEnabled = false;
			currentPluginPath = null;
			loaded = true;
		}else{
			if(plugins.size()>0){
				for(int index=0;index < plugins.size();index++){
					PluginInfo bundleInfo=plugins.get(index);
					if(bundleInfo.getName().equals(path)){
						currentPluginPath = bundleInfo.path;
						try {
							PluginLoader.getInstance(context).loadPlugin(currentPluginPath);
							pluginEnabled = true;
							loaded = true;
						} catch (Exception e) {
							e.printStackTrace();
							// On a failed load the previous path is restored, and pluginEnabled
							// stays as it was.
							currentPluginPath = previousPluginPath;
						}
						// Stops at the first name match; with no match the state is unchanged and
						// false is returned.
						break;
					}

				}
			}
		}

		return loaded;
	}

	public AssetManager getAssets() {
		Plugin plugin = getCurrentBundle();
		if(pluginEnabled && plugin != null) {
			return plugin.assetManager;
		}
		return null;
	}

	public Resources getResources() {
		Plugin plugin = getCurrentBundle();
		if(pluginEnabled && plugin != null) {
			return plugin.resources;
		}
		return null;
	}

	public ClassLoader getClassLoader(){
		Plugin plugin = getCurrentBundle();
		if(pluginEnabled && plugin != null) {
			return plugin.classLoader;
		}
		return null;
	}
	public Resources.Theme getTheme(){
		Plugin plugin = getCurrentBundle();
		if(pluginEnabled && plugin != null) {
			return plugin.theme;
		}
		return null;
	}
}
