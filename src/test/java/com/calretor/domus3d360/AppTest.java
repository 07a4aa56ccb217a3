package com.calretor.domus3d360;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.FileProvider;
import android.widget.GridView;

import com.calretor.domus3d360.cloudServices.RESTinterrogations;
import com.calretor.domus3d360.dataPersistence.FilesHelper;
import com.calretor.domus3d360.dataPersistence.Preferences;
import com.calretor.domus3d360.project.RemoteProject;
import com.calretor.domus3d360.project.RemotePublicProjectListManager;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import cloud.CloudServer;

/**
 * Base of the app's tests: the cloud stand-in runs, once for the whole JVM, on this machine's
 * port 443, where the hosts file of the test JVM sends the code's host names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final String STARTED = "cloud.stand-in.started";

    @Before
    public void startCloud() throws Exception {
        synchronized (System.class) {
            if (System.getProperty(STARTED) == null) {
                HttpsServer server = CloudServer.start(new File("stubs/cloud"), 443);
                System.setProperty(STARTED, server.getAddress().toString());
            }
        }
        // FileProvider keeps the files folder of the first test, and each test has its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // the app keeps its paging and download state in statics, which outlive a test
        RESTinterrogations.counter = 0;
        RESTinterrogations.finished_job = false;
        RESTinterrogations.project_chunk = 30;
        RemoteProjectActivity.list = null;
        RemoteProjectActivity.task = null;
        RemoteProjectActivity.research = "";
        RemoteProjectActivity.counter_execute = 0;
        RemoteProjectActivity.isLoading = false;
        RemoteProjectActivity.downloading = false;
        RemoteProjectActivity.isDownloadInProgress = false;
        RemoteProjectActivity.size_array = 0;
        ShadowPausedAsyncTask.overrideExecutor(new OneTaskAtATime());
    }

    /**
     * Runs the app's AsyncTasks one at a time, each starting after the main thread has handled
     * the last one's result, as a device's main thread does well before a cloud reply comes.
     * Without it a reply can come before the main thread has read the previous one, and the
     * public list then misses its last page (RemoteProjectActivity reads the static finished_job).
     */
    private static class OneTaskAtATime implements Executor {
        private final Queue<Runnable> waiting = new ArrayDeque<>();
        private final Handler main = new Handler(Looper.getMainLooper());
        private boolean running;

        @Override
        public synchronized void execute(Runnable task) {
            waiting.add(task);
            next(false);
        }

        private synchronized void next(boolean finished) {
            if (finished) running = false;
            if (running || waiting.isEmpty()) return;
            running = true;
            Runnable task = waiting.poll();
            Thread thread = new Thread(() -> {
                task.run();
                main.post(() -> next(true));
            });
            thread.setDaemon(true);
            thread.start();
        }
    }

    /** The project grid that the activity shows, or null while none is shown. */
    protected static GridView grid(Activity activity) {
        return activity.findViewById(R.id.projectListGrid);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The folder the app stores projects in. */
    protected static File storage() {
        return new FilesHelper(context()).getManager().getFolder();
    }

    /** Logs in as the sample user anna, with a token from the cloud's login. */
    protected static void logInAsAnna() {
        Preferences preferences = new Preferences(context());
        preferences.setLogin("anna", "casa2026");
        preferences.setAuthentication(RESTinterrogations.login("anna:casa2026"));
    }

    /** Syncs the public list and downloads one project through the app's own manager. */
    protected static void downloadPublic(String keycode) {
        RemotePublicProjectListManager manager = new RemotePublicProjectListManager(context());
        for (RemoteProject project : manager.update()) {
            if (project.getKeycode().equals(keycode) && manager.downloadProject(project)) return;
        }
        throw new AssertionError(keycode + " not downloaded");
    }

    /**
     * Runs the main looper until the condition holds, as background tasks finish; fails after 60 s.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
