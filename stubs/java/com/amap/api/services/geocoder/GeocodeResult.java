// Stand-in for AMap search's com.amap.api.services.geocoder.GeocodeResult (a parameter type only).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
