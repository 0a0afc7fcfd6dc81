/* Stand-in for the Baidu map SDK: what addOverlay is given. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
