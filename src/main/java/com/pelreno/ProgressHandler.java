/*
 * Callback that receives download progress as a count of finished steps out of a total.
 */
package com.pelreno;

public interface ProgressHandler {
    void didDownload(int current, int total);
}
