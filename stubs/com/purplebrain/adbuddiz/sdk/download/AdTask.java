// Stand-in for the AdBuddiz SDK's base of its download tasks (the ad network is not rebuilt here).
package com.purplebrain.adbuddiz.sdk.download;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class AdTask {
    protected abstract void download() throws DownloadException, IOException;

    protected abstract boolean isCacheable();

    protected abstract String getTaskName();

    protected HttpURLConnection openConnection(String url) throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }
}
