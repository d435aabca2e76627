/*
 * Shows a fragment whose layout holds one image, filled with a GIF read from the app's assets.
 * onCreateView only inflates the layout; onViewCreated then finds the image view and asks Glide to
 * load the asset into it with disk caching.
 */
package com.zalvolio.joker.ui.home;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalvolio.joker.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class HomeFragment extends Fragment {

    public HomeFragment() { }

    /**
     * An empty Bundle is still attached so that getArguments() returns a non-null object for this
     * fragment.
     */
    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView imageView =  view.findViewById(R.id.img);

        Uri myUri = Uri.parse("file:///android_asset/4djoker_logo_4x4.gif");

        ((RequestBuilder) Glide.with(getContext())
                .load(myUri).diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imageView);
    }


}
