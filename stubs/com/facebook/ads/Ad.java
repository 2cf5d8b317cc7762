// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which is not rebuilt here: see README.
package com.facebook.ads;

/** What the listeners are handed: the interstitial, banner or native ad that answers. */
public interface Ad {
}
