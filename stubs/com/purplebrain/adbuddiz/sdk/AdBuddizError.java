// Stand-in for the AdBuddiz SDK's error: here only that no ad is ready.
package com.purplebrain.adbuddiz.sdk;

public enum AdBuddizError {
    NO_AD_READY
}
