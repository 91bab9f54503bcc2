// Stand-in for the AMap search SDK's BusRouteResult (never produced by the stand-in; only named by
// the route listener); used under Robolectric in place of the real SDK.
package com.amap.api.services.route;

public class BusRouteResult {
}
