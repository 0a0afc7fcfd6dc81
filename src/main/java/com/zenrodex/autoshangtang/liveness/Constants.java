/*
 * Plain string constants in three groups of four: video and image options, level names from easy
 * to hell, and action names.
 */
package com.zenrodex.autoshangtang.liveness;

public class Constants {

    public static final String VIDEO = "video";
    public static final String FULLVIDEO = "fullVideo";
    public static final String SINGLEIMG = "singleImg";
    public static final String MULTIIMG = "multiImg";
    public static final String HARD = "hard";
    public static final String NORMAL = "normal";
    public static final String EASY = "easy";
    public static final String HELL = "hell";
    /**
     * These four values are upper case, unlike the rest, so string comparisons against them must
     * match that case.
     */
    public static final String NOD = "NOD";
    public static final String MOUTH = "MOUTH";
    public static final String YAW = "YAW";
    public static final String BLINK = "BLINK";
}
