/*
 * Shows a horizontally scrolling list of ProjectInfo3dVision cards and reports the tapped card to
 * the host activity. newInstance puts the list into the arguments, onAttach keeps the host as the
 * Callbacks, onCreate reads the list back, and onCreateView wires a RecyclerView to an Adapter.
 * The Adapter inflates ViewHolder rows and decodes each item's preview path into the row image. A
 * tap goes from ViewHolder.onClick to Callbacks.selectedItem with the item last bound to that row.
 */
package com.calretor.domus3d360.vision3d.fullscreen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calretor.domus3d360.R;

import java.util.ArrayList;

public class HorizontalListViewFragment extends Fragment {

    /**
     *  Key under which the item list is stored in the fragment's
     *  arguments.
     */
    public static final String EXTRA_ITEM_LIST =
            "com.calretor.domus3d360.vision3d.fullscreen.item_list";

    /**
     * Starts empty and is replaced in onCreate by the list from the arguments.
     */
    private ArrayList<ProjectInfo3dVision> listitems = new ArrayList<>();
    private Callbacks callbacks;

    /**
     * Required interface for hosting activities.
     */
    public interface Callbacks {
        /**
         * Receives the item bound to the row the user tapped.
         */
        void selectedItem(ProjectInfo3dVision item);
    }

    /**
     * Storing the list in the arguments bundle, rather than a field, lets the framework hand it
     * back when it recreates the fragment.
     */
    public static HorizontalListViewFragment newInstance(ArrayList<ProjectInfo3dVision> items) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(EXTRA_ITEM_LIST, items);
        HorizontalListViewFragment fragment = new HorizontalListViewFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Callbacks, or this cast throws ClassCastException.
        callbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to an activity it is no longer attached to.
        callbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments set by newInstance, since getArguments returns null for a fragment built
        // any other way.
        listitems  = this.getArguments().getParcelableArrayList(EXTRA_ITEM_LIST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_vision3d, container, false);

        RecyclerView horizontalList = (RecyclerView)view.findViewById(R.id.cardView);
        // Tells the RecyclerView that its own size does not depend on the adapter contents, so
        // item changes need no full relayout.
        horizontalList.setHasFixedSize(true);
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(getActivity());
        horizontalLayoutManagaer.setOrientation(LinearLayoutManager.HORIZONTAL);

        // With an empty list no adapter is set, and the RecyclerView then shows nothing.
        if(horizontalList != null & listitems.size() > 0) {
            // The Callbacks captured in onAttach are passed down, and each ViewHolder keeps its
            // own reference to them.
            horizontalList.setAdapter(new Adapter(listitems, callbacks));
        }

        horizontalList.setLayoutManager(horizontalLayoutManagaer);

        return view;
    }

    // Adapter class.
    public class Adapter extends RecyclerView.Adapter<ViewHolder> {

        private ArrayList<ProjectInfo3dVision> list;
        private Callbacks callbacks;

        public Adapter(ArrayList<ProjectInfo3dVision> objects, Callbacks callbacks) {
            this.list   = objects;
            this.callbacks = callbacks;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_items, parent, false);
            return new ViewHolder(itemView, callbacks);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Rows are recycled, so each bind overwrites both the image and the item of a reused
            // holder.
            ImageView imageView = holder.getCoverImageView();

            ProjectInfo3dVision item = list.get(position);
            // Keeps the holder's item in step with this position, so a tap reports the item that
            // is on screen.
            holder.setItem(item);
            // Decodes the file at full size on the calling thread for every bind. BitmapFactory
            // returns null when the file cannot be decoded, and setImageBitmap(null) then clears
            // the image.
            Bitmap resizeBitmap= BitmapFactory.decodeFile(item.getPreview());
            imageView.setImageBitmap(resizeBitmap);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    // ViewHolder class.
    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private ProjectInfo3dVision item;
        private ImageView coverImageView;
        private Callbacks callbacks;

        public ViewHolder(View itemView, Callbacks callbacks) {
            super(itemView);
            this.callbacks = callbacks;
            coverImageView = (ImageView)itemView.findViewById(R.id.coverImageView);
            // The whole inflated row reacts to taps, not only the cover image.
            itemView.setOnClickListener(this);
        }

        public ImageView getCoverImageView() {
            return coverImageView;
        }

        @Override
        public void onClick(View v) {
            callbacks.selectedItem(item);
        }

        public void setItem(ProjectInfo3dVision item) {
            this.item = item;
        }
    }
}
