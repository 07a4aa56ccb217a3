/*
 * Waits until the grid has drawn both downloaded projects as child views. It then paints the
 * window's decor view into an ARGB_8888 bitmap of the same size and writes it as a PNG.
 * FileOutputStream does not create folders, so the target folder must already exist.
 */
package com.calretor.domus3d360;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start: the app with two projects downloaded from the cloud stand-in, its screen
 * saved as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void start() throws Exception {
        downloadPublic("KC2");
        downloadPublic("KC4");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.projectListGrid);
        // Waits on child views rather than on the adapter count so that the rows are laid out
        // before the screen is drawn.
        waitFor(() -> grid.getChildCount() == 2);

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so Android ignores the quality value of 100 here.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(2, grid.getAdapter().getCount());
    }
}
