// Stand-in for the AdBuddiz SDK's failed download.
package com.purplebrain.adbuddiz.sdk.download;

public class DownloadException extends Exception {
    public DownloadException(String message) {
        super(message);
    }
}
