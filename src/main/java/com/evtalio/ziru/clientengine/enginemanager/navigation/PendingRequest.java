package com.evtalio.ziru.clientengine.enginemanager.navigation;

/**
 * The one navigation request FormNavigator keeps while it is locked: action 1 opens a form with
 * the stored arguments, action 2 goes back.
 */
public class PendingRequest {

    private final int action;
    private final String url;
    private final String data;
    private final int dataType;
    private final String target;
    private final int callLevel;

    public PendingRequest(int action, String url, String data, int dataType, String target, int callLevel) {
        this.action = action;
        this.url = url;
        this.data = data;
        this.dataType = dataType;
        this.target = target;
        this.callLevel = callLevel;
    }

    public int getAction() {
        return action;
    }

    public String getUrl() {
        return url;
    }

    public String getData() {
        return data;
    }

    public int getDataType() {
        return dataType;
    }

    public String getTarget() {
        return target;
    }

    public int getCallLevel() {
        return callLevel;
    }
}
