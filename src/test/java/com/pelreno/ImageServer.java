package com.pelreno;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelreno.model.GlobalScope;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The image server for tests: serves stubs/imageserver with its addresses pointed at itself, and
 * points the app at it. The catalog, cached in a static, is cleared as the app's start would find it.
 */
final class ImageServer {

    private static final ExecutorService background = Executors.newSingleThreadExecutor();
    private static final AtomicInteger running = new AtomicInteger();

    static MockWebServer start() throws IOException {
        final MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    String text = new String(Files.readAllBytes(Paths.get("stubs/imageserver" + request.getPath())),
                            StandardCharsets.ISO_8859_1);
                    return new MockResponse().setBody(new Buffer().writeString(
                            text.replace("http://localhost:8000/", server.url("/").toString()),
                            StandardCharsets.ISO_8859_1));
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start();
        Globals.ImagesUrl = server.url("/").toString();
        GlobalScope.result = null;
        // The app's background tasks run one after another on a thread of their own, as
        // AsyncTask's serial executor runs them, and are counted so that tests can wait for them.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            background.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
        return server;
    }

    /**
     * Waits for the app's background tasks, then runs what they posted to the main thread, until
     * neither has anything left: the main thread sees each task's work only once it is done.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            if (running.get() > 0) {
                Thread.sleep(25);
            } else if (shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        throw new AssertionError("background tasks still running");
    }
}
