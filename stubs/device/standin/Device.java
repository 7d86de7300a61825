// Stand-in for the device around the app under Robolectric: it lays a music library into the
// emulated external storage, starts the web services' stand-in, registers the media library's
// stand-in as the device would, waits for the app's background loads and reads the screen.
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

public class Device {
    /** The app's AsyncTasks run one after another on this thread; working counts those not done. */
    private static final ExecutorService background = Executors.newSingleThreadExecutor();
    private static final AtomicInteger working = new AtomicInteger();

    /** Lays the given folder into external storage, then starts the stand-ins. */
    public static void start(File music) throws Exception {
        Path storage = Environment.getExternalStorageDirectory().toPath();
        try (Stream<Path> files = Files.walk(music.toPath())) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = storage.resolve(music.toPath().relativize(from).toString());
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        WebServices.start();
        Robolectric.setupContentProvider(MediaLibraryProvider.class, "media");
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            working.incrementAndGet();
            background.execute(() -> {
                try {
                    task.run();
                } finally {
                    working.decrementAndGet();
                }
            });
        });
    }

    /**
     * Runs the main looper until the app's AsyncTasks are done and their results are shown. The
     * looper waits while a task works, as on a device whose background work takes less than a
     * frame. The clock stands still, so a track plays on only when a caller lets time pass.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 20000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end;) {
            if (working.get() > 0) {
                quiet = 0;
            } else {
                shadowOf(Looper.getMainLooper()).idle();
                quiet++;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The text a person sees: the activity's window, then the dialog on top of it. */
    public static String screen(Activity activity) {
        StringBuilder text = new StringBuilder();
        read(activity.getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("--- dialog ---\n");
            read(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    private static void read(View view, StringBuilder text) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                read(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
