/*
 * Stand-in for AMap's search SDK (com.amap.api.services.help), which no registry serves: an
 * input-tips request (keyword, city, whether to keep to the city).
 */
package com.amap.api.services.help;

public class InputtipsQuery {
    final String keyword;
    private boolean cityLimit;

    /**
     * The city is ignored, and so is the city limit, unlike AMap, which uses them to keep tips to
     * that city.
     */
    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
    }

    public boolean getCityLimit() {
        return cityLimit;
    }

    public void setCityLimit(boolean cityLimit) {
        this.cityLimit = cityLimit;
    }
}
