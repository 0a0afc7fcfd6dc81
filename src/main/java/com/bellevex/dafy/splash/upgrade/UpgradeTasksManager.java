/*
 * Holds one shared, keyed set of upgrade tasks and answers aggregate questions about it. Download
 * code reads it to decide whether to show progress, and callers ask it whether all tasks are
 * finished or succeeded, which tasks failed, and whether a host switch is needed. Each of these
 * methods is synchronized on the instance. The result states they test ("1", "2", "0") are the
 * ones UpgradeRequest.downloadFile sets.
 */
package com.bellevex.dafy.splash.upgrade;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evtalio.ziru.utils.Logger;
import com.bellevex.dafy.splash.upgrade.task.DownLoadTaskInfo;
import com.bellevex.dafy.splash.upgrade.task.UpgradeTaskInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UpgradeTasksManager {
    private static UpgradeTasksManager upgradeTasks;
    private HashMap<String,UpgradeTaskInfo> tasks;

    public UpgradeTasksManager(){
        tasks = new HashMap<String, UpgradeTaskInfo>();
    }

    /**
     * Lazily creates the single instance on first call; the public constructor still allows
     * separate instances.
     */
    public static UpgradeTasksManager getUpgradeTasks(){
        if(null == upgradeTasks){
            upgradeTasks = new UpgradeTasksManager();
        }
        return upgradeTasks;
    }

    /**
     * Null tasks are ignored, and a repeated key replaces the earlier task.
     */
    public synchronized void addUpgradeTask(String key,UpgradeTaskInfo task){
        if(null != task){
            tasks.put(key,task);
        }
    }

    /**
     * Returns the backing map itself, not a copy.
     */
    public synchronized HashMap<String,UpgradeTaskInfo> getTasks(){
        return tasks;
    }

    public synchronized UpgradeTaskInfo getTask(String key){
        return tasks.get(key);
    }

    public synchronized void deleteUpgradeTask(UpgradeTaskInfo task){
        if(null != task){
            // Removes only the first entry whose value equals the task.
            tasks.values().remove(task);
        }
    }

    public synchronized void deleteUpgradeTask(String key){
        if(null != key){
            tasks.remove(key);
        }
    }

    /**
     * Tasks that are not DownLoadTaskInfo fail the cast and are skipped. The result is true if any
     * task asks for a bar or the sizes total at least 2 MiB (2097152 bytes); for example, 1500000
     * + 700000 = 2200000 bytes gives true.
     */
    public synchronized boolean isShowProgressBar(){
        boolean isShow = false;
        long allsize = 0;
        Iterator<Map.Entry<String, UpgradeTaskInfo>> iterator = tasks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, UpgradeTaskInfo> entry = iterator.next();
            try {
                DownLoadTaskInfo task = (DownLoadTaskInfo) entry.getValue();
                allsize = allsize+ task.getmFileSize();
                if(task.isBarShow()){
                    isShow = true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(allsize >= 2*1024*1024){
            isShow = true;
        }
        return isShow;
    }

    public synchronized long getZipSize(){
        long allsize = 0;
        Iterator<Map.Entry<String, UpgradeTaskInfo>> iterator = tasks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, UpgradeTaskInfo> entry = iterator.next();
            try {
                DownLoadTaskInfo task = (DownLoadTaskInfo) entry.getValue();
                allsize = allsize+ task.getmFileSize();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return allsize;
    }

    /**
     * Task states 0 and 1 count as unfinished, and any other state as finished; an empty map gives
     * true.
     */
    public synchronized boolean isTaskFinished(){
        boolean isFinished = true;
        Iterator<Map.Entry<String,UpgradeTaskInfo>> iterator = tasks.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<String,UpgradeTaskInfo> entry = iterator.next();
            UpgradeTaskInfo task = entry.getValue();
            if(1 == task.getState() || 0 == task.getState()){
                isFinished = false;
                break;
            }
        }
        Logger.e("flag="+isFinished);
        return isFinished;
    }

    /**
     * 是否有下载失败且需要切换HostName的任务
     */
    public synchronized boolean isNeedSwitchHost(){
        // True as soon as any task has result state "2", which downloadFile sets when the call
        // retries run out, when later read retries run out, or on a retry-status HTTP code.
        boolean isNeedSwitch = false;
        Iterator<Map.Entry<String,UpgradeTaskInfo>> iterator = tasks.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<String,UpgradeTaskInfo> entry = iterator.next();
            DownLoadTaskInfo task = (DownLoadTaskInfo) entry.getValue();
            if("2".equals(task.getResult_state())){
                isNeedSwitch = true;
                break;
            }
        }
        Logger.e("flag="+isNeedSwitch);
        return isNeedSwitch;
    }


    /**
     * True only if every task has result state "1"; an empty map gives true.
     */
    public synchronized boolean isTaskSuccessed(){
        boolean flag = true;
        Iterator<Map.Entry<String,UpgradeTaskInfo>> iterator = tasks.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<String,UpgradeTaskInfo> entry = iterator.next();
            UpgradeTaskInfo task = entry.getValue();
            if(!"1".equals(task.getResult_state())){
                flag = false;
                break;
            }
        }
        return flag;
    }

    /**
     * Builds a new map holding only the tasks in state "0", the non-retryable HTTP failures.
     */
    public synchronized HashMap<String,UpgradeTaskInfo> getFaiureTasks(){
        HashMap<String,UpgradeTaskInfo> faiureTasks = new HashMap<>();
        Iterator<Map.Entry<String,UpgradeTaskInfo>> iterator = tasks.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<String,UpgradeTaskInfo> entry = iterator.next();
            String key = entry.getKey();
            UpgradeTaskInfo task = entry.getValue();
            if("0".equals(task.getResult_state())){
                faiureTasks.put(key,task);
            }
        }
        return faiureTasks;
    }

    /**
     * Not synchronized. Among tasks whose nUpgradingModel is 1, this picks the one with the
     * largest lModifyTime parsed as a long, and the first one seen wins a tie. A time that does
     * not parse stops the scan and yields an empty string.
     */
    public String getUpdateZipInfo() {
        String content = null;
        UpgradeTaskInfo maxTaskInfo = null;
        try {
            Iterator<Map.Entry<String, UpgradeTaskInfo>> iterator = tasks.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, UpgradeTaskInfo> entry = iterator.next();
                UpgradeTaskInfo task = entry.getValue();
                if (null == maxTaskInfo) {
                    if (1 == task.getInfo().getnUpgradingModel()) {
                        maxTaskInfo = task;
                    }
                } else if (1 == task.getInfo().getnUpgradingModel() && Long
                        .parseLong(maxTaskInfo.getInfo().getlModifyTime()) < Long.parseLong(task.getInfo().getlModifyTime())) {
                    maxTaskInfo = task;
                }
            }
            if (null != maxTaskInfo) {
                content = maxTaskInfo.getInfo().getStrHupdateContent();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return getDestribleMessage(content);
    }

    /**
     * Never returns null: null or empty content gives "". Text containing # becomes one line per
     * piece, each ending in a newline; for example, "a#b#" gives "a\nb\n" because split drops
     * trailing empty pieces. Text without # is returned unchanged.
     */
    @Nullable
    public String getDestribleMessage(String content) {
        String strMes = "";
        if(!TextUtils.isEmpty(content)) {
            StringBuilder updataMessage = new StringBuilder();
            if (content.contains("#")) {
                String[] msgs = content.split("#");
                for (String msgitem : msgs) {
                    updataMessage.append(msgitem + "\n");
                }
                strMes = updataMessage.toString();
            } else {
                strMes = content;
            }
        }
        return strMes;
    }
}
