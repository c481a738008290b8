package com.pelreno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pelreno.model.GlobalScope;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The image server for tests: serves stubs/imageserver with its addresses pointed at itself, and
 * points the app at it. The catalog, cached in a static, is cleared as the app's start would find it.
 */
final class ImageServer {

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
        return server;
    }

    /** Runs the main looper until the activity has started another, as the catalog task does. */
    static Intent awaitStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("nothing started");
    }
}
