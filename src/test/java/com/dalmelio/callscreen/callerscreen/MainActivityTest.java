/*
 * Drives MainActivity under Robolectric with native graphics, clicking each row's
 * CircularProgressButton and reading the result back from the row views and from the "gifimage"
 * and "downlaodGif" shared preferences. Tests that need gifs to load first start an HttpServer on
 * the host and port of the gif URLs and serve files from stubs/gifhost; the other tests start
 * none. waitFor awaits asynchronous work by advancing the main looper clock while giving other
 * threads real time. InterstitialAd's static ad flag and Glide are reset after each test.
 */
package com.dalmelio.callscreen.callerscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.dalmelio.callscreen.callerscreen.Progress.CircularProgressButton;
import com.google.android.gms.ads.InterstitialAd;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

/** The jobs of the gif list, run through MainActivity as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Read from the same resource the activity hands its adapter, so expected selections and the
     * host's address follow the array rather than fixed strings.
     */
    private final String[] gifs = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.gif_list);
    private RecyclerView list;
    private HttpServer host;

    @After
    public void tearDown() {
        if (host != null) {
            host.stop(0);
        }
        // The flag is static, so without this reset an ad enabled in one test would still be found
        // by the next.
        InterstitialAd.setAdAvailable(false);
        // Drops Glide's process-wide instance so loads and caches from one test don't reach the
        // next.
        Glide.tearDown();
    }

    /** Also the README's start: it leaves a picture of the screen in target/screen.png. */
    @Test
    public void browsingShowsOneRowPerGifWithTheBundledGifSelected() throws Exception {
        startHost();
        MainActivity activity = launch();
        assertEquals(gifs.length, list.getAdapter().getItemCount());
        // Row 0 must show an animated GifDrawable and every other laid-out row a BitmapDrawable;
        // with a single child the range is empty and allMatch is true.
        waitFor(() -> image(0).getDrawable() instanceof GifDrawable && IntStream.range(1, list.getChildCount())
                .allMatch(position -> image(position).getDrawable() instanceof BitmapDrawable));
        assertEquals(100, button(0).getProgress());
        assertEquals(0, button(1).getProgress());
        assertSelected(0);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Fails if the target directory doesn't exist, since FileOutputStream creates no parent
        // directories.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void pickingAFreeGifLoadsItAndSelectsItsRow() throws Exception {
        startHost();
        launch();
        button(1).performClick();
        // The progress is 40 right after the click, before any loading is awaited; only waitFor
        // lets it reach 100.
        assertEquals(40, button(1).getProgress());
        waitFor(() -> button(1).getProgress() == 100);
        assertEquals(0, button(0).getProgress());
        assertSelected(1);
        assertEquals(1, prefs("downlaodGif").getInt("1", -1));
    }

    @Test
    public void watchingTheAdUnlocksALockedGif() throws Exception {
        startHost();
        // Set before launch, because loadAd copies the flag at the moment it is called.
        InterstitialAd.setAdAvailable(true);
        launch();
        button(3).performClick();
        // Right after the click SLTPTN already holds 3 while GIF_IMAGE still holds gifs[0]: show()
        // only posts onAdClosed to the main looper, which runs it once waitFor idles.
        assertEquals(3, prefs("gifimage").getInt("SLTPTN", -1));
        assertEquals(gifs[0], prefs("gifimage").getString("GIF_IMAGE", null));
        waitFor(() -> button(3).getProgress() == 100);
        assertEquals(0, button(0).getProgress());
        assertSelected(3);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Row 0 bound again, as when scrolling back to the top: row 3 stays unlocked.
        InterstitialAd.setAdAvailable(false);
        list.getAdapter().notifyItemChanged(0);
        shadowOf(Looper.getMainLooper()).idle();
        // With ads off, a locked row brings up the Try again dialog, so the absence of a dialog
        // here shows row 3 is still unlocked.
        button(3).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withNoAdTheTryAgainDialogShowsAndShowsAgain() {
        launch();
        button(3).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Try again", shadowOf(dialog).getTitle());
        assertEquals("There is no Ad available at this time.", shadowOf(dialog).getMessage());
        // The idle that follows runs whatever the click posted before the latest dialog is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        assertSelected(0);
    }

    /** Row 3's gif loaded once before, as "downlaodGif" records. */
    @Test
    public void aLockedGifLoadedBeforeIsPickedWithoutAnAd() {
        // commit writes synchronously, so the record is in place before launch binds the rows.
        prefs("downlaodGif").edit().putInt("3", 3).commit();
        launch();
        button(3).performClick();
        assertEquals(40, button(3).getProgress());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertSelected(3);
    }

    /** The gif host is down. */
    @Test
    public void aGifThatCannotLoadShowsTheErrorAndThePlaceholder() throws Exception {
        // startHost is not called, so nothing serves the gif URL and the load fails.
        launch();
        button(1).performClick();
        waitFor(() -> button(1).getProgress() == -1);
        assertEquals("No Internet Connection...", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.itemes_bg,
                shadowOf(image(1).getDrawable()).getCreatedFromResId());
    }

    private MainActivity launch() {
        // setup() takes the activity through create, start, resume and visible; the idle then runs
        // posted work so the rows are bound before tests look them up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Serves stubs/gifhost where the arrays' URLs point, unless the README's start serves it already. */
    private void startHost() throws Exception {
        URI uri = URI.create(gifs[1]);
        try {
            // Binds to the host and port of gifs[1]'s URL with the default backlog; a URL without
            // a port gives -1, which InetSocketAddress rejects.
            host = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        } catch (BindException e) {
            // The port is taken: host stays null, tearDown has nothing to stop, and requests go to
            // whatever already listens there.
            return;
        }
        host.createContext("/", exchange -> {
            // The request path is resolved under stubs/gifhost, so /a/b.gif maps to
            // stubs/gifhost/a/b.gif.
            File file = new File("stubs/gifhost", exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                // A length of -1 means no response body is sent.
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        host.start();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds, each moving the looper clock 20 ms and sleeping 10 ms of real time for
        // work on other threads, so at most 10 s of looper time passes before the final check.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so only
        // on-screen positions work here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private CircularProgressButton button(int position) {
        return row(position).findViewById(R.id.circularButton2);
    }

    private ImageView image(int position) {
        return row(position).findViewById(R.id.gifimageview);
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private void assertSelected(int position) {
        assertEquals(position, prefs("gifimage").getInt("SLTPTN", -1));
        assertEquals(gifs[position], prefs("gifimage").getString("GIF_IMAGE", null));
    }
}
