// Stand-in for the AdBuddiz SDK's settings: the screen size from which a device counts as a tablet.
package com.purplebrain.adbuddiz.sdk.util;

public class SdkSettings {
    public static class Config {
        public float tabletMinScreenInches = 7f;
    }

    private static final SdkSettings instance = new SdkSettings();
    private final Config currentConfig = new Config();

    public static SdkSettings getInstance() {
        return instance;
    }

    public Config getCurrentConfig() {
        return currentConfig;
    }
}
