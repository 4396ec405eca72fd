/*
 * Robolectric tests of the splash screen. Each test seeds default_url, the address the splash
 * fetches its config from, and starts a SplashActivity. It then checks which screen follows, what
 * the config wrote into the datamain and dataad preferences, and that LoadQuestionsTask has stored
 * maxqid. A local HttpServer serves the config JSON, and a ServerSocket that never answers gives a
 * silent server.
 */
package com.elberen.kfs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.elberen.kfs.app.LoadQuestionsTask;
import com.elberen.kfs.database.QuizRepository;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash's remote config, the question bank it loads, the next screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences data = context.getSharedPreferences("datamain", Context.MODE_PRIVATE);
    private final SharedPreferences ad = context.getSharedPreferences("dataad", Context.MODE_PRIVATE);
    private HttpServer server;
    private ServerSocket silent;

    @After
    public void stop() throws Exception {
        // Both are stopped after every test so their ports are freed whichever test ran.
        if (server != null) server.stop(0);
        if (silent != null) silent.close();
    }

    private static JSONObject config() throws Exception {
        // Reads the config file the tests serve, fresh on each call, so each test can change its
        // own copy.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/config.json")), "UTF-8"));
    }

    private SplashActivity launch(String url) {
        // default_url is written before launch, so the splash fetches from this address.
        data.edit().putString("default_url", url).commit();
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private SplashActivity served(JSONObject config) throws Exception {
        server = TestHost.serve(config.toString());
        return launch(TestHost.url(server));
    }

    private static String next(SplashActivity splash) {
        Intent intent = shadowOf(splash).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private void bankLoaded() throws Exception {
        // maxqid appears only once the bank task has counted a non-empty bank; six questions are
        // expected.
        TestHost.until(() -> data.contains("maxqid"));
        assertEquals(6, data.getInt("maxqid", 0));
    }

    @Test
    public void firstRunStoresConfigOpensTutorialAndLoadsBank() throws Exception {
        SplashActivity splash = served(config());
        // textView1 is visible while the splash waits for the config.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.textView1).getVisibility());
        TestHost.until(splash::isFinishing);
        assertEquals(TutorialActivity.class.getName(), next(splash));
        assertEquals("false Versi baru tersedia. Perbarui sekarang?",
                data.getString("updateNotice", null) + " " + data.getString("updateMessage", null));
        // last_hit is stored in seconds and must lie within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - data.getLong("last_hit", 0)) < 60);
        assertEquals(TestHost.url(server), data.getString("default_url", null));
        // The dataad file holds exactly the four house-ad keys, sorted here by TreeMap to give a
        // stable string.
        assertEquals("{houseAds=false, houseImage=, houseType=app, houseUrl=com.elberen.kfs}",
                new java.util.TreeMap<>(ad.getAll()).toString());
        // myID must be set to something other than 0.
        assertNotEquals(0, data.getLong("myID", 0));
        assertEquals(259200, data.getLong("interval_hit", 0));
        assertTrue(data.getBoolean("inter_babak", false));
        bankLoaded();
    }

    @Test
    public void configWithoutAKeyOrNoServerStoresNothingAndMovesOn() throws Exception {
        JSONObject config = config();
        // Dropping one key makes the config incomplete, and then nothing at all is stored.
        config.getJSONObject("ads").remove("houseUrl");
        server = TestHost.serve(config.toString());
        String url = TestHost.url(server);
        // The second pass hits the stopped server, so the fetch fails; both passes still go to the
        // tutorial.
        for (int run = 0; run < 2; run++) { // served, then no server
            SplashActivity splash = launch(url);
            TestHost.until(splash::isFinishing);
            assertEquals(TutorialActivity.class.getName(), next(splash));
            assertFalse(data.contains("updateNotice") || data.contains("last_hit"));
            assertTrue(ad.getAll().isEmpty());
            bankLoaded();
            server.stop(0);
        }
    }

    @Test
    public void otherDefaultUrlIsStored() throws Exception {
        JSONObject config = config();
        // A config naming a different defaultUrl replaces the stored one.
        config.getJSONObject("main").put("defaultUrl", "http://example.org/kfs.json");
        TestHost.until(served(config)::isFinishing);
        assertEquals("http://example.org/kfs.json", data.getString("default_url", null));
        bankLoaded();
    }

    @Test
    public void laterLaunchOpensMainMenuAtOnceWithoutFetch() throws Exception {
        long lastHit = System.currentTimeMillis() / 1000 - 100;
        // With first_run false and a last_hit 100 s ago, the splash goes to the main menu at once.
        data.edit().putBoolean("first_run", false).putLong("last_hit", lastHit).commit();
        SplashActivity splash = served(config());
        assertTrue(splash.isFinishing());
        assertEquals(MainMenu.class.getName(), next(splash));
        bankLoaded(); // tasks run in turn: a fetch's answer would be posted before the bank task runs
        TestHost.idle(0);
        // An unchanged last_hit shows that no fetch was made.
        assertEquals(lastHit, data.getLong("last_hit", 0));
    }

    @Test
    public void backSkipsTheWaitOnce() throws Exception {
        silent = new ServerSocket(0); // takes the connection, never answers
        SplashActivity splash = launch("http://localhost:" + silent.getLocalPort() + "/");
        // The silent server keeps the splash waiting.
        assertFalse(splash.isFinishing());
        // Back leaves at once for the tutorial.
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        assertEquals(TutorialActivity.class.getName(), next(splash));
        TestHost.idle(15000);
        silent.close(); // the fetch fails now, then the bank task runs
        bankLoaded();
        TestHost.idle(0);
        // The fetch that ends later opens no second screen.
        assertNull(next(splash));
    }

    @Test
    public void bankLoadsOnceAndAnswersAsTheGameReadsIt() throws Exception {
        for (int run = 0; run < 2; run++) {
            // maxqid is removed on each pass so bankLoaded waits for this run's task.
            data.edit().remove("maxqid").commit();
            new LoadQuestionsTask(context, data).execute();
            // The second run reopens the existing database, so the count stays 6 rather than
            // doubling.
            bankLoaded();
        }
        QuizRepository repo = new QuizRepository(context);
        repo.open();
        // Only ids 1 to 6 exist, so 7 gives null.
        assertNull(repo.getQuestion(7));
        assertEquals("2", repo.getQuestion(2)[2]);
        // The case-insensitive match returns points 5 and rank 7; sendok belongs only to question
        // 2.
        assertArrayEquals(new String[]{"5", "7"}, repo.findWordAnswer("DuRian", 1));
        assertNull(repo.findWordAnswer("sendok", 1));
        // getAnswers lists question 2's answers in rank order, with every value as text.
        assertEquals("[[sendok, 55, 1], [garpu, 45, 2]]", Arrays.deepToString(repo.getAnswers(2).toArray()));
        repo.close();
    }
}
