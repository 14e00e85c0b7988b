/*
 * Told that the server asked for a media directory scan.
 */
package com.quamevel.heracles;

public interface IMediaScanRequestListener {
    void handleMediaScanRequest();
}
