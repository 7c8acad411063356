/*
 * The app's start on this machine: Robolectric stands in for the Android device. It starts the
 * server from stubs/ on a local port (-Dport, default a free one), points Constant.kURL at it,
 * launches MainActivity, waits for the first screen to fill, and saves a picture of it as
 * target/first-screen.png. Run: mvn test -Dtest=StartApp
 */
package canberra.com.naturemapr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.SightingsServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        SightingsServer server = new SightingsServer(Integer.getInteger("port", 0)).start();
        Constant.kURL = server.baseUrl();
        System.out.println("Server at " + Constant.kURL);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView projects = (ListView) activity.findViewById(R.id.projectListView);
        for (int i = 0; i < 500 && (projects.getAdapter() == null || projects.getAdapter().getCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("First screen: " + projects.getAdapter().getCount() + " projects; picture in target/first-screen.png");
        server.stop();
    }
}
