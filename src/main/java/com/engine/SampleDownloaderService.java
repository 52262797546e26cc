package com.engine;

import com.google.android.vending.expansion.downloader.DownloaderService;

// ---------------------------------------------------------------
// The app's expansion file download service (no licence key is shipped)
// ---------------------------------------------------------------
public class SampleDownloaderService extends DownloaderService {
}
