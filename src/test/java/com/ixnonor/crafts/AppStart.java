/*
 * Runs the server as a separate java process and replays the activity launch chain under
 * Robolectric. It pumps the main looper until the home grid fills, lays the window out at a fixed
 * size, and then prints and draws it. The finally block destroys the server even if a step throws.
 */
package com.ixnonor.crafts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.books.summaries.R;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SplashScreen;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user does, under Robolectric: the stub content server, then the launcher
 * activity with the launcher intent. Prints the texts of the first screen once the categories
 * have arrived and writes a screenshot to target/app-start.png. Run with
 * {@code mvn -B test -Dtest=AppStart}; not part of the test suite. The server logs to target/content-server.log.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Process server = new ProcessBuilder("java", "stubs/ContentServer.java").redirectErrorStream(true)
                .redirectOutput(new File("target/content-server.log")).start();
        try {
            // A fixed pause gives the server process time to start listening. Nothing here checks
            // that it did.
            Thread.sleep(3000);
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            // Robolectric records the intents an activity starts instead of launching them, so
            // MainActivity is built from the one the splash recorded.
            MainActivity main = Robolectric.buildActivity(MainActivity.class,
                    shadowOf(splash).getNextStartedActivity()).setup().get();
            RecyclerView grid = main.findViewById(R.id.recyclerView);
            // Polls at most 100 times at 100 ms each, about 10 seconds. Each idle runs callbacks
            // queued on the main looper, such as HTTP responses delivered there.
            for (int i = 0; i < 100 && (grid.getAdapter() == null || grid.getAdapter().getItemCount() == 0); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View screen = main.getWindow().getDecorView();
            // The window is measured and laid out at 1080 by 1920 so its views have sizes before
            // they are printed and drawn. The bitmap below uses the same size.
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920);
            System.out.println("Screen title: " + main.getTitle());
            printTexts(screen);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File("target/app-start.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            server.destroy();
        }
    }

    private static void printTexts(View view) {
        // An invisible or gone view returns before its children are visited, so its whole subtree
        // is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
