/*
 * Tests GiphyActivity's search, paging, refresh, download and offline retry against a local
 * GiphyServer that serves GIF files from a temporary folder. The http.proxyHost and http.proxyPort
 * system properties send the activity's HTTP requests to that server. The tests rely on searches
 * matching the file names: dog finds the two dog files and zebra finds none. Most waits use a 20
 * ms looper step so delayed UI posts run while worker threads fetch.
 */
package video.effect.onetouch.maker.trend.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static video.effect.onetouch.maker.trend.TestUtil.advance;
import static video.effect.onetouch.maker.trend.TestUtil.waitFor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import giphy.GiphyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.utils.GifSwap;
import video.effect.onetouch.maker.trend.widgets.adapters.SearchGiphyAdapter;

@RunWith(RobolectricTestRunner.class)
public class GiphyActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private GiphyServer server;

    /**
     * Runs before each test, so every test starts with cat_1, dog_1 and dog_2 and a running
     * server.
     */
    @Before
    public void startServer() throws Exception {
        File folder = tmp.newFolder("giphy");
        writeGif(new File(folder, "cat_1.gif"), Color.RED);
        writeGif(new File(folder, "dog_1.gif"), Color.GREEN);
        writeGif(new File(folder, "dog_2.gif"), Color.BLUE);
        server = new GiphyServer(folder, 0);
        // These JVM-wide properties route HTTP connections through the local server; stopServer
        // clears them so later tests connect directly.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // resList is static and shared across tests; a GIF chosen in an earlier test would
        // otherwise still be listed.
        GifSwap.resList = null;
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void searchDownloadAndUseAGif() throws Exception {
        GiphyActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rv);
        // A first page loads by itself when the activity opens, and one row appears before any
        // search.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1, 20);

        search(activity, "dog");
        waitFor(() -> list.getChildCount() == 2, 20);
        assertEquals(2, list.getAdapter().getItemCount());

        // onRefresh empties the adapter at once, as the next assertion checks, then reloads the
        // same query to get the two dog rows back.
        activity.onRefresh();
        assertEquals(0, list.getAdapter().getItemCount());
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2, 20);

        SearchGiphyAdapter.MyHolder holder = (SearchGiphyAdapter.MyHolder) list.findViewHolderForAdapterPosition(0);
        holder.btn_download.performClick();
        waitFor(() -> holder.btn_use.getVisibility() == View.VISIBLE, 20);
        // The download of dog_1 is expected under youpai/gif in external storage with _0 before
        // the extension.
        File gif = new File(Environment.getExternalStorageDirectory(), "youpai/gif/dog_1_0.gif");
        assertTrue(gif.length() > 0);
        assertEquals(View.GONE, holder.btn_download.getVisibility());

        // Using the GIF puts its path into GifSwap.resList and finishes the activity.
        holder.btn_use.performClick();
        assertEquals(1, GifSwap.resList.size());
        assertEquals(gif.getAbsolutePath(), GifSwap.resList.get(0).getPath());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noMatchShowsNotFoundAndAFailedSearchChangesNothing() throws Exception {
        GiphyActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rv);
        View notFound = activity.findViewById(R.id.not_fount);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1, 20);

        search(activity, "zebra");
        waitFor(() -> notFound.getVisibility() == View.VISIBLE, 20);
        assertEquals(View.GONE, activity.findViewById(R.id.fl_recyler).getVisibility());

        // With the server down, the search fails. Half a second of real time plus 100 ms of looper
        // time lets the failure come back, and the view must still show not-found with an empty
        // list.
        server.stop();
        search(activity, "dog");
        Thread.sleep(500);
        advance(100);
        assertEquals(View.VISIBLE, notFound.getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());

        // Opened offline: Retry changes nothing until the network is back, then shows the results.
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        // A null active network makes the activity open in its offline state.
        network.setActiveNetworkInfo(null);
        GiphyActivity offline = open();
        RecyclerView results = offline.findViewById(R.id.rv);
        View retry = offline.findViewById(R.id.btn_net_icon);
        // A new server starts on the same folder before the first retry. If that retry stays
        // offline, it must be because of the connectivity check, not a missing server.
        server = new GiphyServer(new File(tmp.getRoot(), "giphy"), 0);
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        retry.performClick();
        Thread.sleep(500);
        advance(100);
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());

        // Once a connected Wi‑Fi network is reported, the next retry loads the first page and
        // hides the retry views.
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        retry.performClick();
        waitFor(() -> results.getVisibility() == View.VISIBLE && results.getChildCount() == 1, 20);
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.tv_net_icon).getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndRefreshStartsAgain() throws Exception {
        // Twenty-six owl GIFs: the first page must hold 24, and scrolling to the end adds the
        // other 2.
        for (int i = 10; i < 36; i++) {
            writeGif(new File(tmp.getRoot(), "giphy/owl_" + i + ".gif"), Color.GRAY);
        }
        GiphyActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rv);
        search(activity, "owl");
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 24 && list.getChildCount() > 0, 20);

        // A scroll far larger than the grid reaches its end, which must trigger the next page.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 26, 20);
        assertTrue(((GridLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition() >= 24);

        // Refreshing drops the second page and loads only the first 24 again.
        activity.onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 24, 20);
    }

    @Test
    public void aFailedDownloadOffersTheDownloadAgain() throws Exception {
        GiphyActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rv);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1, 20);
        SearchGiphyAdapter.MyHolder holder = (SearchGiphyAdapter.MyHolder) list.findViewHolderForAdapterPosition(0);
        // Deleting the served file makes the download request fail.
        assertTrue(new File(tmp.getRoot(), "giphy/cat_1.gif").delete());
        holder.btn_download.performClick();
        // The failure arrives on a worker thread, so the test sleeps in real time and then runs
        // the looper. waitFor would not help here, because the state being checked looks the same
        // before and after.
        Thread.sleep(1000);
        advance(100);
        assertEquals(View.VISIBLE, holder.btn_download.getVisibility());
        assertEquals(View.GONE, holder.btn_use.getVisibility());
    }

    private static GiphyActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiphyActivity.class);
        return Robolectric.buildActivity(GiphyActivity.class, intent).setup().get();
    }

    /**
     * Setting the text alone does not search; the IME search action starts the query as the
     * keyboard would.
     */
    private static void search(GiphyActivity activity, String text) {
        EditText entry = activity.findViewById(R.id.et_entry);
        entry.setText(text);
        entry.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Writes a 16×16 GIF of one colour through ImageIO; the colours only serve to tell the files
     * apart.
     */
    private static void writeGif(File file, Color color) throws Exception {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ImageIO.write(image, "gif", file);
    }
}
