// Stand-in for the Appnext SDK (com.appnext.banners.BannerAdRequest): a banner request.
package com.appnext.banners;

public class BannerAdRequest {
}
