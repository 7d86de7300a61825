// The start command's runner (see README): the device boots, the launcher activity starts as from
// the home screen, and what it shows is printed. Not a test: surefire runs it only when named.
package standin;

import android.content.Intent;

import com.garvitro.MusicMP3LyricsFinder.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h914dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.start(new File(System.getProperty("music.dir", "stubs/library")));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        Device.settle();
        System.out.println("===== screen =====\n" + Device.screen(app.get()) + "==================");
    }
}
