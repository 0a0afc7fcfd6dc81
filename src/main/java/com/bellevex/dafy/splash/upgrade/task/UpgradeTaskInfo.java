package com.bellevex.dafy.splash.upgrade.task;

/**
 * One update task: its source and destination, its state (0 queued, 1 running, 2 done) and its
 * result ("1" done, "0" failed, "2" failed so the host is switched).
 */
public class UpgradeTaskInfo {

    private int state;
    private String result_state;
    private String srcUrl;
    private String destUrl;
    private ZipUpdateInfo info;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getResult_state() {
        return result_state;
    }

    public void setResult_state(String result_state) {
        this.result_state = result_state;
    }

    public String getSrcUrl() {
        return srcUrl;
    }

    public void setSrcUrl(String srcUrl) {
        this.srcUrl = srcUrl;
    }

    public String getDestUrl() {
        return destUrl;
    }

    public void setDestUrl(String destUrl) {
        this.destUrl = destUrl;
    }

    public ZipUpdateInfo getInfo() {
        return info;
    }

    public void setInfo(ZipUpdateInfo info) {
        this.info = info;
    }
}
