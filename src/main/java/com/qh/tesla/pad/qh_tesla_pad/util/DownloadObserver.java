package com.qh.tesla.pad.qh_tesla_pad.util;

import android.database.DataSetObserver;

/**
 * What MyFragment registers with the DownloadManager; the manager calls onChanged when its task
 * list changes. MyFragment keeps no state that follows downloads, so nothing more happens here.
 */
public class DownloadObserver extends DataSetObserver {
}
