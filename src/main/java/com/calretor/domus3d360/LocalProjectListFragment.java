package com.calretor.domus3d360;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretor.domus3d360.dataPersistence.FilesHelper;
import com.calretor.domus3d360.project.LocalProject;

/**
 * The downloaded projects; a tap shows the project's properties in MainActivity.
 */
public class LocalProjectListFragment extends ProjectListFragment<LocalProject> {

    @Override
    protected void initAdapter() {
        setAdapter(new LocalProjectAdapter(getActivity()));
    }

    private class LocalProjectAdapter extends ProjectListFragment<LocalProject>.ProjectAdapter {

        public LocalProjectAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_productlist_local, parent, false);
            final LocalProject project = getItem(position);

            ((TextView) convertView.findViewById(R.id.local_list_description)).setText(project.getDescription());
            ((TextView) convertView.findViewById(R.id.local_list_author)).setText(project.getCompanyName());
            String preview = new FilesHelper(getContext()).getManager().openFile(project.getLocalPreview()).getAbsolutePath();
            ((ImageView) convertView.findViewById(R.id.local_list_preview)).setImageBitmap(BitmapFactory.decodeFile(preview));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) getActivity()).showProperties(project);
                }
            });
            return convertView;
        }
    }
}
