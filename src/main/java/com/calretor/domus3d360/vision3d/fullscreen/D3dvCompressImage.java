/*
 * Shrinks an image file so it fits within 1600 by 1200 pixels, keeping its aspect ratio, applies
 * any EXIF rotation, and writes the result as PNG over the same file. resizeImage reads the bounds
 * first, fully decodes the original, scales it into a new bitmap through a matrix, and returns the
 * unchanged path.
 */
package com.calretor.domus3d360.vision3d.fullscreen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class D3dvCompressImage {

    public String resizeImage(String imagePath){
        BitmapFactory.Options factory = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight; no pixels are decoded.
        factory.inJustDecodeBounds = true;

        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, factory);

        int outHeightResize = factory.outHeight;
        int outWidthResize = factory.outWidth;

        float ratio = (float) outWidthResize / outHeightResize;

        // The 4:3 ratio of 1600 by 1200 picks which side is capped. A 3000 by 2000 image has ratio
        // 1.5, so width becomes 1600 and height becomes 1600/3000*2000 = 1066, while a 2000 by
        // 3000 image becomes 800 by 1200. Images already within both limits keep their size.
        if (outHeightResize > 1200 || outWidthResize > 1600) {
            if (ratio < 1.3333334f) {
                outWidthResize = (int) (1200 / (float) outHeightResize * outWidthResize);
                outHeightResize = 1200;
            } else if (ratio > 1.3333334f) {
                outHeightResize = (int) (1600 / (float) outWidthResize * outHeightResize);
                outWidthResize = 1600;
            } else {
                outHeightResize = 1200;
                outWidthResize = 1600;
            }
        }

        factory.inJustDecodeBounds = false;
        factory.inPurgeable = true;
        factory.inInputShareable = true;
        factory.inTempStorage = new byte[16 * 1024];

        try {
            // The original is decoded at full size, so this step and the target bitmap below are
            // where an OutOfMemoryError can surface; it is logged and rethrown to the caller.
            bitmap = BitmapFactory.decodeFile(imagePath, factory);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
            throw exception;
        }

        Bitmap scaledBitmap  = null;
        try{
            scaledBitmap = Bitmap.createBitmap(outWidthResize, outHeightResize, Bitmap.Config.ARGB_8888);
        }catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            throw oom;
        }

        float photoWidth = factory.outWidth;
        float photoHeight = factory.outHeight;

        // Scaling about the target centre, with the source drawn centred on that point, maps the
        // whole source onto the whole target.
        float scaleX = outWidthResize/photoWidth;
        float scaleY = outHeightResize/photoHeight;
        float pivotX = outWidthResize/2.0f;
        float pivotY = outHeightResize/2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scaleX, scaleY, pivotX, pivotY);

        Canvas canvas = new  Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, pivotX - bitmap.getWidth()/2, pivotY - bitmap.getHeight()/2, new  Paint(Paint.FILTER_BITMAP_FLAG));

        try {
            ExifInterface ei = new ExifInterface(imagePath);
            // Orientation comes from the original file's EXIF tags; a 90 or 270 rotation swaps the
            // output's width and height.
            int orientation = ei.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Log.d("EXIF", "Exif: " + orientation);

            Matrix matrix = new  Matrix();

            // Any other orientation value leaves the image unrotated.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }

            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,    true);
        } catch (IOException e) {
            // If the tags cannot be read, the image is left unrotated.
            e.printStackTrace();
        }

        FileOutputStream fileOutputStream  = null;
        try {
            // The file keeps its name whatever its format but now holds PNG data. Quality 80 has
            // no effect on lossless PNG, and write errors are only logged.
            fileOutputStream  = new FileOutputStream(imagePath);
            scaledBitmap.compress(Bitmap.CompressFormat.PNG, 80, fileOutputStream );
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return imagePath;
    }
}
