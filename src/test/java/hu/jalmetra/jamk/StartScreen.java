package hu.jalmetra.jamk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import hu.jalmetra.EContentViewer.db.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Does the launcher's part with Robolectric as the host: puts the rows of an SQL file into the
 * app's database, starts the activity named with the extras given, and saves a screenshot of its
 * screen into target/screens (and, for the content screen, the page that its web view loaded).
 * <pre>
 * mvn -B test -Dtest=StartScreen -Dsql=examples/content.sql -Dactivity=game.QuizGameActivity \
 *     -Dextras="lang=hu level_id=1 game_id=1 task_id=1 game_item_id=1"
 * </pre>
 * An extra is a whole number, a list of whole numbers with commas (an int array) or a string.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        SQLiteDatabase db = DBHelper.getInstance(TestSupport.app()).getWritableDatabase();
        String sql = new String(Files.readAllBytes(new File(System.getProperty("sql")).toPath()), StandardCharsets.UTF_8);
        for (String statement : sql.split(";\\s*\\n")) {
            if (!statement.trim().isEmpty()) {
                db.execSQL(statement);
            }
        }

        Class<?> screen = Class.forName("hu.jalmetra.jamk." + System.getProperty("activity"));
        Intent intent = new Intent(TestSupport.app(), screen);
        for (String extra : System.getProperty("extras", "").trim().split("\\s+")) {
            if (extra.isEmpty()) {
                continue;
            }
            String[] keyValue = extra.split("=", 2);
            if (keyValue[1].contains(",")) {
                String[] items = keyValue[1].split(",");
                int[] values = new int[items.length];
                for (int i = 0; i < items.length; i++) {
                    values[i] = Integer.parseInt(items[i].trim());
                }
                intent.putExtra(keyValue[0], values);
            } else if (keyValue[1].matches("-?\\d+")) {
                intent.putExtra(keyValue[0], Integer.parseInt(keyValue[1]));
            } else {
                intent.putExtra(keyValue[0], keyValue[1]);
            }
        }

        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        File dir = new File("target/screens");
        dir.mkdirs();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(dir, screen.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getPath());
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        if (content instanceof WebView) {
            File html = new File(dir, screen.getSimpleName() + ".html");
            Files.write(html.toPath(), shadowOf((WebView) content).getLastLoadDataWithBaseURL().data.getBytes(StandardCharsets.UTF_8));
            System.out.println("page: " + html.getPath());
        }
    }
}
