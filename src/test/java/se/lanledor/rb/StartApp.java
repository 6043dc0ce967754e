package se.lanledor.rb;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command: runs the app as the device would and prints what the screen holds.
 * mvn -B test -Dtest=StartApp [-Dobb=true] [-Dpng=screen.png]
 * With -Dobb=true a file of the size the activity checks is laid where the expansion file lies.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class StartApp {
    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("obb"))
            Game.layExpansionFile(Game.OBB_SIZE);
        Game.hostDownloader();
        RobberybobActivity activity = Game.launch().get();
        Game.deliverServiceStart();
        Game.idle(2500);
        if (activity.getRenderer() != null) {
            // No GL surface exists here: the start plays the surface's part, and the engine's,
            // which calls removeLoadingScreen when its loading is done.
            activity.getRenderer().onSurfaceCreated(Game.GL, null);
            activity.getRenderer().onSurfaceChanged(Game.GL, 800, 480);
            activity.getRenderer().onDrawFrame(Game.GL);
            activity.removeLoadingScreen();
            Game.idle(100);
        }
        View root = activity.getWindow().getDecorView();
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png);
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        String id = "";
        try {
            id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            // an id made at run time has no name
        }
        String text = view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
