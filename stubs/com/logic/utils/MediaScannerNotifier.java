// Stand-in for the LogicWiFi SDK's media-scanner helper (not served by any registry): asks
// Android's media scanner to scan one file.
package com.logic.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaScannerNotifier {
    public MediaScannerNotifier(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
