package com.branoto.chebbello;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command: opens MainActivity in its host, as a phone's launcher does, prints what the
 * screen shows and writes target/screenshot.png. Surefire's default includes leave it out of
 * `mvn test`; run it with `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        // setupActivity runs create through visible, so the list and labels are filled and the
        // window has a size before anything is read.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = activity.findViewById(R.id.tracks_listView);
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("track: " + list.getItemAtPosition(i));
        }
        System.out.println("time played: " + ((TextView) activity.findViewById(R.id.label_time_a)).getText());
        System.out.println("time left: " + ((TextView) activity.findViewById(R.id.label_time_b)).getText());

        View screen = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The class's NATIVE graphics mode is what makes draw paint real pixels here.
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and opening it fails if target does not
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
    }
}
