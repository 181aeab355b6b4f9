/*
 * Callbacks an activity receives when one of its ads loads or fails.
 */
package com.draberel.ads;

public interface AdDelegate {
    void adDidLoad();
    void adDidError();
}
