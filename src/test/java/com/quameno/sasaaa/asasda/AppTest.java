/*
 * Robolectric tests that drive the app's menu, chapter and offer screens against a local
 * ScriptServer, which serves ads settings and sheets from a temporary folder. Before each test the
 * folder gets ads.json and two sheets, the server starts, and the "url" setting is pointed at it;
 * after each test the server stops. Tests build activities, click their buttons and read the next
 * started intent from the activity's shadow. The server answers on another thread, so tests poll
 * SharedPreferences through await until the fetched JSON is kept under "ads" or "dataN".
 */
package com.quameno.sasaaa.asasda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.quameno.sasaaa.model.Ads;
import com.quameno.sasaaa.model.Data;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import webapp.ScriptServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Page URL that chapter intents carry as "cse"; the menu buttons are expected to pass it on,
     * and the chapter's WebView is expected to load it first.
     */
    private static final String PAGE = "http://app.example/page";
    private static final String ADMOB = "\"admob\":{\"active\":1,\"banner\":\"b\",\"interstitial\":\"i\"}";
    /**
     * Full ads settings with both the admob and permision objects; some tests rewrite ads.json
     * with only the admob part.
     */
    private static final String ADS = "{" + ADMOB + ",\"permision\":{\"active\":1,\"devid\":\"dev\",\"appid\":\"app\"}}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private SharedPreferences pref;
    private ScriptServer server;

    @Before
    public void startServer() throws Exception {
        write("ads.json", ADS);
        // Sheet 1 has two rows, and its first row is the one the offer screen should show. Sheet 2
        // is an empty file, which the server turns into an empty items list rather than a 404.
        write("1.tsv", "First\tOne\nSecond\tTwo\n");
        write("2.tsv", "");
        app = RuntimeEnvironment.getApplication();
        // Port 0 takes any free port, and url() reports the port that was chosen. The app_id must
        // match the path the server answers, or every call gets a 404.
        server = new ScriptServer(0, folder.getRoot(), app.getString(R.string.app_id));
        pref = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // commit rather than apply, so the setting is on disk before any activity reads it.
        pref.edit().putString("url", server.url()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void start_showsFourChapterButtonsUnderTheActionBar() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(menudepan.class.getName(), launch.getComponent().getClassName());
        menudepan menu = Robolectric.buildActivity(menudepan.class, launch).setup().get();
        assertEquals(app.getString(R.string.app_name), menu.getSupportActionBar().getTitle());
        for (int id : new int[]{R.id.button6, R.id.button7, R.id.button5, R.id.button4}) {
            assertTrue(menu.findViewById(id).isShown());
        }
    }

    @Test
    public void adsSettings_areKeptAndShowTheBannerOnTheNextStart() throws Exception {
        write("ads.json", "{" + ADMOB + "}");
        // Each screen fetches the admob-only settings once. Removing "ads" afterwards makes the
        // next await wait for a fresh fetch instead of passing on the old value.
        for (Class<? extends Activity> screen : new Class[]{menudepan.class, offer.class}) {
            Robolectric.buildActivity(screen).setup();
            await("ads");
            pref.edit().remove("ads").commit();
        }
        write("ads.json", ADS);
        // A third start with the full settings must keep the permision part as well.
        Robolectric.buildActivity(menudepan.class).setup();
        await("ads");
        Ads ads = new Gson().fromJson(pref.getString("ads", null), Ads.class);
        assertEquals(1, ads.admob.active);
        assertEquals("dev", ads.permision.devid);

        // A later start reads the kept settings, so this is where the banner is expected to
        // appear.
        ViewGroup banner = Robolectric.buildActivity(menudepan.class).setup().get().findViewById(R.id.banner2);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, banner.getChildAt(0).getVisibility());
    }

    @Test
    public void banner_isNotAddedWithoutKeptAdmobSettings() throws Exception {
        // With no ads.json the server answers 404, so nothing is kept and neither screen should
        // add a banner.
        new File(folder.getRoot(), "ads.json").delete();
        for (Class<? extends Activity> screen : new Class[]{menudepan.class, offer.class}) {
            ViewGroup banner = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.banner2);
            assertEquals(0, banner.getChildCount());
        }
    }

    @Test
    public void chapterButtons_openMenujoshWithTheirSheetAndThePage() {
        int[] buttons = {R.id.button6, R.id.button7, R.id.button5, R.id.button4};
        for (int i = 0; i < buttons.length; i++) {
            // A new menu is built on each pass because a click finishes the activity. Buttons 6,
            // 7, 5 and 4, in that order, map to sheets "1" to "4".
            menudepan menu = Robolectric.buildActivity(menudepan.class).setup().get();
            menu.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(Menujosh.class.getName(), next.getComponent().getClassName());
            assertEquals(String.valueOf(i + 1), next.getStringExtra("sheet"));
            assertEquals(PAGE, next.getStringExtra("cse"));
            assertTrue(menu.isFinishing());
        }
    }

    @Test
    public void chapter_keepsItsSheetAndKeepsTappedLinksInItsWebView() throws Exception {
        Menujosh chapter = Robolectric.buildActivity(Menujosh.class, chapter("1")).setup().get();
        await("data1");
        Data data = new Gson().fromJson(pref.getString("data1", null), Data.class);
        assertEquals("Second", data.items.get(1).title);

        WebView web = chapter.findViewById(R.id.webView);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // Returning true means the app handles the link itself, and the assertion that follows
        // checks it loaded the link into the same WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://app.example/next"));
        assertEquals("http://app.example/next", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void offerButton_opensOfferWithTheSheetsFirstItem() throws Exception {
        offer screen = openOffer("1");
        assertEquals("First", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals("One", ((TextView) screen.findViewById(R.id.content)).getText().toString());
        await("ads");
    }

    @Test
    public void offerButton_withAnEmptySheetOffersTitleAndMbledos() throws Exception {
        // An empty sheet has no first item, so the offer screen is expected to show the texts
        // "title" and "Mbledos".
        offer screen = openOffer("2");
        assertEquals("title", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals("Mbledos", ((TextView) screen.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void menuButtons_goBackToTheMenu() {
        Activity chapter = Robolectric.buildActivity(Menujosh.class, chapter("1")).setup().get();
        Activity offerScreen = Robolectric.buildActivity(offer.class).setup().get();
        for (Activity screen : new Activity[]{chapter, offerScreen}) {
            // The chapter's menu button is button2, while the offer screen's is button3.
            screen.findViewById(screen == chapter ? R.id.button2 : R.id.button3).performClick();
            assertEquals(menudepan.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void back_asksToQuit_yesClosesAndNoKeeps() {
        // Both answers are tried on fresh screens. The menu shows a platform AlertDialog but the
        // chapter shows a support one, hence the two different casts.
        for (boolean yes : new boolean[]{true, false}) {
            Activity menu = Robolectric.buildActivity(menudepan.class).setup().get();
            menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Are You Sure You Want To Quit?", shadowOf(dialog).getMessage().toString());
            click(dialog.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE));
            assertEquals(yes, menu.isFinishing());

            Activity chapter = Robolectric.buildActivity(Menujosh.class, chapter("1")).setup().get();
            chapter.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            android.support.v7.app.AlertDialog quit = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
            click(quit.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE));
            assertEquals(yes, chapter.isFinishing());
        }
    }

    private offer openOffer(String sheet) throws Exception {
        Menujosh chapter = Robolectric.buildActivity(Menujosh.class, chapter(sheet)).setup().get();
        // The data is awaited before clicking so that the offer intent can carry the sheet's first
        // item.
        await("data" + sheet);
        chapter.findViewById(R.id.button).performClick();
        Intent next = shadowOf(chapter).getNextStartedActivity();
        assertEquals(offer.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(offer.class, next).setup().get();
    }

    private Intent chapter(String sheet) {
        return new Intent(app, Menujosh.class).putExtra("sheet", sheet).putExtra("cse", PAGE);
    }

    private void click(Button button) {
        button.performClick();
        // Dialog button clicks are handled through a message posted to the main looper. Idling it
        // lets finish take effect before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The web app answers on another thread: waits until its answer is kept under the key. */
    private void await(String key) throws InterruptedException {
        // Polls up to 200 times at 50 ms each, about 10 s in all, then fails with the key in the
        // message.
        for (int i = 0; i < 200 && !pref.contains(key); i++) Thread.sleep(50);
        assertTrue(key + " kept", pref.contains(key));
    }

    private void write(String name, String text) throws Exception {
        // Overwrites any existing file, which lets a test swap ads.json between starts.
        Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes("UTF-8"));
    }
}
