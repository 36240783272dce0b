// Stand-in for the ad SDK's banner positions.
package com.evnetia.star.ads;

public enum AdBannerType {
    CENTER_BOTTOM
}
