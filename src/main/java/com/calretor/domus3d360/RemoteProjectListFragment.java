/*
 * Shows a list of downloadable remote projects, fills each row from a RemoteProject, and starts a
 * download when a row is tapped. newInstance hands the list to the base class. initAdapter
 * installs the row adapter. Taps are routed to the host context's OnRemoteProjectListListener, or
 * to a stub that only logs. Only one download may start at a time, because each tap checks and
 * sets a static flag on RemoteProjectActivity that nothing in this file resets. Preview images are
 * loaded by Glide from a remote image endpoint, using the project's preview path.
 */
package com.calretor.domus3d360;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calretor.domus3d360.dataPersistence.FilesHelper;
import com.calretor.domus3d360.project.RemoteProject;

import java.util.List;

public class RemoteProjectListFragment extends ProjectListFragment<RemoteProject>{

    /**
     * Prefix for the author row; a company named "Acme" shows as "by Acme".
     */
    private static final String BY = "by ";

    /**
     * Callbacks the host context implements; onAttach falls back to a logging stub when the
     * context does not implement them.
     */
    public interface OnRemoteProjectListListener{
        void downloadRemoteProject(RemoteProject remoteProject);

        void onMissingProjectPreview(RemoteProject remoteProject, ImageView imageView);
    }

    private OnRemoteProjectListListener listener;
    /**
     * Stays null until initAdapter runs, which is why setPreviewImage checks it.
     */
    private RemoteProjectAdapter adapter;

    /**
     * Hands the list to the base class through setProjects. The declared return type is the raw
     * ProjectListFragment, so callers get an unparameterised reference.
     */
    public static ProjectListFragment newInstance(List<RemoteProject> remoteProjectList){
        ProjectListFragment<RemoteProject> fragment = new RemoteProjectListFragment();
        fragment.setProjects(remoteProjectList);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface gets a stub that only logs, so the click handler's listener
        // call never hits null.
        if(context instanceof OnRemoteProjectListListener)
            listener = (OnRemoteProjectListListener) context;
        else
            listener = new OnRemoteProjectListListener() {
                @Override
                public void downloadRemoteProject(RemoteProject remoteProject) {
                    Log.e(RemoteProjectListFragment.class.toString(), "Error: InterfaceListener not implemented");
                }

                @Override
                public void onMissingProjectPreview(RemoteProject remoteProject, ImageView imageView) {
                    Log.e(RemoteProjectListFragment.class.toString(), "Error: InterfaceListener not implemented");
                }
            };
    }

    /**
     * Does nothing before initAdapter has created the adapter; after that it forwards to the
     * adapter.
     */
    public void setPreviewImage(ImageView imageView, RemoteProject remoteProject){
        if(adapter == null)
            return;
        adapter.setPreviewImage(imageView, remoteProject);
    }

    /**
     * Builds the adapter on the host activity and registers it with setAdapter, keeping a
     * reference for setPreviewImage.
     */
    @Override
    protected void initAdapter() {
        adapter = new RemoteProjectAdapter(getActivity());
        setAdapter(adapter);

        Log.d("ProjectListFragment", "Creating RemoteProject adapter");
    }

    private class RemoteProjectAdapter extends ProjectListFragment<RemoteProject>.ProjectAdapter{

        private FilesHelper filesHelper;

        public RemoteProjectAdapter(Context ctx){
            super(ctx);
            filesHelper = new FilesHelper(ctx);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled row is passed. A recycled row still shows the
            // previous project's values, so every widget below is set again on each call.
            if(convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_productlist_remote, parent, false);
            TextView title = (TextView) convertView.findViewById(R.id.remote_list_description);
            TextView author= (TextView) convertView.findViewById(R.id.remote_list_author);
            TextView ndownloads = (TextView) convertView.findViewById(R.id.remote_list_ndownloads);
            TextView like = (TextView) convertView.findViewById(R.id.remote_list_likes);
            TextView downloadSize = (TextView) convertView.findViewById(R.id.remote_list_downloadSize);
            ImageView previewImage = (ImageView) convertView.findViewById(R.id.adapter_remote_logo);
            final ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.list_remote_downloadProgress);
            final RemoteProject project = getItem(position);



            title.setText(project.getDescription());
            author.setText(BY + project.getCompanyName());
            ndownloads.setText(Integer.toString(project.getnDownloads()));
            // A rating of 0 hides the likes count instead of showing "0". INVISIBLE keeps the
            // space, so the row layout does not shift.
            if(project.getRating() == 0)
                like.setVisibility(View.INVISIBLE);
            else{
                like.setVisibility(View.VISIBLE);
                like.setText(Integer.toString(project.getRating()));
            }
            // A size of 12 renders as "12 MB".
            downloadSize.setText(project.getProjectSizeMB() + " MB");



            // Follows the project's own downloading flag, so a recycled row does not keep another
            // project's progress bar.
            if(project.isDownloading())
                progressBar.setVisibility(View.VISIBLE);
            else
                progressBar.setVisibility(View.INVISIBLE);

            // Asks the image endpoint for the preview at a height of 120. Glide loads it
            // asynchronously and ties the request to the row view.
            String url = "https://cloud.vendor.example/api/app/cloud/v2/projects/resources/images?path="+project.getPreview()+"&height=120";
            Glide.with(convertView).load(url).into(previewImage);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Download only one project at time
                    if(RemoteProjectActivity.isDownloadInProgress){
                        // A tap while any download is running only shows a toast and starts
                        // nothing.
                        Toast.makeText(getContext(), getString(R.string.download_second_project),Toast.LENGTH_LONG).show();
                    }else{
                        // The flag is static, so setting it blocks taps in every row and every
                        // list until other code clears it.
                        RemoteProjectActivity.isDownloadInProgress = true;
                        project.startDownload();
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setIndeterminate(true);
                        // getItem(position) returns the same item as project, which was captured
                        // when the row was bound.
                        listener.downloadRemoteProject(getItem(position));
                    }
                }
            });

            return convertView;
        }

        public void setPreviewImage(ImageView imageView, RemoteProject remoteProject){

        }

    }
}
