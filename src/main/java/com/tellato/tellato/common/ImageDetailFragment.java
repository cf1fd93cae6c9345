/*
 * Shows one local image file as a pager page. newInstance puts the path in the fragment's
 * arguments, and onCreateView decodes that file into the layout's image view.
 */
package com.tellato.tellato.common;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tellato.tellato.R;

/**
 * A page of the photo pager: one local image file.
 */
public class ImageDetailFragment extends Fragment {
    private static final String ARG_PATH = "path";

    public static ImageDetailFragment newInstance(String path) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        // The framework keeps the arguments when it re-creates the fragment, so the path survives
        // that where a plain field would not.
        args.putString(ARG_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.native_image_fragment, container, false);
        ImageView image = (ImageView) v.findViewById(R.id.native_image);
        // A missing or unreadable file decodes to null, and the page then shows no picture.
        image.setImageBitmap(BitmapFactory.decodeFile(getArguments().getString(ARG_PATH)));
        return v;
    }
}
