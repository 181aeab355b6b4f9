// Stand-in for the AdBuddiz SDK's runnable that tells the delegate an ad was cached.
package com.purplebrain.adbuddiz.sdk.download;

import com.purplebrain.adbuddiz.sdk.AdBuddizDelegate;

public class NotifyDelegateRunnable implements Runnable {
    private final AdBuddizDelegate delegate;

    public NotifyDelegateRunnable(AdTask task, AdBuddizDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void run() {
        delegate.didCacheAd();
    }
}
