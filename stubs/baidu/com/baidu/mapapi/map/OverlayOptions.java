// Stand-in for the Baidu map renderer: a plain map view written from this app's calls.
package com.baidu.mapapi.map;

/** What BaiduMap.addOverlay takes; MarkerOptions is the only kind. */
public abstract class OverlayOptions {
}
