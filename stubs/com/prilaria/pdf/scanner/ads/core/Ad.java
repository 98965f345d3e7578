// Stand-in for the ad service's native ad: a placeholder that names its placement. No ad network here.
package com.prilaria.pdf.scanner.ads.core;

public class Ad {
    private final String placementId;

    public Ad(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
