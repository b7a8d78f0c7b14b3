package com.hw.videoprocessor.util;

// Stand-in for the VideoProcessor library (not served by the registry): the share of the work done,
// from 0 to 1.
public interface VideoProgressListener {
    void onProgress(float progress);
}
