/*
 * Shows a list screen with a draggable player. It inflates a layout, binds the player, list and
 * image views, gives the list a vertical layout manager, then hides the player just after
 * creation. initViews looks up ids in the layout that getLayoutId supplies, so a subclass
 * overriding getLayoutId must keep those ids.
 */
package com.ixnovo.videodownloader2019.views;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnovo.videodownloader2019.R;
import com.github.pedrovgs.DraggableView;

import java.util.List;

public class RandomFragment extends Fragment {

    private DraggableView draggableView;
    private ImageView fanArtImageView;
    private RecyclerView mLatestRecyclerView;
    private TextView mNoItemTextView;

    private String mCategoryId;
    private String mCategoryName;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);

        return view;
    }

    protected void initViews(View view) {
        draggableView = view.findViewById(R.id.draggable_view);
        mLatestRecyclerView = view.findViewById(R.id.gv_tv_shows);
        fanArtImageView = view.findViewById(R.id.iv_fan_art);
        initializeDraggableView();


        setAdapter(mLatestRecyclerView, null);
    }

    protected void setAdapter(RecyclerView recyclerView, List<?> items) {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Only a layout manager is installed here; no adapter is attached to the list.
        recyclerView.setLayoutManager(mLayoutManager);

    }


    // Hide the draggable player shortly after the view is created
    private void initializeDraggableView() {
        // A Handler built without a Looper posts to the current thread's queue, so this runs on
        // the main thread after view creation finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                draggableView.setVisibility(View.GONE);
                draggableView.closeToRight();
            }
        }, 10);
    }


    protected int getLayoutId() {
        return R.layout.fragment_random;
    }
}
