/*
 * Drives the app's input method without a running system. start sets up the InputBoard service,
 * binds it to an EditText holding "abc" with the cursor at the end, and inflates its board view.
 * It then settles the catalog download from the stub server. ViewToast gives toasts a view, and
 * MediaStoreFake, registered as "media", answers image lookups only for paths handed to the media
 * scanner and records deletions. The tests tap tabs, keys and images, then check the field's text,
 * the tab colours, the saved files and the deleted rows.
 */
package com.pelreno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelreno.keyboard.InputBoard;
import com.pelreno.keyboard.InputBoardView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PickerShadow.class, KeyboardTest.ViewToast.class})
public class KeyboardTest {

    /** Android's toast for an app that targets SDK 25: made with a view, unlike the host's. */
    @Implements(Toast.class)
    public static class ViewToast extends ShadowToast {
        /**
         * Delegates to ShadowToast so the toast is still recorded, then attaches a TextView so
         * getView does not return null.
         */
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            toast.setView(new TextView(context));
            return toast;
        }
    }

    /** The host's media store: a row for each scanned file; records what the app deletes. */
    public static class MediaStoreFake extends ContentProvider {
        /**
         * These lists are static because Robolectric creates the provider instance and the tests
         * read the lists through the class; onCreate clears them so each test starts empty.
         */
        static final List<String> rows = new ArrayList<>();
        static final List<String> deleted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            rows.clear();
            deleted.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the _ID column is returned, and args[0] is taken as the file path in the
            // selection.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID});
            if (ShadowMediaScannerConnection.getSavedPaths().contains(args[0])) {
                // The id is the path's position in rows, counting from 1: the first matching path
                // gets id 1, the next id 2. A repeated lookup of the same path appends it again
                // under a new id.
                rows.add(args[0]);
                cursor.addRow(new Object[] {rows.size()});
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Maps the URI's id back to the path it was issued for, so an id with no row throws
            // IndexOutOfBoundsException; it always reports one row deleted.
            deleted.add(rows.get((int) ContentUris.parseId(uri) - 1));
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MockWebServer server;
    private InputBoardView board;
    private EditText field;
    private ListView list;

    @Before
    public void start() throws Exception {
        server = ImageServer.start();
        // The input method's process may never have run MainActivity.
        ReflectionHelpers.setStaticField(AnalyticsManager.class, "instance", null);
        // MediaStore content URIs use the "media" authority, so registering under it routes the
        // app's media queries and deletes here.
        Robolectric.buildContentProvider(MediaStoreFake.class).create("media");

        InputBoard service = Robolectric.setupService(InputBoard.class);
        field = new EditText(RuntimeEnvironment.getApplication());
        field.setText("abc");
        field.setSelection(3);
        EditorInfo info = new EditorInfo();
        // The board's typing goes into field through this connection; onCreateInputConnection also
        // fills in info.
        service.onCreateInputMethodInterface().startInput(field.onCreateInputConnection(info), info);
        board = (InputBoardView) service.onCreateInputView();
        list = board.findViewById(android.R.id.list);
        // Waits for the catalog download started during setup, so the list holds the server's
        // sections before any test looks.
        ImageServer.settle();
    }

    @After
    public void stop() throws Exception {
        ImageServer.settle();
        server.shutdown();
    }

    private Button tab(int id) {
        return board.findViewById(id);
    }

    private String firstHeader() {
        // Item 0 of the list is the first section header, a String.
        return (String) list.getAdapter().getItem(0);
    }

    @Test
    public void tabsShowTheirSectionsAndTheActiveOneIsHighlighted() {
        int main = board.getResources().getColor(R.color.colorMain);
        int white = board.getResources().getColor(R.color.colorWhite);
        // Night sky and Game day come from the server's catalog, which shows the download in start
        // took effect.
        assertEquals("Night sky", firstHeader());
        assertEquals("SMILEYS", tab(R.id.imvEmojiOption).getText().toString());
        assertEquals("CLIPS", tab(R.id.imvGifOptionn).getText().toString());
        // The active tab's text is colorMain and the inactive one's is white; tapping GIFs swaps
        // them.
        assertEquals(main, tab(R.id.imvEmojiOption).getCurrentTextColor());

        Touch.tap(tab(R.id.imvGifOptionn));
        assertEquals("Game day", firstHeader());
        assertEquals(main, tab(R.id.imvGifOptionn).getCurrentTextColor());
        assertEquals(white, tab(R.id.imvEmojiOption).getCurrentTextColor());
    }

    /** Lays the keyboard out at the screen's width and taps it where a finger on the view lands. */
    private void fingerTap(View view) {
        // The width is exactly the screen's and the height is unbounded, so the board takes its
        // natural height.
        board.measure(View.MeasureSpec.makeMeasureSpec(Utils.getWidthOfScreen(board.getResources()),
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        board.layout(0, 0, board.getMeasuredWidth(), board.getMeasuredHeight());
        // Starts at the view's centre and adds each ancestor's offset up to the board; for
        // example, a 40x40 key at (10,0) inside a row at top 100 lands at (30, 120).
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        for (View v = view; v != board; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        // Dispatching from the board lets the views' own hit testing choose the target, unlike a
        // tap sent to the view itself.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            board.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        // Runs what the tap posted to the main looper before the caller checks the field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void numberPadTypesItsKeys() {
        // The field is emptied so the typed keys make up the whole text.
        field.setText("");
        fingerTap(board.findViewById(R.id.imvNumber));
        ViewGroup pad = board.findViewById(R.id.rltQWERTY);
        assertEquals(View.VISIBLE, pad.getVisibility());
        // While the number pad is shown, it replaces the image list.
        assertEquals(View.GONE, list.getVisibility());
        // split("") gives one String per character, matching the pad keys' tags, including "-" and
        // ".".
        for (String key : "1234567890-.".split("")) {
            fingerTap(pad.findViewWithTag(key));
        }
        assertEquals("1234567890-.", field.getText().toString());
    }

    @Test
    public void backspaceDeletesOneAndKeepsDeletingWhileHeld() throws Exception {
        View delete = board.findViewById(R.id.imvDelete);
        // One tap deletes the character before the cursor, so "abc" becomes "ab".
        Touch.tap(delete);
        assertEquals("ab", field.getText().toString());

        // The hold ends with the finger's release, or with a cancel when the gesture is taken away.
        for (int end : new int[] {MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL}) {
            field.setText("a long line of text to delete");
            field.setSelection(field.length());
            // A press followed by a long click starts the repeating delete; sleeping 300 ms and
            // idling lets repeats run.
            Touch.press(delete);
            delete.performLongClick();
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            delete.dispatchTouchEvent(MotionEvent.obtain(0, 0, end, 1, 1, 0));
            shadowOf(Looper.getMainLooper()).idle();
            int left = field.length();
            // The text has 29 characters, so fewer than 28 left means at least two were deleted
            // during the hold.
            assertTrue(left < 28);
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            // Another 200 ms after the end event deletes nothing, which shows the repeating
            // stopped.
            assertEquals(left, field.length());
        }
    }

    @Test
    public void globeOpensTheInputMethodPicker() {
        // PickerShadow.shown is static and carries over between tests, so the check is relative to
        // its value before the tap.
        int shown = PickerShadow.shown;
        Touch.tap(board.findViewById(R.id.imvGlobe));
        assertEquals(shown + 1, PickerShadow.shown);
    }

    private File tapImage(int tab, String folder) {
        Touch.tap(tab(tab));
        // Row 1 is the tab's first image row, and its first child is tapped.
        Touch.tap(((ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(0));
        // Advances the main looper's clock by 200 ms so delayed work from the tap runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The save folder must hold exactly one file, and that file must have been handed to the
        // media scanner.
        File[] saved = new File(android.os.Environment.getExternalStorageDirectory(), folder).listFiles();
        assertEquals(1, saved.length);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
        // The saved notice is shown after the file is saved.
        assertEquals(View.VISIBLE, board.findViewById(R.id.rltSaved).getVisibility());
        return saved[0];
    }

    @Test
    public void tappingAnEmojiThenAGifSavesEachAndDropsThePrevious() throws Exception {
        File png = tapImage(R.id.imvEmojiOption, Globals.assetSubpath);
        assertTrue(png.getName().endsWith(".png"));
        // The first four bytes are the PNG signature 0x89 P N G, so the emoji was written as a PNG
        // image.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'},
                Arrays.copyOf(Files.readAllBytes(png.toPath()), 4));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.matches("share_png_\\w*star_keyboard .*")));

        // Tapping the background hides the saved notice.
        Touch.tap(board.findViewById(R.id.imvSaveBackground));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, board.findViewById(R.id.rltSaved).getVisibility());

        File gif = tapImage(R.id.imvGifOptionn, "Pictures/Cmoji");
        assertTrue(gif.getName().endsWith(".gif"));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/imageserver/files/spin_hd.gif")),
                Files.readAllBytes(gif.toPath()));
        // Only the earlier PNG was deleted from the media store, found by its path through the
        // fake's id mapping; the new GIF was not deleted.
        assertEquals(List.of(png.getPath()), MediaStoreFake.deleted);
    }
}
