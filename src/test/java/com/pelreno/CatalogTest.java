/*
 * Checks how the emoji and GIF screens get their catalog from the stub image server. Each test
 * starts the server and MainActivity, then calls open to tap a main-screen button and wait with
 * ImageServer.settle for the download work. open then builds the started EmojiActivity by hand and
 * returns its list adapter, whose items are String headers and ImageData arrays. share taps an
 * image and reads the shared bytes back through the content URI. stop settles again before
 * shutting the server down.
 */
package com.pelreno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelreno.model.GlobalScope;
import com.pelreno.model.ImageData;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    private MockWebServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void start() throws Exception {
        // ImageServer.start points Globals.ImagesUrl at the server and clears the cached catalog,
        // so it must run before MainActivity is set up.
        server = ImageServer.start();
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void stop() throws Exception {
        // Settling first lets queued tasks finish before the server closes, so none fail against a
        // shut-down server or spill into the next test.
        ImageServer.settle();
        server.shutdown();
    }

    private EmojiActivity screen;
    private ListView list;

    private ListAdapter open(int button) throws Exception {
        Touch.tap(main.get().findViewById(button));
        // Without settling, the next started activity could still be missing, because the screen
        // opens only after the catalog work posts back to the main thread.
        ImageServer.settle();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        screen = Robolectric.buildActivity(EmojiActivity.class, next).setup().get();
        list = screen.findViewById(android.R.id.list);
        return list.getAdapter();
    }

    /** Taps the first image of the list's row at that position; gives the bytes that it shares. */
    private byte[] share(int row) throws Exception {
        // getView with no convertView inflates a fresh row; its first child is the row's first
        // image.
        ViewGroup images = (ViewGroup) list.getAdapter().getView(row, null, list);
        Touch.tap(images.getChildAt(0));
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The receiving app can read the content URI only because of this grant flag.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Reading through the content resolver goes through the app's provider, so this checks the
        // bytes as served rather than the file directly.
        try (InputStream in = screen.getContentResolver().openInputStream(stream)) {
            return in.readAllBytes();
        }
    }

    private static byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(Paths.get(path));
    }

    private static String header(ListAdapter adapter, int position) {
        return ((TextView) adapter.getView(position, null, null).findViewById(R.id.label)).getText().toString();
    }

    @Test
    public void newerCatalogDownloadsEveryImageAndStoresIt() throws Exception {
        ListAdapter emojis = open(R.id.btnEmojis);

        // A max and progress of 8 mean one dialog step per image; the 1 + 8 requests below are the
        // catalog plus those eight files.
        assertEquals(8, main.get().dialog.getMax());
        assertEquals(8, main.get().dialog.getProgress());
        assertEquals(2, GlobalScope.preferences.getImagesVersion());
        assertEquals(1 + 8, server.getRequestCount());
        assertEquals("Night sky", header(emojis, 0));
        assertEquals(2, emojis.getCount());
        // Item 0 is the header, so item 1 is the first ImageData row.
        ImageData star = ((ImageData[]) emojis.getItem(1))[0];
        assertTrue(star.getResourcePathHd().startsWith("file://"));
        assertArrayEquals(bytes("stubs/imageserver/files/star_hd.png"),
                bytes(star.getResourcePathHd().substring("file://".length())));
        assertArrayEquals(bytes("stubs/imageserver/files/star_hd.png"), share(1));
        assertTrue(new File(main.get().getFilesDir(), "image_result.json").exists());

        // On resume, the main buttons take the tab names of the new catalog, SMILEYS and CLIPS, in
        // place of the defaults.
        main.pause().resume();
        assertEquals("SMILEYS", ((Button) main.get().findViewById(R.id.btnEmojis)).getText().toString());
        assertEquals("CLIPS", ((Button) main.get().findViewById(R.id.btnGIFs)).getText().toString());
    }

    @Test
    public void anImageTheServerRefusesKeepsItsAddressAndTheRestIsStored() throws Exception {
        // The stock dispatcher is kept so that every other path is still served from the stubs.
        final Dispatcher files = server.getDispatcher();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                return request.getPath().equals("/files/leaf_hd.png")
                        ? new MockResponse().setResponseCode(404) : files.dispatch(request);
            }
        });
        // The second image of row 1 is the one whose HD file the server refuses with 404.
        ImageData leaf = ((ImageData[]) open(R.id.btnEmojis).getItem(1))[1];

        // The new version is still recorded although one image failed: the refused HD path keeps
        // its server address, while the other path became a local file.
        assertEquals(2, GlobalScope.preferences.getImagesVersion());
        assertTrue(leaf.getResourcePath().startsWith("file://"));
        assertEquals(server.url("/files/leaf_hd.png").toString(), leaf.getResourcePathHd());
    }

    @Test
    public void sameVersionUsesTheStoredCatalogInOneStep() throws Exception {
        // A stored version equal to the server's skips the image downloads, giving one request and
        // a dialog max of 1; the headers then come from the catalog already on the device, not the
        // server's Night sky.
        GlobalScope.preferences.setImagesVersion(2);
        ListAdapter emojis = open(R.id.btnEmojis);

        assertEquals(1, main.get().dialog.getMax());
        assertEquals(1, server.getRequestCount());
        assertEquals("Campus", header(emojis, 0));
    }

    @Test
    public void tappingAnImageSharesItsBytesAndLogsTheShare() throws Exception {
        GlobalScope.preferences.setImagesVersion(2);
        // As after the process is restored straight into the list, where MainActivity never ran.
        ReflectionHelpers.setStaticField(AnalyticsManager.class, "instance", null);
        open(R.id.btnEmojis);
        // Row 1 of this catalog is a bundled asset, so the shared bytes equal the asset file.
        assertArrayEquals(bytes("src/main/assets/smile_hd.png"), share(1));
        // The share must still be logged under the analytics tag even though the instance was
        // cleared above.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("share_png_smile_app")));

        // The app returns to the main screen before the GIF list is opened, as a user would.
        main.pause().resume();
        open(R.id.btnGIFs);
        assertArrayEquals(bytes("src/main/assets/wave_hd.gif"), share(1));
        Touch.tap(screen.findViewById(R.id.imvGoBack));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void errorAnswerFallsBackToTheBundledCatalog() throws Exception {
        // A QueueDispatcher answers only from its queue, so the catalog request gets the single
        // 500 response.
        server.setDispatcher(new okhttp3.mockwebserver.QueueDispatcher());
        server.enqueue(new MockResponse().setResponseCode(500));
        ListAdapter gifs = open(R.id.btnGIFs);

        // The bundled catalog has version 1, and the stored version stays 0 because nothing was
        // downloaded.
        assertEquals(1, GlobalScope.result.getVersion());
        assertEquals("Moves", header(gifs, 0));
        // Item 1 is an image row, so the bundled GIF section has at least one image.
        assertFalse(gifs.getItem(1) instanceof String);
        assertEquals(0, GlobalScope.preferences.getImagesVersion());
    }
}
