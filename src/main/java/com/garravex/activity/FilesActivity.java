/*
 * Lists the file names in the snapshot folder, then those in the record folder, as plain text
 * rows; each folder's names are sorted on their own.
 */
package com.garravex.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.logic.utils.FileManageSys;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 照片和视频文件列表
 */
public class FilesActivity extends ListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> names = new ArrayList<>();
        addFiles(names, FileManageSys.get_snapshot_path());
        addFiles(names, FileManageSys.get_record_path());
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    private void addFiles(List<String> names, String folder) {
        // File.list gives null when the folder is missing or is not a directory, and that folder
        // then adds no rows instead of failing.
        String[] files = new File(folder).list();
        if (files != null) {
            Arrays.sort(files);
            Collections.addAll(names, files);
        }
    }
}
