package com.evtalio.ziru.clientengine.enginemanager.navigation;

/**
 * The one navigation request FormNavigator keeps while it is locked: action 1 opens a form with
 * the stored arguments, action 2 goes back.
 */
public class PendingRequest {

    private final int action;
    private final String url;
    private final String title;
    private final int openMode;
    private final String data;
    private final int animation;

    public PendingRequest(int action, String url, String title, int openMode, String data, int animation) {
        this.action = action;
        this.url = url;
        this.title = title;
        this.openMode = openMode;
        this.data = data;
        this.animation = animation;
    }

    public int getAction() {
        return action;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public int getOpenMode() {
        return openMode;
    }

    public String getData() {
        return data;
    }

    public int getAnimation() {
        return animation;
    }
}
