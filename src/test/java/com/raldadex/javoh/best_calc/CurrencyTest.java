/*
 * Robolectric tests of the currency page. openCurrency starts home, switches the ViewPager to page
 * 1 and looks up the page fragment by the tag FragmentPagerAdapter gives it. Rates reach the page
 * in two ways: as the slash-joined "Arrey" preference with a "data_currency" date, or by download
 * from the URL in the rates.url system property, served by stubs.RatesPage or a local HttpServer.
 * await and the rotation test poll in 50 ms steps while idling the main looper, so background
 * download results get delivered to the UI.
 */
package com.raldadex.javoh.best_calc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldadex.javoh.best_calc.activityes.HomeActivty;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The currency page of the home screen: currency picks, swap, keypad, stored and downloaded rates. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CurrencyTest {

    /**
     * Built once when the class loads, with pattern dd.MM.yyyy in the default locale; it matches
     * what the page stores as the date prefix.
     */
    private static final String TODAY = new SimpleDateFormat("dd.MM.yyyy").format(new Date());

    @After
    public void clearFile() {
        // Only shortRateListShowsFatalError sets rates.file; clearing it after each test keeps the
        // shorter list out of later tests.
        System.clearProperty("rates.file");
    }

    /** Picks both sides from the list (search, refusal), swaps (kept when the list is left unpicked) and converts keypad amounts (one dot each) with today's stored rates. */
    @Test
    public void convertsWithStoredRates() throws Exception {
        List<String> rates = new ArrayList<>();
        // Each line of stubs/rates.txt is split on a space and its second field kept, then joined
        // with "/" into the same form the download tests read back.
        for (String line : Files.readAllLines(Paths.get("stubs/rates.txt"))) rates.add(line.split(" ")[1]);
        TestScreens.prefs().edit().putString("Arrey", String.join("/", rates))
                .putString("data_currency", TODAY + " (09:30)").commit();
        View root = openCurrency();
        assertEquals("Rates are already up to date today", ShadowToast.getTextOfLatestToast());
        assertEquals("Updated: " + TODAY + " (09:30)", text(root, R.id.tv_date));
        // Before any pick, the first side shows BTC.
        assertEquals("BTC", text(root, R.id.tv_state_currency_home));

        pick(root, R.id.rel_one, "eur", 0);
        assertEquals("EUR", text(root, R.id.tv_state_currency_home));
        root.findViewById(R.id.btn_1).performClick();
        root.findViewById(R.id.btn_00).performClick();
        assertEquals("100", text(root, R.id.sum_one));
        // btn_1 then btn_00 types 100, and the second side shows 113.64 from the stored rates.
        assertEquals("113.64", text(root, R.id.sum_two));

        root.findViewById(R.id.btn_change).performClick();
        assertEquals("USD", text(root, R.id.tv_state_currency_home));
        assertEquals("EUR", text(root, R.id.tv_state_currency_home_two));
        // btn_change swaps both sides and recomputes the second amount, 88 for 100 the other way
        // round.
        assertEquals("88", text(root, R.id.sum_two));
        root.findViewById(R.id.rel_one).performClick();
        ((HomeActivty) root.getContext()).onBackPressed();
        assertEquals("USD", text(root, R.id.tv_state_currency_home));
        // Opening the list and leaving it with back keeps both sides as they were.
        assertEquals("EUR", text(root, R.id.tv_state_currency_home_two));

        pick(root, R.id.rel_one, "pound", 2);
        assertEquals(View.VISIBLE, root.findViewById(R.id.rel_home).getVisibility());
        assertEquals(55, TestScreens.prefs().getInt("list_one", 0));
        assertEquals("GBP", text(root, R.id.tv_state_currency_home));
        assertEquals("British Pound", text(root, R.id.tv_state_name_home));
        // Row 2 of the "pound" search picks GBP. The list closes, rel_home shows again, and
        // list_one is stored as 55.
        assertEquals("117.33", text(root, R.id.sum_two));
        TestScreens.screenshot((HomeActivty) root.getContext(), "currency");
        for (int key : new int[] {R.id.btn_C, R.id.btn_1, R.id.btn_dot_currency, R.id.btn_5,
                R.id.btn_dot_currency, R.id.btn_3}) root.findViewById(key).performClick();
        // C clears the amount and the second dot is ignored, so 1, dot, 5, dot, 3 gives 1.53.
        assertEquals("1.53", text(root, R.id.sum_one));
        assertEquals("1.8", text(root, R.id.sum_two));

        pick(root, R.id.rel_two, "pound", 2);
        assertEquals("This currency is already chosen on the other side", ShadowToast.getTextOfLatestToast());
        assertEquals(10, ((ListView) root.findViewById(R.id.state_list_view)).getAdapter().getCount());
        // Picking the currency already on the first side is refused with a toast. The filtered
        // list stays open with 10 rows, and list_two reads 50.
        assertEquals(50, TestScreens.prefs().getInt("list_two", 0));
    }

    /** Without today's rates the page fetches the stand-in page and stores its 175 rates and the date. */
    @Test
    public void downloadsRates() throws Exception {
        // The property must be set before the page opens, since opening starts the fetch.
        System.setProperty("rates.url", stubs.RatesPage.start());
        // Removing both keys leaves the page with no rates and no date, which forces a download.
        TestScreens.prefs().edit().remove("data_currency").remove("Arrey").commit();
        View root = openCurrency();
        // frame_update going GONE marks the end of the download.
        await(root, R.id.frame_update);
        String[] rates = TestScreens.prefs().getString("Arrey", "").split("/");
        assertEquals(175, rates.length);
        assertEquals("3.6725", rates[0]);
        String date = TestScreens.prefs().getString("data_currency", "");
        // Only the date part and the opening bracket are checked, since the time after them
        // depends on when the test runs.
        assertTrue(date, date.startsWith(TODAY + " ("));
        assertEquals("Updated: " + date, text(root, R.id.tv_date));
    }

    /** Turning the phone while the rates download: the first page's download stores them and ends without a crash. */
    @Test
    public void rotationWhileDownloading() throws Exception {
        String page = stubs.RatesPage.start();
        CountDownLatch rotated = new CountDownLatch(1);
        AtomicInteger served = new AtomicInteger();
        // Port 0 binds any free loopback port. The handler blocks on the rotated latch, so the
        // first request stays open until after recreate.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            try {
                rotated.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // The body is relayed from the stubs.RatesPage URL, so both servers send the same
            // page.
            byte[] body = new URL(page).openStream().readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            served.incrementAndGet();
        });
        slow.start();
        // The "/" context matches any path, so the "/usd/" path reaches the handler.
        System.setProperty("rates.url", "http://127.0.0.1:" + slow.getAddress().getPort() + "/usd/");
        TestScreens.prefs().edit().remove("data_currency").remove("Arrey").commit();
        View root = openCurrency();
        ((HomeActivty) root.getContext()).recreate();
        TestScreens.idle(100);
        rotated.countDown();
        // Waits for two served responses, or at most 200 rounds of 50 ms, idling the main looper
        // each time so results are delivered.
        for (int i = 0; i < 200 && served.get() < 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(200);
        // One more sleep and idle let the last response's result reach the main thread before the
        // server stops.
        ShadowLooper.idleMainLooper();
        // stop(0) closes the server without waiting for exchanges to finish.
        slow.stop(0);
        assertEquals(175, TestScreens.prefs().getString("Arrey", "").split("/").length);
    }

    /** A page of 160 rates is stored without a date, and converting with them shows the fatal error overlay. */
    @Test
    public void shortRateListShowsFatalError() throws Exception {
        Path file = Paths.get("target/rates-160.txt");
        // The first 160 lines of stubs/rates.txt are written to target/rates-160.txt, and
        // rates.file is set to that path before the page server starts.
        Files.write(file, Files.readAllLines(Paths.get("stubs/rates.txt")).subList(0, 160));
        System.setProperty("rates.file", file.toString());
        System.setProperty("rates.url", stubs.RatesPage.start());
        TestScreens.prefs().edit().remove("data_currency").remove("Arrey").commit();
        View root = openCurrency();
        await(root, R.id.frame_update);
        assertEquals(160, TestScreens.prefs().getString("Arrey", "").split("/").length);
        assertFalse(TestScreens.prefs().contains("data_currency"));
        // With 160 rates stored and no data_currency, tv_date falls back to "not updated yet".
        assertEquals("Updated: not updated yet", text(root, R.id.tv_date));
        root.findViewById(R.id.btn_7).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.frame_fatall_error).getVisibility());
        // The first keypad digit tries a conversion, which shows the fatal error overlay and
        // leaves sum_two empty.
        assertEquals("", text(root, R.id.sum_two));
        root.findViewById(R.id.btn_connect_ok_error).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.frame_fatall_error).getVisibility());
    }

    /** With no network the page shows the no-connection overlay instead of fetching; OK hides it. */
    @Test
    public void noNetworkShowsOverlay() {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // Removing the mobile network info and the active network leaves the connectivity check
        // with no network.
        cm.setActiveNetworkInfo(null);
        // Only the date is removed, so the page wants an update but has no network for it.
        TestScreens.prefs().edit().remove("data_currency").commit();
        View root = openCurrency();
        assertEquals(View.VISIBLE, root.findViewById(R.id.frame_no_connect).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.frame_update).getVisibility());
        root.findViewById(R.id.btn_connect_ok).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.frame_no_connect).getVisibility());
    }

    private static View openCurrency() {
        HomeActivty home = TestScreens.startHome();
        ((ViewPager) home.findViewById(R.id.contain)).setCurrentItem(1);
        TestScreens.idle(100);
        // The tag has the form "android:switcher:" + pager id + ":" + position, the one
        // FragmentPagerAdapter gives its pages.
        return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.contain + ":1").getView();
    }

    /**
     * side is clicked to open the list and search is typed into inputSearch. row is a child index
     * among the visible rows, not an adapter position, and is clicked after the filter settles.
     */
    private static void pick(View root, int side, String search, int row) {
        root.findViewById(side).performClick();
        ((EditText) root.findViewById(R.id.inputSearch)).setText(search);
        TestScreens.idle(100);
        ((ListView) root.findViewById(R.id.state_list_view)).getChildAt(row).performClick();
        TestScreens.idle(100);
    }

    /**
     * Polls until the overlay is GONE, at most 200 rounds of 50 ms each, then asserts GONE so a
     * timeout fails the test.
     */
    private static void await(View root, int overlay) throws InterruptedException {
        for (int i = 0; i < 200 && root.findViewById(overlay).getVisibility() != View.GONE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.GONE, root.findViewById(overlay).getVisibility());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
