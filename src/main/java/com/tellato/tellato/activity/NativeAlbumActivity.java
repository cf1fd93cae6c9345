/*
 * Collects the JPEG files directly inside the external storage's DCIM folder into paths and shows
 * them in a grid through ReceiveImageAdapter. A tap opens NativeImagePagerActivity with the whole
 * path list and the tapped position. The list is built once in onCreate, so files added later
 * appear only when the activity is created again.
 */
package com.tellato.tellato.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.tellato.tellato.R;
import com.tellato.tellato.adapter.ReceiveImageAdapter;
import com.tellato.tellato.common.ExitApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The phone's album of the photos saved from the camera: the image files in the external DCIM
 * folder. A tap opens the photo in NativeImagePagerActivity.
 */
public class NativeAlbumActivity extends Activity {
    private final ArrayList<String> paths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_album);
        // listFiles gives null when the folder is missing or can't be read, and the grid then
        // stays empty.
        File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM").listFiles();
        if (files != null) {
            // Files sort by path name, so the grid shows the photos in name order, the same order
            // the pager receives.
            Arrays.sort(files);
            for (File file : files) {
                // Lower-casing lets names ending in .JPG or .Jpeg match too; subfolders are not
                // entered.
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                    paths.add(file.getPath());
                }
            }
        }
        GridView grid = (GridView) findViewById(R.id.native_child_grid);
        grid.setAdapter(new ReceiveImageAdapter(this, paths, grid));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NativeAlbumActivity.this, NativeImagePagerActivity.class);
                // The grid position indexes this same list, so the pager opens on the tapped
                // photo.
                intent.putStringArrayListExtra(NativeImagePagerActivity.EXTRA_IMAGE_URLS, paths);
                intent.putExtra(NativeImagePagerActivity.EXTRA_IMAGE_INDEX, position);
                startActivity(intent);
            }
        });
        ((ImageButton) findViewById(R.id.ib_album_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Registered with ExitApp so that its exit() finishes this screen along with the rest.
        ExitApp.getInstance().addActivity(this);
    }
}
