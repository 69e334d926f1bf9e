// Stand-in for the multiple-image picker (com.darsh.multipleimageselect, not served by any registry
// here): lists the image files of the public Pictures folder; the tapped ones, up to the "limit"
// extra, come back as RESULT_OK with the "images" extra.
package com.darsh.multipleimageselect.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.darsh.multipleimageselect.models.Image;

import java.io.File;
import java.util.ArrayList;

public class AlbumSelectActivity extends Activity {

    private final ArrayList<Image> chosen = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int limit = getIntent().getIntExtra("limit", 10);
        final ArrayList<String> paths = new ArrayList<>();
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
        list.setOnItemClickListener((parent, view, position, id) -> {
            chosen.add(new Image(paths.get(position)));
            // This stub returns only once limit pictures have been tapped and offers no way to
            // confirm fewer; the library's picker lets the user confirm a smaller selection.
            if (chosen.size() >= limit) {
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("images", chosen));
                finish();
            }
        });
        setContentView(list);
    }
}
