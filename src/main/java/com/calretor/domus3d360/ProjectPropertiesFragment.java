/*
 * Shows the details of one local project: title, company, last-modified date with size, company
 * logo and a list of its attachments. Button clicks are forwarded to the hosting activity through
 * OnProjectPropertiesListener. Instances come from get, which stores the project in a field, and
 * onCreateView fills the views from it. The attachment list merges navigation images into one
 * gallery row. It opens every other handled type in a matching viewer activity, the in-app web
 * viewer or FileOpener. Touch listeners on the list and on each row tell enclosing ScrollViews not
 * to intercept their gestures.
 */
package com.calretor.domus3d360;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calretor.domus3d360.dataPersistence.FilesHelper;
import com.calretor.domus3d360.dataPersistence.fileSystem.FilesManager;
import com.calretor.domus3d360.imageGallery.fullscreenSlider.FullScreenViewActivity;
import com.calretor.domus3d360.project.LocalProject;
import com.calretor.domus3d360.project.ProjectAttachment;
import com.calretor.domus3d360.project.ProjectAttachmentGallery;
import com.calretor.domus3d360.project.ProjectAttachmentVirtualTour;
import com.calretor.domus3d360.utilities.FileOpener;
import com.calretor.domus3d360.vision3d.fullscreen.Vision3dActivity;
import com.calretor.domus3dviewer.navigation3d.UnityPlayerActivity;
import com.calretor.domus3dviewer.panostereo.CardboardActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class ProjectPropertiesFragment extends Fragment {


    /**
     * The attachments list. It is also the container whose ScrollView ancestors are told not to
     * intercept touches, both for the list itself and for each of its rows.
     */
    private ListView listFiles;
    /**
     * Assigned in onAttach, so it is set before any click handler can run. It is either the host
     * activity or a fallback that only reports the missing interface.
     */
    private OnProjectPropertiesListener listener;

    /**
     * Implemented by the hosting activity. canIOpenCardBoardViewer decides how a virtual tour
     * opens: true goes straight to the web viewer, while false first asks the user to choose
     * between cardboard and web viewer.
     */
    public interface OnProjectPropertiesListener {
        void onDeleteClicked(LocalProject project);

        void onRenameClicked(LocalProject project);

        void onContactDesignerClicked(LocalProject project);

        void onCloseClicked(LocalProject project);

        boolean canIOpenCardBoardViewer();
    }

    /**
     * Set only through get, before the fragment is shown; onCreateView reads it to fill every
     * view.
     */
    private LocalProject project;
    /**
     * Sets the list height to at most maxChildren rows, plus dividers and padding. Example: 3 rows
     * of 60px, divider 2, padding 8 top and 8 bottom, max 5 gives 180 + 2*2 + 16 = 200. The
     * divider term counts only the shown rows, so with 7 items and max 5 it adds 4 dividers.
     */
    private static void setListViewHeightBasedOnChildren(int maxChildren, ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;

        // The loop stops at whichever comes first, the item count or maxChildren, so a long list
        // keeps the capped height and scrolls inside it.
        for (int i = 0; i < listAdapter.getCount() && i < maxChildren; i++) {
            // No convertView is passed, so the adapter builds a fresh row for each measurement.
            // These rows also get click listeners but are only measured and then dropped.
            View listItem = listAdapter.getView(i, null, listView);
            // Zero is an unspecified MeasureSpec, so each row reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With an empty adapter the row count term is zero, so the divider part becomes minus one
        // divider height.
        params.height = totalHeight + (listView.getDividerHeight() * (Math.min(listAdapter.getCount(), maxChildren) - 1)) + listView.getPaddingBottom() + listView.getPaddingTop();
        listView.setLayoutParams(params);
    }

    /**
     * Used in place of the constructor. The project goes into a field rather than the arguments
     * Bundle.
     */
    public static ProjectPropertiesFragment get(LocalProject project) {
        ProjectPropertiesFragment ret = new ProjectPropertiesFragment();
        ret.setProject(project);
        return ret;

    }

    private void setProject(LocalProject project) {
        this.project = project;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View ret = inflater.inflate(R.layout.fragment_project_properties, container, false);

        listFiles = (ListView) ret.findViewById(R.id.projectProperties_files);
        // This runs before the null check, so the touch handling is installed even when no project
        // is set.
        makeMyScrollSmart(listFiles, listFiles);

        // Without a project the layout keeps its default contents and no button listeners are
        // attached.
        if (project == null) {
            return ret;
        }
        Log.d("PROJECT_PROPERTIES", "Project keycode: " + project.getKeycode());
        Log.d("PROJECT_PROPERTIES", "Project id: " + project.getProject_id());

        TextView projectTitle = (TextView) ret.findViewById(R.id.projectProperties_projectName);
        TextView projectAuthor = (TextView) ret.findViewById(R.id.projectProperties_projectAuthor);
        TextView projectUpdate = (TextView) ret.findViewById(R.id.projectProperties_projectDetails);
        ImageView projectImage = (ImageView) ret.findViewById(R.id.projectProperties_image);
        // This is the same view as listFiles, looked up again; the adapter and height are applied
        // to it.
        ListView projectAttachments = (ListView) ret.findViewById(R.id.projectProperties_files);


        projectTitle.setText(project.getDescription());
        projectAuthor.setText(project.getCompanyName());
        // Built from the localized LAST_UPDATE label, the modification date in the locale's short
        // date format, and the project size in megabytes in parentheses.
        projectUpdate.setText(getString(R.string.LAST_UPDATE) + " " + DateFormat.getDateInstance(DateFormat.SHORT).format(project.getParsedModificationDate()) + " (" + project.getProjectSizeMB() + "MB)");
        // A missing logo file, or a null logo entry surfacing as a NullPointerException, only
        // skips the image; the rest of the screen still fills in.
        try {
            projectImage.setImageBitmap((new FilesHelper(getContext())).getManager().readImage(project.getCompanyLogoFile().getLocalPath()));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("PROJECT_PROPS_FRAGMENT", "Can't access to the image", e);
        }
        catch (NullPointerException e) {
            e.printStackTrace();

        }
       // Navigation images collapse into one gallery row, so the list can have fewer rows than the
       // project has attachments.
       projectAttachments.setAdapter(new AttachmentAdapter(getActivity(),project.getLocalPreview(), project.getAttachments()));
       // The row cap comes from an integer resource; attachments beyond it are reached by
       // scrolling inside the list.
       setListViewHeightBasedOnChildren((getResources().getInteger(R.integer.project_properties_max_attachments_num)), projectAttachments);
        // Each button hands the current project to the listener. Rename and contact designer are
        // wired here but hidden further down.
        ret.findViewById(R.id.projectProperties_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteClicked(project);
            }
        });

        ret.findViewById(R.id.projectProperties_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloseClicked(project);
            }
        });

        ret.findViewById(R.id.projectProperties_rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRenameClicked(project);
            }
        });

        ret.findViewById(R.id.projectProperties_contactDesigner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onContactDesignerClicked(project);
            }
        });

        // The rename and contact designer buttons are hidden
        ret.findViewById(R.id.projectProperties_rename).setVisibility(View.GONE);
        ret.findViewById(R.id.projectProperties_contactDesigner).setVisibility(View.GONE);

        return ret;
    }

    /**
     * A host that implements the interface becomes the listener. Any other host gets a fallback
     * that logs and toasts an error for every button. The fallback also lets virtual tours open
     * directly in the web viewer.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnProjectPropertiesListener) {
            listener = (OnProjectPropertiesListener) context;
        } else {
            listener = new OnProjectPropertiesListener() {

                private void showError() {

                    Log.e(ProjectPropertiesFragment.class.getName(), "Calling activity should implements " + OnProjectPropertiesListener.class.getName());
                    Toast.makeText(getContext(), "ERROR: Calling activity should implements OnProjectPropertiesListener", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onDeleteClicked(LocalProject project) {
                    showError();
                }

                @Override
                public void onRenameClicked(LocalProject project) {
                    showError();
                }

                @Override
                public void onContactDesignerClicked(LocalProject project) {
                    showError();
                }

                @Override
                public void onCloseClicked(LocalProject project) {
                    showError();
                }

                // Returning true sends virtual tours straight to the web viewer without asking.
                @Override
                public boolean canIOpenCardBoardViewer() {
                    return true;
                }
            };
        }
    }


    /**
     * Backs the attachment list with its own row list: every attachment except navigation images,
     * then one gallery entry holding those images when there is at least one.
     */
    private class AttachmentAdapter extends BaseAdapter {
        private final Context context;
        private final List<ProjectAttachment> attachments;


        public AttachmentAdapter(Context context,String local_preview, List<ProjectAttachment> list) {
            this.context = context;

            // The rows live in a separate list; the passed list is only iterated here.
            attachments = new ArrayList<>();
            // The gallery takes its project number from the first attachment; with none it stays
            // empty and is not shown. The local preview is passed to the gallery as well.
            ProjectAttachmentGallery gallery = new ProjectAttachmentGallery(list.isEmpty() ? 0 : list.get(0).getProjectNumber(), getContext().getString(R.string.IMAGE_GALLERY),local_preview);

            // Navigation images go into the gallery and everything else becomes its own row. A
            // PDF, two navigation images and a tour give three rows: PDF, tour, then the gallery
            // with two images.
            for (ProjectAttachment projectAttachment : list) {
                switch (projectAttachment.getFileType())
                {
                    case VIRTUALNAVIMAGE:
                    case LASTVIRTUALNAVIMAGE:
                        gallery.add(projectAttachment);
                        break;
                    default:
                        attachments.add(projectAttachment);
                        break;
                }
            }
            // A non-empty gallery is appended after all other rows, so it is always the last row.
            if (gallery.size() > 0)
                attachments.add(gallery); // Add all the images as gallery
        }


        @Override
        public int getCount() {
            return attachments.size();
        }


        @Override
        public ProjectAttachment getItem(int position) {
            return attachments.get(position);
        }


        @Override
        public long getItemId(int position) {
            return 0;
        }


        /**
         * Reuses convertView when one is given, then rebinds the name, icon and click action. Each
         * case in the switch sets both the icon and a new click listener, replacing whatever a
         * recycled row held.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {

                convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_project_properties, parent, false);
            }
            // Declared final so the anonymous click listeners below can capture it.
            final ProjectAttachment projectAttachment = getItem(position);
            TextView attachmentName = (TextView) convertView.findViewById(R.id.adapter_project_properties_attachment_description);
            ImageView attachmentImage = (ImageView) convertView.findViewById(R.id.adapter_project_properties_attachment_image);
            attachmentName.setText(projectAttachment.getName());

            // Click handlers use this manager to turn the attachment's stored path into an
            // absolute file at the moment of the click.
            final FilesManager storageManager = new FilesHelper(context).getManager();

            // Each row also stops the list's ScrollView ancestors from intercepting its touches.
            makeMyScrollSmart(convertView, listFiles);

            switch (projectAttachment.getFileType()) {
                // Paper layouts open in the in-app web viewer in local-file mode, given the
                // absolute path of the attachment's first file.
                case PAPERLAYOUT:
                    attachmentImage.setImageResource(R.drawable.project_info_generic_file);

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                Intent layoutInWebView = new Intent(getContext(), WebViewerActivity.class);
                                layoutInWebView.putExtra(WebViewerActivity.KEY_CONNECTION_MODE, WebViewerActivity.CONNECTION_MODE_FILE);
                                layoutInWebView.putExtra(WebViewerActivity.KEY_URL, storageManager.openFile(projectAttachment.getFilePath1()).getAbsolutePath());
                                startActivity(layoutInWebView);
                        }
                    });
                    break;
                // Videos, info documents and untyped files are handed to FileOpener. An
                // IOException there is only printed, and the click has no further effect.
                case VIRTUALNAVVIDEO:
                    attachmentImage.setImageResource(R.drawable.project_info_generic_file);

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                FileOpener.openFile(context, storageManager.openFile(projectAttachment.getFilePath1()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case INFODOC:
                    // Same opening path as videos, only with the PDF icon.
                    attachmentImage.setImageResource(R.drawable.project_info_pdf);

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                FileOpener.openFile(context, storageManager.openFile(projectAttachment.getFilePath1()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                // Navigation data goes to the Unity player activity under the "path" extra.
                case PROTOBUFNAVDATA:
                    attachmentImage.setImageResource(R.drawable.project_info_joystick);

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent unityIntent = new Intent(getContext(), UnityPlayerActivity.class);
                            unityIntent.putExtra("path", storageManager.openFile(projectAttachment.getFilePath1()).getAbsolutePath());
                            startActivity(unityIntent);
                        }
                    });
                    break;
                // When canIOpenCardBoardViewer is true, the tour opens directly in the web viewer
                // with script, overview, file access and viewport options on. Otherwise a dialog
                // offers cardboard (yes), web viewer (no) or cancel.
                case VIRTUALTOUR:
                    attachmentImage.setImageResource(R.drawable.project_info_pano);

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener.canIOpenCardBoardViewer()) {
                                Intent tourInWebView = new Intent(getContext(), WebViewerActivity.class);
                                tourInWebView.putExtra(WebViewerActivity.KEY_CONNECTION_MODE, WebViewerActivity.CONNECTION_MODE_FILE);
                                // The URL is the tour's execution file, resolved through
                                // ProjectAttachmentVirtualTour, not the attachment's first file
                                // path.
                                tourInWebView.putExtra(WebViewerActivity.KEY_URL, storageManager.openFile(new ProjectAttachmentVirtualTour(projectAttachment).getVirtualTourExecutionFile()).getAbsolutePath());
                                tourInWebView.putExtra(WebViewerActivity.JAVASCRIPT, true);
                                tourInWebView.putExtra(WebViewerActivity.OVERVIEW, true);
                                tourInWebView.putExtra(WebViewerActivity.FILES, true);
                                tourInWebView.putExtra(WebViewerActivity.VIEWPORT, true);
                                startActivity(tourInWebView);
                            } else {

                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                // The dialog cannot be dismissed by back or outside taps; the
                                // neutral button closes it without opening anything.
                                builder.setMessage(R.string.OPENMODE).setCancelable(false).
                                        setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        Intent cardboardIntent = new Intent(getContext(), CardboardActivity.class);
                                        Log.w("UNITY VERSION","version 2.2.0");
                                        // The cardboard viewer gets the tour's cardboard path
                                        // rather than the web execution file.
                                        cardboardIntent.putExtra("path", storageManager.openFile(new ProjectAttachmentVirtualTour(projectAttachment).getCardboardPath()).getAbsolutePath());
                                        startActivity(cardboardIntent);
                                    }
                                }).setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Builds the same web viewer intent as the direct branch,
                                        // with the same options.
                                        Intent tourInWebView = new Intent(getContext(), WebViewerActivity.class);
                                        tourInWebView.putExtra(WebViewerActivity.KEY_CONNECTION_MODE, WebViewerActivity.CONNECTION_MODE_FILE);
                                        tourInWebView.putExtra(WebViewerActivity.KEY_URL, storageManager.openFile(new ProjectAttachmentVirtualTour(projectAttachment).getVirtualTourExecutionFile()).getAbsolutePath());
                                        tourInWebView.putExtra(WebViewerActivity.JAVASCRIPT, true);
                                        tourInWebView.putExtra(WebViewerActivity.OVERVIEW, true);
                                        tourInWebView.putExtra(WebViewerActivity.FILES, true);
                                        tourInWebView.putExtra(WebViewerActivity.VIEWPORT, true);
                                        startActivity(tourInWebView);

                                    }
                                }).setNeutralButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                    });

                    break;
                // The cast assumes a row of this type is the ProjectAttachmentGallery built in the
                // constructor. The full-screen slider starts at the first image, with each path
                // made absolute under the storage folder.
                case GALLERY:
                    attachmentImage.setImageResource(R.drawable.project_info_gallery);

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getContext(), FullScreenViewActivity.class);
                            i.putExtra("position", 0);
                            i.putExtra("imagePaths", ((ProjectAttachmentGallery) projectAttachment).getAbsoluteImagePaths(storageManager.getAbsoluteFolderPath()));
                            startActivity(i);
                        }
                    });

                    break;
                // Vision 3D receives the tour folder rather than a single file, under the
                // VISION3D_PATH extra.
                case VISION3D:
                    attachmentImage.setImageResource(R.drawable.project_info_fingerprint);

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent vision3dIntent = new Intent(getContext(), Vision3dActivity.class);
                            vision3dIntent.putExtra("VISION3D_PATH", storageManager.openFile(new ProjectAttachmentVirtualTour(projectAttachment).getVirtualTourFolder()).getAbsolutePath());
                            startActivity(vision3dIntent);
                        }
                    });
                    break;
                case NOTYPE:
                    attachmentImage.setImageResource(R.drawable.project_info_generic_file);

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                FileOpener.openFile(context, storageManager.openFile(projectAttachment.getFilePath1()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
            }

            return convertView;
        }


    }

    // Keeps enclosing ScrollViews from stealing the touch events of the given view
    private void makeMyScrollSmart(View view, final View container) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press, release and cancel each reach up from container to its ScrollView
                // ancestors; other actions such as moves do nothing here.
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    requestDisallowParentInterceptTouchEvent(container, true);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    requestDisallowParentInterceptTouchEvent(container, true);
                }
                // Returning false leaves the event to the view's own handling, so list scrolling
                // and row clicks still work.
                return false;

            }
        });
    }

    /**
     * Walks up from container through every View ancestor and sets the flag on each ScrollView it
     * meets, so nested ScrollViews are all covered. The walk stops at the first parent that is not
     * a View, such as the view root.
     */
    private void requestDisallowParentInterceptTouchEvent(View container,Boolean value) {
        View parent = container;
        while ((parent.getParent() != null) && (parent.getParent() instanceof View)) {
            if (parent.getParent() instanceof ScrollView) {
                parent.getParent().requestDisallowInterceptTouchEvent(value);
            }

            parent = (View)parent.getParent();
        }
    }

}
