// Stand-in for the AdBuddiz SDK's asset type: phone or tablet.
package com.purplebrain.adbuddiz.sdk.util.device;

public enum ABScreenHelper$AssetType {
    PHONE,
    TABLET
}
