/*
 * Receives fetched bytes from FetchUrlTask; null means the fetch failed.
 */
package com.quamevel.envoywymap;

interface FetchUrlHandler
{
    void onFetchUrlCompleted(byte[] resultData);
}
