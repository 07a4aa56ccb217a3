/*
 * Builds one TextView per item, showing its description on a rounded background and placed at the
 * item's balloon coordinates. The caller adds the returned views to a layout.
 */
package com.calretor.domus3d360.vision3d.fullscreen;

import android.app.Activity;
import android.widget.TextView;

import com.calretor.domus3d360.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MaterialDescription {

    private List<TextView> textViews;
    private TextView rowTextView;

    public List<TextView> createTextView(final Collection<ProjectInfo3dVision> collection, Activity activity) {
        // Each call starts a new list, so views from an earlier call are not included in the
        // result.
        textViews = new ArrayList<TextView>();
        for (ProjectInfo3dVision entry : collection) {
            int textPositionX = entry.getBalloonX();
            int textPositionY = entry.getBalloonY();
            rowTextView = new TextView(activity);
            rowTextView.setText(entry.getItemDescription());
            rowTextView.setBackgroundResource(R.drawable.rounded_corner);
            // setX and setY place the view in pixels within its eventual parent, using ballon_dx
            // and ballon_dy as parsed by OrderXMLHandler.
            rowTextView.setX(textPositionX);
            rowTextView.setY(textPositionY);
            textViews.add(rowTextView);
        }
        return textViews;
    }
}
