// Stand-in for the Appodeal SDK (com.appodeal.ads.NativeAd): a cached native ad; the stand-in
// SDK never caches one.
package com.appodeal.ads;

public interface NativeAd {
}
