// Replacement for com.macao.directorypicker, which is not served: lists the folders under external
// storage, opens the one tapped, and returns the folder shown under GET_DIRECTORY_FROM_RESULTS.
package com.macao.directorypicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class directoryPicker extends Activity {
    private File current;
    private ArrayAdapter<String> folders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button choose = new Button(this);
        choose.setText("Choose this folder");
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK, new Intent().putExtra(
                        directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS.toString(), current.getAbsolutePath()));
                finish();
            }
        });
        ListView list = new ListView(this);
        folders = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(folders);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(new File(current, folders.getItem(position)));
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(choose);
        root.addView(list);
        setContentView(root);
        open(Environment.getExternalStorageDirectory());
    }

    private void open(File folder) {
        current = folder;
        setTitle(folder.getAbsolutePath());
        ArrayList<String> names = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    names.add(file.getName());
                }
            }
        }
        Collections.sort(names);
        folders.clear();
        folders.addAll(names);
    }
}
