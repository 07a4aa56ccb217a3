/*
 * Base fragment that shows a list of projects in a grid. onCreateView calls the subclass's
 * initAdapter before the grid is looked up, and that method must call setAdapter with a
 * ProjectAdapter subclass; the grid is then bound to it. The adapter keeps no copy and reads the
 * fragment's current list on every call. setProjects therefore only swaps the list and notifies
 * the adapter if one already exists. The instance is retained across configuration changes, so the
 * list and adapter outlive a rotation.
 */
package com.calretor.domus3d360;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.calretor.domus3d360.project.Project;

import java.util.List;
import java.util.Random;

public abstract class ProjectListFragment<P extends Project> extends Fragment {

    private List<P> projects;
    private ProjectAdapter adapter;
    private GridView gridView;

    /**
     * This may run before the view exists; the adapter then reads the new list once it is created.
     */
    public void setProjects(List<P> projects) {
        this.projects = projects;
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }

    protected List<P> getProjects() {


        return projects;
    }

    protected void setAdapter(ProjectAdapter adapter) {
        this.adapter = adapter;
    }

    protected GridView getGridView(){
        return gridView;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setRetainInstance(true);

        View ret = inflater.inflate(R.layout.fragment_project_list, container, false);

        initAdapter();

        gridView = (GridView) ret.findViewById(R.id.projectListGrid);

        gridView.setAdapter(adapter);

        return ret;
    }

    protected abstract void initAdapter();

    protected abstract class ProjectAdapter extends BaseAdapter {

        private Context context;

        public ProjectAdapter(Context context) {
            this.context = context;
        }

        private List<P> getList() {
            return getProjects();
        }

        @Override
        public int getCount() {
            return getList().size();
        }

        @Override
        public P getItem(int position) {
            return getList().get(position);
        }

        /**
         * Uses the numeric project id, so "1024" gives 1024. An id that does not parse falls back
         * to a new random number on each call.
         */
        @Override
        public long getItemId(int position) {
            String id = getItem(position).getProject_id();
            try {
                return Long.parseLong(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new Random().nextLong();
        }

        protected Context getContext() {
            return context;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }
}
