/*
 * Holds one form's status bar settings, read by BarStyles: a color string, whether a bar view is
 * added (starts at 1, so yes), and a dark-mode flag.
 */
package com.evtalio.ziru.clientengine.enginemanager.barstyle;

public class BarStyle {

    // 状态栏背景色
    private String barColor;

    private int barAttached = 1;

    private int darkMode;

    public String getBarColor() {
        return barColor;
    }

    public void setBarAttached(int barAttached) {
        this.barAttached = barAttached;
    }

    public void setBarColor(String barColor) {
        this.barColor = barColor;
    }

    public int getBarAttached() {
        return barAttached;
    }

    public void setDarkMode(int darkMode) {
        this.darkMode = darkMode;
    }

    public int getDarkMode() {
        return darkMode;
    }

}
