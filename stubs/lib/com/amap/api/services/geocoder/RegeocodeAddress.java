/*
 * Stand-in for AMap's search SDK (com.amap.api.services.geocoder), which no registry serves: the
 * address GeocodeSearch answers for a point.
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;
    private final String province;
    private final String adCode;

    RegeocodeAddress(String formatAddress, String province, String adCode) {
        this.formatAddress = formatAddress;
        this.province = province;
        this.adCode = adCode;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getAdCode() {
        return adCode;
    }
}
