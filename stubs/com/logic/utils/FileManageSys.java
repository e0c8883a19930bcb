// Stand-in for the LogicWiFi SDK's file helper (not served by any registry): the photo and video
// folders on external storage, the file-name date format, and saving a bitmap as a JPEG.
package com.logic.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FileManageSys {
    public static final SimpleDateFormat y_sformat = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US);

    public static String get_snapshot_path() {
        return Environment.getExternalStorageDirectory() + "/LogicWiFi/Snapshot/";
    }

    public static String get_record_path() {
        return Environment.getExternalStorageDirectory() + "/LogicWiFi/Record/";
    }

    public static void savePicture(Context context, Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
