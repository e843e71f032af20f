package com.pelvonor.chat;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.pelvonor.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command (mvn -B -q test -Dtest=StartApp; not one of the tests): starts the stand-in
 * server, launches the app from its launcher entry as Android does and follows the screens it opens by itself;
 * then writes a PNG of the screen reached, with a dialog shown over it if any (target/start-screen.png, or
 * -Dscreen=file), and prints that screen's visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        StubServer server = TestApp.startServer();
        try {
            Activity screen = TestApp.launch();
            while (screen.isFinishing()) screen = TestApp.next(screen);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            View root = screen.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shot);
            root.draw(canvas);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View top = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
            if (top != null) {
                canvas.drawColor(Color.argb(100, 0, 0, 0));
                canvas.translate((shot.getWidth() - top.getWidth()) / 2f, (shot.getHeight() - top.getHeight()) / 2f);
                top.draw(canvas);
            }
            File file = new File(System.getProperty("screen", "target/start-screen.png"));
            try (FileOutputStream out = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen reached: " + screen.getClass().getName() + " (stand-in server " + server.url() + ")");
            System.out.println("Visible texts: " + TestApp.visibleTexts(root));
            if (top != null) System.out.println("Dialog over it: " + TestApp.visibleTexts(top));
            System.out.println("Picture: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
