package com.bellevex.dafy.splash.upgrade.task;

/**
 * A download task, with the file's size and whether its progress shows on the splash.
 */
public class DownLoadTaskInfo extends UpgradeTaskInfo {

    private int mFileSize;
    private boolean barShow;

    public int getmFileSize() {
        return mFileSize;
    }

    public void setmFileSize(int mFileSize) {
        this.mFileSize = mFileSize;
    }

    public boolean isBarShow() {
        return barShow;
    }

    public void setBarShow(boolean barShow) {
        this.barShow = barShow;
    }
}
