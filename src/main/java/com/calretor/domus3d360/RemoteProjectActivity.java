/*
 * Shows the server's public and private project lists in one fragment container, switching it
 * between a wait message, a no-projects message and a list fragment through showFragment. Tabs,
 * the search view, the order menu items and onResume start AsyncTasks; their onPostExecute
 * callbacks store the result in the static list and call showFragment. The public list is fetched
 * in chunks by SyncPublicRemoteProjects, coordinated by flags in RESTinterrogations (finished_job,
 * counter, project_chunk) and by isLoading and size_array here, so that scrolling to the end asks
 * for more. Downloading a project records it in the local database, fetches it, takes it out of
 * the shown list and reloads the list. The static fields are shared by all these tasks and outlive
 * any single activity instance.
 */
package com.calretor.domus3d360;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;

import com.calretor.domus3d360.cloudServices.FileDownloaderToFile;
import com.calretor.domus3d360.cloudServices.RESTinterrogations;
import com.calretor.domus3d360.dataPersistence.FilesHelper;
import com.calretor.domus3d360.dataPersistence.SettingsPreferences;
import com.calretor.domus3d360.dataPersistence.sqlite.DBHelper;
import com.calretor.domus3d360.dataPersistence.sqlite.structure.v1.Queries;
import com.calretor.domus3d360.project.LocalProject;
import com.calretor.domus3d360.project.Project;
import com.calretor.domus3d360.project.RemotePrivateProjectListManager;
import com.calretor.domus3d360.project.RemoteProject;
import com.calretor.domus3d360.project.RemotePublicProjectListManager;
import com.calretor.domus3d360.utilities.HttpRetryException;

import java.io.File;
import java.net.HttpURLConnection;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

public class RemoteProjectActivity extends AppCompatActivity implements RemoteProjectListFragment.OnRemoteProjectListListener {
    /**
     * Projects currently shown; each task replaces it with its result and showFragment hands it to
     * the list fragment. Being static, running tasks and a newly created activity read the same
     * list.
     */
    public static List<RemoteProject> list;
    /**
     * The public-list task started most recently, kept so that a search submit can cancel it
     * before starting the search.
     */
    public static AsyncTask task;
    /**
     * Set in onCreate and read by showFragment, which does nothing once the referenced activity is
     * gone or finishing, because task callbacks can arrive after the screen has closed.
     */
    public static WeakReference<RemoteProjectActivity> wrActivity;
    /**
     * Set in onResume; after the list loads, LoadPublicRemoteProject uses it to start one
     * follow-up chunk sync and then clears it, so later loads don't repeat that sync.
     */
    public static Boolean onresume_scroll = false;
    private FilesHelper filesHelper;
    /**
     * True while DownloadPublicRemoteProject runs. A search-mode LoadPublicRemoteProject then
     * returns the current list instead of querying the server, and a non-search load won't start a
     * chunk sync.
     */
    public static boolean downloading = false;
    /**
     * Cleared together with downloading by the load and download callbacks; in
     * LoadPublicRemoteProject it selects the branch that only hides the progress bar.
     */
    public static boolean isDownloadInProgress = false;

    /**
     * Public remote projects read from the local database when a download starts, used to check
     * whether the project being downloaded is already stored.
     */
    public List<RemoteProject> remProj;
    private List<RemoteProject> temp_list;
    /**
     * Counts completed SyncPublicRemoteProjects runs; once it is above zero, the search view is
     * enabled, both when the menu is built and after each sync.
     */
    public static Integer counter_execute= 0;
    /**
     * True while a chunk sync from loadMore or a repeated sync is pending, so scroll callbacks
     * don't start a second one; onPostExecute and onCancelled reset it.
     */
    public static boolean isLoading = false;
    /**
     * Grows by RESTinterrogations.project_chunk for each non-null sync result and returns to zero
     * when the server reports finished or the sync is cancelled.
     */
    public static Integer size_array = 0;

    /**
     * States of the main container. showFragment uses tag.toString(), which for an enum is the
     * constant name, such as "PUBLIC_LIST", as the fragment manager tag.
     */
    private enum FragmentsTag {
        LOADING("loading"),
        PUBLIC_LIST("public_list"),
        PRIVATE_LIST("private_list"),
        NO_ELEMENTS("noElements");

        private final String tag;

        FragmentsTag(final String tag) {
            this.tag = tag;
        }
    }
    /**
     * Changed only when showFragment builds a new fragment; it decides which list
     * updateCurrentList reloads and which download path downloadRemoteProject takes.
     */
    private FragmentsTag activeFragment;

    /**
     * Passed as the first argument to every private list load.
     */
    private String filter;
    private SettingsPreferences preferences;
    private RemotePublicProjectListManager publicListManager;
    private RemotePrivateProjectListManager privateListManager;
    private View mainFragmentContainer;
    private ProgressBar progressBar;
    private View btnSearch;
    private View menuItem;
    public SearchView searchViewAndroidActionBar;
    public Button searchViewButton;
    public Queries queries;
    /**
     * Current public search text; empty means no search. While it is non-empty, scroll listeners
     * don't load more and updatePublicList sends it as the search query.
     */
    public static String research = "";
    /**
     * Marks the running LoadPublicRemoteProject as a search, so its result replaces list with no
     * chunk sync after it; its onPostExecute clears the flag.
     */
    public Boolean setResearch = false;
    public List<RemoteProject> searchProj;
    /**
     * The fragment showFragment last found or built, which it then commits into the container.
     */
    public Fragment fr;


    @Override
    protected void onPause() {
        super.onPause();
        // The search is dropped on pause, so the onResume load that follows fetches the plain list
        // and can load more on scroll.
        research = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published first because tasks started later call showFragment, which checks this
        // reference.
        wrActivity = new WeakReference<RemoteProjectActivity>(this);

        setContentView(R.layout.activity_remote_project);
        // The screen stays on while lists and projects are downloading.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        filesHelper = new FilesHelper(this);

        mainFragmentContainer = findViewById(R.id.mainFragment);
        queries = DBHelper.getQueries();

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        progressBar = (ProgressBar) findViewById(R.id.progressBarActivityRemote);

        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.PRJ_PUBLIC)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.PRJ_PRIVATE)));
        // Tabs are matched by their displayed text. Choosing the private tab opens LoginActivity
        // in sign-in mode when no one is logged in, or else forces a private update and loads the
        // list. Choosing the public tab forces a public update and reloads.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getText().equals(getString(R.string.PRJ_PRIVATE))) {
                    if (!preferences.isLogged()) {
                        startActivity(new Intent(RemoteProjectActivity.this, LoginActivity.class).putExtra(LoginActivity.ACTION,LoginActivity.ACTION_SIGNIN));
                    } else {
                        preferences.forceRemotePrivateUpdate();
                        loadPrivateList();
                    }
                } else if (tab.getText().equals(getString(R.string.PRJ_PUBLIC))) {
                    preferences.forceRemoteUpdate();
                    loadPublicList();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        preferences = new SettingsPreferences(this);

        publicListManager = new RemotePublicProjectListManager(this);
        privateListManager = new RemotePrivateProjectListManager(this);

        // Requested before onResume calls loadPublicList, which checks needsSyncRemote first and
        // needsRemoteUpdate second.
        preferences.forceRemoteUpdate();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The wait message goes up before the load; onresume_scroll lets that load be followed by
        // one chunk sync.
        showFragment(FragmentsTag.LOADING);
        onresume_scroll = true;
        loadPublicList();
    }

    /**
     * Sets the enabled state on the view and, recursively, on every descendant, because setEnabled
     * on a ViewGroup does not reach its children, so the SearchView's inner field and buttons need
     * it too.
     */
    private void enableSearchView(View view, boolean enabled) {
        view.setEnabled(enabled);
        if(view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)view;
            for(int idx = 0; idx < group.getChildCount(); idx++) {
                enableSearchView(group.getChildAt(idx), enabled);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.remote_list_menu, menu);
        searchViewAndroidActionBar = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search_remote));
        // Search starts disabled and is turned on here only if a public sync has already finished;
        // otherwise SyncPublicRemoteProjects.onPostExecute turns it on.
        enableSearchView(searchViewAndroidActionBar,false);
        if(RemoteProjectActivity.counter_execute > 0){
            enableSearchView(searchViewAndroidActionBar,true);
        }

        // disattiva l'interfaccia di inserimento a schermo intero della tastiera
        int imeOptions = searchViewAndroidActionBar.getImeOptions();
        searchViewAndroidActionBar.setImeOptions(imeOptions|EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        searchViewAndroidActionBar.setClickable(true);
        searchViewAndroidActionBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // The clickable flag works as a five-second lock: a submit arriving while it is false
            // is ignored, and a delayed Handler post on the main thread sets it back. A submit
            // cancels the running task and starts a search with the current order name.
            @Override
            public boolean onQueryTextSubmit(String s) {
                if( !searchViewAndroidActionBar.isClickable()) {
                    return false;
                }
                setResearch = true;
                research=s;
                progressBar.setVisibility(View.VISIBLE);
                RemoteProjectActivity.task.cancel(true);
                // Because the query is non-empty, LoadPublicRemoteProject sets setResearch and
                // calls the server search instead of the stored list.
                task = new LoadPublicRemoteProject().execute(research,preferences.getRemoteOrder().name());
                searchViewAndroidActionBar.setClickable(false);
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {

                        searchViewAndroidActionBar.setClickable(true);

                    }
                }, 5000);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return true;
            }
        });
        // Closing the search clears research and reloads the plain list with a null query.
        // Returning false leaves the SearchView's default close behaviour in place.
        searchViewAndroidActionBar.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                research = "";
                task = new LoadPublicRemoteProject().execute(null,preferences.getRemoteOrder().name());

                return false;
            }
        });

        // Each order item saves the chosen order and then reloads whichever list tab is active.
        menu.findItem(R.id.menu_remoteList_order_dateAdded).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                preferences.setRemoteOrder(SettingsPreferences.Order.DATE);
                updateCurrentList();
                return true;
            }
        });

        menu.findItem(R.id.menu_remoteList_order_like).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                preferences.setRemoteOrder(SettingsPreferences.Order.POPULAR);
                updateCurrentList();
                return true;
            }
        });

        menu.findItem(R.id.menu_remoteList_order_recent).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                preferences.setRemoteOrder(SettingsPreferences.Order.RECENT);
                updateCurrentList();
                return true;
            }
        });

        // The room item of the shared menu is hidden on this screen.
        menu.findItem(R.id.menu_remoteList_room).setVisible(false);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * If the fragment manager already holds a fragment under this tag, a list tag refreshes that
     * fragment in place with list. Otherwise a fragment is built for the tag and activeFragment is
     * updated. Both paths end by replacing the container's content with fr under the tag name.
     */
    private void showFragment(FragmentsTag tag) {
        Activity activity = this.wrActivity.get();
        if (activity != null && !activity.isFinishing()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fr = fragmentManager.findFragmentByTag(tag.toString());
            Bundle bundle = new Bundle();
            if (fr != null) {
                // An existing LOADING or NO_ELEMENTS fragment matches no case and is committed
                // again as it is.
                switch (tag) {
                    case PRIVATE_LIST:
                    case PUBLIC_LIST:
                        Log.d("call-scrolling-private","yes");
                        // se e' già stato inizializzato
                        if (fr instanceof RemoteProjectListFragment) {
                            ((RemoteProjectListFragment) fr).setProjects(list);
                            // With a search active, no scroll listener is attached, so reaching
                            // the end of the results loads nothing more; without one, the listener
                            // below calls loadMore at the bottom of the grid.
                            if(research != null && research!= ""){

                            }else{
                                ((RemoteProjectListFragment)fr).getGridView().setOnScrollListener(new AbsListView.OnScrollListener() {
                                    @Override
                                    public void onScrollStateChanged(AbsListView absListView, int i) {

                                    }

                                    @Override
                                    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                        // The end counts as reached when the first visible
                                        // position plus the visible count covers the total, for
                                        // example 12 + 8 >= 20.
                                        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                                            Log.d("SCROLL", "scrollend");
                                            // More is loaded only when there is no search, no
                                            // chunk request is pending and the server has not
                                            // reported the last chunk.
                                            if ((research =="" || research == null) && isLoading == false && RESTinterrogations.finished_job == false ) {

                                                loadMore();
                                            }


                                        }
                                    }
                                });
                            }

                            // The existing fragment, now refreshed, is the one committed below.
                            break;
                        }

                        // se non e' stato ancora inizializzato
                        fr = RemoteProjectListFragment.newInstance(list);
                        // Reached only when the tagged fragment is not a
                        // RemoteProjectListFragment; newInstance has just built a list fragment
                        // from list to replace it.
                        break;
                }

            } else {
                switch (tag) {
                    case LOADING:
                        // The wait message is built only when nothing has been shown yet or the
                        // no-projects message is up. Otherwise fr stays null and the method
                        // returns below.
                        if (activeFragment == null || activeFragment.equals(FragmentsTag.NO_ELEMENTS)) {
                            fr = new MessageFragment();
                            bundle.putString(MessageFragment.MESSAGE, getString(R.string.WAIT));
                            fr.setArguments(bundle);
                        }


                        break;

                    case NO_ELEMENTS:

                        fr = new MessageFragment();
                        bundle.putString(MessageFragment.MESSAGE, getString(R.string.NO_PROJECTS_FOUND));
                        fr.setArguments(bundle);
                        break;

                    // In this branch the tag lookup returned null, so the instanceof test fails
                    // and a new list fragment is built from list.
                    case PUBLIC_LIST:
                        preferences.updatedRemote();
                        if (list != null) {
                            if(fr instanceof RemoteProjectListFragment) {
                                ((RemoteProjectListFragment) fr).setProjects(list);
                                ((RemoteProjectListFragment) fr).getGridView().setOnScrollListener(new AbsListView.OnScrollListener() {
                                    @Override
                                    public void onScrollStateChanged(AbsListView absListView, int i) {

                                    }

                                    @Override
                                    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                        if (research == "" || research == null) {
                                            if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                                                Log.d("SCROLL", "scrollend");
                                                if (isLoading == false && RESTinterrogations.finished_job == false) {
                                                    loadMore();
                                                }


                                            }
                                        }
                                    }
                                });
                                break;
                            }else{
                                fr = RemoteProjectListFragment.newInstance(list);
                                break;
                            }
                        } else {
                            // With no list, the no-projects message is shown by a nested call, and
                            // this call returns without committing anything itself.
                            showFragment(FragmentsTag.NO_ELEMENTS);
                            return;
                        }
                    // No fall-through reaches here from PUBLIC_LIST, because each of its branches
                    // breaks or returns.
                    case PRIVATE_LIST:
                        preferences.updatedPrivateRemote();
                        if (list != null) {
                            // fr is null here as well, so the private list is always built with
                            // newInstance in this path.
                            if (fr != null && fr instanceof RemoteProjectListFragment) {
                                // aggiorno la lista (blocco if)
                                ((RemoteProjectListFragment) fr).setProjects(list);
                                break;
                            } else {
                                // se non e' stato inizializzato
                                fr = RemoteProjectListFragment.newInstance(list);
                            }
                        } else {
                            showFragment(FragmentsTag.NO_ELEMENTS);
                            return;
                        }
                        break;
                }

                // activeFragment changes only when a new fragment was created for the tag: a wait
                // message asked for over a shown list leaves the list as it is.
                if (fr == null) {
                    return;
                }
                activeFragment = tag;
            }
            // commit throws IllegalStateException if the activity state has already been saved;
            // that exception and NullPointerException are logged and dropped, so a task callback
            // that arrives late does not crash the screen.
            try {
                fragmentManager.beginTransaction().replace(mainFragmentContainer.getId(), fr, tag.toString()).commit();
            }catch (IllegalStateException e){
                e.printStackTrace();
                Log.e("REMOTE_PROJECT_ACTIVITY", "ERRORE IGNORABILE", e);
            }catch (NullPointerException e){
                e.printStackTrace();
                Log.e("REMOTE_PROJECT_ACTIVITY", "ERRORE IGNORABILE", e);
            }

        }
    }

    /**
     * Only the two list tags trigger a reload; while the wait or no-projects message is shown,
     * changing the order only saves the preference.
     */
    private void updateCurrentList() {
        switch (activeFragment) {
            case PRIVATE_LIST:
                updatePrivateList();
                break;
            case PUBLIC_LIST:
                updatePublicList();
                break;
        }
    }

    /**
     * A non-empty search is sent again with the new order; otherwise null is passed, so
     * LoadPublicRemoteProject returns the stored list in that order.
     */
    private void updatePublicList() {
        if(research != "" ){
            Log.d("yes_download","research non e nullo");
            task = new LoadPublicRemoteProject().execute(research,preferences.getRemoteOrder().name());
        }else {
            Log.d("yes_download","research e nullo");
            task = new LoadPublicRemoteProject().execute(null,preferences.getRemoteOrder().name());
        }

    }

    private void updatePrivateList() {
        new LoadPrivateRemoteProject().execute(filter,preferences.getRemoteOrder().name());
    }

    /**
     * A full sync takes priority over a reload of the stored list; if preferences call for
     * neither, nothing is started and the current fragment stays.
     */
    public void loadPublicList() {
        if (preferences.needsSyncRemote()){
            progressBar.setVisibility(View.VISIBLE);
            Log.d("DOWNLOAD_DIOCANE","SyncPublicRemoteProjects");
            task = new SyncPublicRemoteProjects().execute();
        }

        else if (preferences.needsRemoteUpdate()) {
            progressBar.setVisibility(View.VISIBLE);
            Log.d("DOWNLOAD_DIOCANE","updatePublicList");
            updatePublicList();
        }
    }

    /**
     * Same choice as for the public list, sync before reload, without showing the progress bar.
     */
    public void loadPrivateList() {
        if(preferences.needsSyncPrivateRemote())
            new SyncPrivateRemoteProjects().execute();
        else if (preferences.needsRemotePrivateUpdate())
            updatePrivateList();
    }


    /**
     * Only the shared list changes; the grid is not refreshed here.
     */
    public void removeProject(RemoteProject project){
        list.remove(project);
    }

    /**
     * Called by the list fragment. While the wait message is shown, the download goes through the
     * public path; with no projects shown, nothing is downloaded.
     */
    @Override
    public void downloadRemoteProject(RemoteProject remoteProject) {
        switch (activeFragment) {
            case PUBLIC_LIST:
                downloadPublicRemoteProject(remoteProject);
                break;

            case PRIVATE_LIST:
                downloadPrivateRemoteProject(remoteProject);
                break;

            case LOADING:
                downloadPublicRemoteProject(remoteProject);
                break;
        }
    }

    @Override
    public void onMissingProjectPreview(RemoteProject project, ImageView preview) {
        // A preview is downloaded only when its local file is missing.
        File f = filesHelper.getManager().openFile(project.getLocalPreview());
        if (!f.exists()) {
            new RemoteProjectPreviewDownloader(this).execute(new RemoteProjectPreviewDownloadDTO(project, preview));
        }
    }

    public void downloadPublicRemoteProject(RemoteProject remoteProject) {
        new DownloadPublicRemoteProject().execute(remoteProject);
    }

    public void downloadPrivateRemoteProject(RemoteProject remoteProject) {
        new DownloadPrivateRemoteProject().execute(remoteProject);
    }

    /**
     * isLoading is set before the task starts, so scroll events during the request don't start
     * another one.
     */
    public void loadMore() {
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        task = new SyncPublicRemoteProjects().execute();
    }
    /**
     * Makes a network login with the stored credentials; it is called only from the tasks'
     * doInBackground, off the UI thread.
     */
    public void refreshLogin() {
        preferences.setAuthentication(RESTinterrogations.login(preferences.getLogin()));
    }

    /**
     * Fetches the next chunk of public projects through publicListManager.update. Its result
     * either grows list, triggers another fetch, or ends the chunking.
     */
    private class SyncPublicRemoteProjects extends AsyncTask<Void, Integer, List<RemoteProject>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the wait message only if nothing is shown yet or the no-projects message is
            // up.
            showFragment(FragmentsTag.LOADING);

        }

        @Override
        protected List<RemoteProject> doInBackground(Void... params) {
            List<RemoteProject> temp_list;
            try {
                // An HttpRetryException becomes a null result, which onPostExecute shows as no
                // projects.
                temp_list = publicListManager.update();
            } catch (HttpRetryException e) {
                temp_list = null;
            }
            return temp_list;
        }

        /**
         * Cancelled by a search submit; the paging counters and flags return to their starting
         * values and the progress bar is hidden.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressBar.setVisibility(View.GONE);
            RESTinterrogations.counter = 0;
            RemoteProjectActivity.isLoading = false;
            RESTinterrogations.finished_job = false;
            RemoteProjectActivity.size_array = 0;


        }

        @Override
        protected void onPostExecute(List<RemoteProject> project) {

            // The sync time is stored before the result is checked, so a failed sync still counts
            // as done.
            preferences.syncedRemote(Calendar.getInstance().getTime());
            // Once any sync has completed, the search view is enabled.
            counter_execute++;
            if(counter_execute > 0){
                enableSearchView(searchViewAndroidActionBar,true);
            }
            isLoading = false;
            if (project == null){
                Log.d("MADO_DEBUG","project is null");
                showFragment(FragmentsTag.NO_ELEMENTS);
            }
            else {
                Log.d("MADO_DEBUG","project is NOT null");
                preferences.syncedRemote();
                preferences.forceLocalUpdate();
                size_array = size_array+RESTinterrogations.project_chunk;
                // While the server has more: with no list yet, the result is taken as is; a larger
                // result replaces the list, for example 60 projects over 40. A result no larger
                // than the list, say 40 again, brings nothing new, so the next chunk is requested
                // at once.
                if(RESTinterrogations.finished_job == false) {
                    if(list == null){
                        Log.d("MADO_DEBUG","list is null");
                        progressBar.setVisibility(View.GONE);
                        list = project;
                    }
                    else if(project.size() > list.size()){
                        progressBar.setVisibility(View.GONE);
                        Log.d("MADO_DEBUG","project > list");
                        list = project;
                    }
                    else{
                        // nessun progetto nuovo: si richiede il blocco successivo
                        isLoading = true;
                        Log.d("MADO_DEBUG","recursion");
                        task = new SyncPublicRemoteProjects().execute();
                    }
                    // After this chunk, a reload of the stored list runs when preferences call for
                    // an update but not a sync.
                    if(!preferences.needsSyncRemote() && preferences.needsRemoteUpdate()) {
                        updatePublicList();
                    }
                }
                else{
                    Log.d("MADO_DEBUG","finish is true");
                    progressBar.setVisibility(View.GONE);
                    RESTinterrogations.counter = 0;
                    size_array = 0;
                }
                // The list is shown in both branches; if loading continues, the grid refreshes
                // again when the next chunk arrives.
                showFragment(FragmentsTag.PUBLIC_LIST);
            }


        }
    }

    /**
     * Fetches the user's private projects with the stored username and authentication and shows
     * them in place of list.
     */
    private class SyncPrivateRemoteProjects extends AsyncTask<Void, Integer, List<RemoteProject>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showFragment(FragmentsTag.LOADING);
        }

        @Override
        protected List<RemoteProject> doInBackground(Void... params) {
            List<RemoteProject> list;
            try {
                list = privateListManager.update(preferences.getUsername(), preferences.getAuthentication());
            } catch (HttpRetryException e) {
                // in caso di token scaduto lo aggiorniamo e riproviamo
                if (e.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    refreshLogin();
                    list = privateListManager.update(preferences.getUsername(), preferences.getAuthentication());
                }else
                    list = null;
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<RemoteProject> project) {
            // The sync time is stored even when the result is null.
            preferences.syncedPrivateRemote(Calendar.getInstance().getTime());
            if (project == null)
                showFragment(FragmentsTag.NO_ELEMENTS);
            else {
                preferences.syncedPrivateRemote();
                preferences.forceLocalUpdate();
                // The private result becomes the shared list that showFragment displays.
                list = project;
                showFragment(FragmentsTag.PRIVATE_LIST);
            }
        }
    }

    private class LoadPrivateRemoteProject extends AsyncTask<String, Integer, List<RemoteProject>> {
        @Override
        protected List<RemoteProject> doInBackground(String... value) {
            // With exactly a filter and an order, the filtered, ordered query runs; any other
            // number of arguments loads the whole private list.
            if (value.length != 2) {
                return privateListManager.get();
            }
            return privateListManager.get(value[0], value[1]);
        }

        @Override
        protected void onPostExecute(List<RemoteProject> project) {
            if (project != null) {
                list = project;
                showFragment(FragmentsTag.PRIVATE_LIST);
            } else {
                showFragment(FragmentsTag.NO_ELEMENTS);
            }
        }
    }

    private class LoadPublicRemoteProject extends AsyncTask<String,Integer, List<RemoteProject>> {
        @Override
        protected List<RemoteProject> doInBackground(String... value) {


            // As with the private loader, only two arguments select the query with a filter and
            // order.
            if (value.length != 2) {
                Log.d("yes_download","LoadPublicRemoteProject, lenght diversa da 2 ");
                return publicListManager.get();
            }
            else{
                // A non-empty query turns search mode on from the background thread, so
                // onPostExecute treats the result as a search.
                if(value[0] != null && value[0] !=""){
                    research = value[0];
                    setResearch = true;
                }
                // Without search, the stored public list is read with the given filter and order.
                if(setResearch == false){
                    Log.d("yes_download","setresearch non settato");
                    return publicListManager.get(value[0], value[1]);
                }
                else{
                    Log.d("yes_download","setresearch settato");
                    // While a public download runs, the shown list is returned unchanged and the
                    // download flags are cleared; otherwise the server search is queried with the
                    // text in research.
                    if(downloading == true){
                        downloading = false;
                        isDownloadInProgress = false;
                        return list;
                    }else {
                        return RESTinterrogations.searchProjectList("projects", null, research);
                    }

                }

            }

        }

        @Override
        protected void onPostExecute(List<RemoteProject> project) {
            Log.d("downloading-value",Boolean.toString(downloading));
            Log.d("SEARCHHHCHCHCHC","pre test");
            // A search result replaces list even when it is null, with no chunk sync afterwards.
            if(setResearch == true) {
                Log.d("SEARCHHHCHCHCHC","true");
                setResearch = false;
                progressBar.setVisibility(View.GONE);
                list = project;
                Log.d("yes_download","mostro lista");
                isDownloadInProgress = false;
                showFragment(FragmentsTag.PUBLIC_LIST);

            }else{
                Log.d("SEARCHHHCHCHCHC","false");
                if (project != null) {
                    list = project;
                    showFragment(FragmentsTag.PUBLIC_LIST);

                    // Outside a download and with more chunks on the server, one sync follows a
                    // load started from onResume.
                    if (RESTinterrogations.finished_job == false && downloading == false) {

                        if (onresume_scroll) {
                            progressBar.setVisibility(View.VISIBLE);
                            task = new SyncPublicRemoteProjects().execute();
                            onresume_scroll = false;
                        }
                    }else if(RESTinterrogations.finished_job == false && isDownloadInProgress) {
                        downloading = false;
                        isDownloadInProgress = false;
                        progressBar.setVisibility(View.GONE);
                    }else if (RESTinterrogations.finished_job == true) {
                            progressBar.setVisibility(View.GONE);
                            RESTinterrogations.counter = 0;
                            size_array = 0;
                            isDownloadInProgress = false;
                            downloading = false;
                        }
                } else {
                    // A null result starts a sync if more chunks remain, or else resets the
                    // counters; the no-projects message is then shown either way.
                    if (RESTinterrogations.finished_job == false) {
                        progressBar.setVisibility(View.VISIBLE);
                        task = new SyncPublicRemoteProjects().execute();
                    }else{
                        progressBar.setVisibility(View.GONE);
                        RESTinterrogations.counter = 0;
                        size_array = 0;
                    }

                    showFragment(FragmentsTag.NO_ELEMENTS);
                }
            }
        }
    }


    /**
     * Downloads private projects one by one, with a fresh login and one retry on 401. The first
     * failure ends the task with false.
     */
    private class DownloadPrivateRemoteProject extends AsyncTask<Project,Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Project... projects) {
            boolean success = false;
            for (int i = 0; i < projects.length; i++) {
                try {
                    success = privateListManager.downloadProject(preferences.getUsername(), preferences.getAuthentication(), projects[i]);
                } catch (HttpRetryException e) {
                    if (e.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        refreshLogin();
                        success = privateListManager.downloadProject(preferences.getUsername(), preferences.getAuthentication(), projects[i]);
                    }
                }

                privateListManager.downloadProject(preferences.getUsername(), preferences.getAuthentication(), projects[i]);
                if (!success)
                    return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // On success, the local and private lists are marked for update and the private list
            // is reloaded, so the downloaded project can drop out of it.
            isDownloadInProgress = false;
            if (success) {
                preferences.forceLocalUpdate();
                preferences.forceRemotePrivateUpdate();
                loadPrivateList();
            }
        }
    }

    /**
     * Records a public project in the local database if it is not there, downloads it, removes it
     * from the shown list, and then reloads.
     */
    private class DownloadPublicRemoteProject extends AsyncTask<Project, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(final Project... projects) {
            // Left true after a successful download, so the reload that follows does not start a
            // chunk sync through LoadPublicRemoteProject.
            downloading=true;
            remProj = queries.getRemotePublicProjects(null,null);

            if (remProj != null) {
                // Only the first project is checked: the loop stops on a matching id, and reaching
                // the last stored entry without a match stores that project.
                for (int i = 0; i < remProj.size(); i++) {
                    if (projects[0].getProject_id() == remProj.get(i).getProject_id()){
                        Log.d("DOWNLOAD4","id in query");
                        break;
                    } else if (i == remProj.size()-1){
                        Log.d("DOWNLOAD4", "no id in query");
                        queries.putRemoteProject((RemoteProject)projects[0]);
                    }
                }
            } else {
                Log.d("yes_download","remProj null");
                for (int i = 0; i < projects.length; i++) {
                    queries.putRemoteProject((RemoteProject)projects[i]);
                }
            }

            for (int i = 0; i < projects.length; i++)
            {
                // The first failed download clears both download flags and ends the task with
                // false, leaving the list unchanged.
                boolean success = publicListManager.downloadProject(projects[i]);
                if (!success) {
                    Log.d("no_download","no_download");
                    isDownloadInProgress = false;
                    downloading = false;
                     return false;
                }

            }
            Log.d("yes_download","yes_download");
            // Downloaded projects are taken out of the shown remote list, on the UI thread that
            // the grid reads it on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for(int i=0; i<projects.length; i++){
                        list.remove(projects[i]);
                    }
                }
            });
            return true;
        }
        @Override
        protected void onPostExecute(Boolean success) {
            // After a download, the local and public lists are marked for update and
            // loadPublicList runs again.
            if (success) {
                preferences.forceLocalUpdate();
                preferences.forceRemoteUpdate();
                loadPublicList();
            }

        }
    }

    /**
     * Downloads one project's public preview and, on success, gives it to the public list fragment
     * for the given ImageView.
     */
    private class RemoteProjectPreviewDownloader extends AsyncTask<RemoteProjectPreviewDownloadDTO, Integer, RemoteProjectPreviewDownloadDTO> {
        private Context mContext;
        public RemoteProjectPreviewDownloader(Context context){
            mContext = context;
        }

        @Override
        protected RemoteProjectPreviewDownloadDTO doInBackground(RemoteProjectPreviewDownloadDTO... params) {
            // Handles a single DTO; more than one yields null.
            if (params.length > 1) {
                return null;
            }
            RemoteProjectPreviewDownloadDTO dto = params[0];
            // downloaded is true only when the preview request answers HTTP 200.
            dto.downloaded = new FileDownloaderToFile(new LocalProject(dto.project), filesHelper, mContext).downloadPublicPreview() == HttpURLConnection.HTTP_OK;
            return dto;
        }

        @Override
        protected void onPostExecute(RemoteProjectPreviewDownloadDTO dto) {
            // The image is set only while a public list fragment is in the fragment manager.
            if(dto.downloaded) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(FragmentsTag.PUBLIC_LIST.toString());
                if (fragment != null && fragment instanceof RemoteProjectListFragment)
                    ((RemoteProjectListFragment) fragment).setPreviewImage(dto.preview, dto.project);
            }
        }
    }

    /**
     * Carries a project, the ImageView that shows its preview and the download result from the
     * background step to onPostExecute; downloaded starts false.
     */
    private class RemoteProjectPreviewDownloadDTO {
        public RemoteProject project;
        public ImageView preview;
        public Boolean downloaded;
        public RemoteProjectPreviewDownloadDTO(RemoteProject project, ImageView preview) {
            this.project = project;
            this.preview = preview;
            downloaded = false;
        }
    }

}
