/*
 * Builds an ACTION_SEND intent that shares one JPEG image with a subject and a text body. The body
 * lists each item on its own line as code, description and collection separated by dashes, in the
 * collection's iteration order, and ends with the project name.
 */
package com.calretor.domus3d360.vision3d.fullscreen;

import android.content.Intent;
import android.net.Uri;

import java.util.Collection;

public class D3dVisionEmailShareTemplateBuilder {

    public Intent build(String subject, Uri imagePath, Collection<ProjectInfo3dVision> items, String projectName){
        Intent itemIntent = new Intent(android.content.Intent.ACTION_SEND);
        itemIntent .putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        itemIntent.setType("image/jpeg");
        itemIntent.putExtra(Intent.EXTRA_STREAM, imagePath);
        StringBuilder sb = new StringBuilder();
        for (ProjectInfo3dVision item : items) {
            sb.append(buildItem(item));
            sb.append("\n");
        }
        // Together with the format below, this puts four line breaks between the last item line
        // and the project name.
        sb.append("\n\n");
        sb.append(String.format("\n\n%s", projectName));
        itemIntent.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());
        return itemIntent;
    }

    public String buildItem(ProjectInfo3dVision item){
        return String.format("%s - %s - %s", item.getItemCode(), item.getItemDescription(), item.getItemCollection());
    }

}
