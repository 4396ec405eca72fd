/*
 * Robolectric tests of the main menu. Each test seeds the datamain and dataad preferences, then
 * builds a fresh MainMenu through its lifecycle with start. It then checks what the menu shows,
 * what it writes back to the preferences, which activities it starts and what it stores online.
 * Results from started activities are handed back by hand with receiveResult, because Robolectric
 * does not pass them between activities. Sign-in, leaderboard and online-record calls go through
 * the imported Games, FirebaseAuth and FirebaseDatabase classes.
 */
package com.elberen.kfs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.elberen.kfs.app.PlayGame;
import com.elberen.kfs.dialogact.UpdateNotif;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** MainMenu and its UpdateNotif dialog, and the two play buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * These are the same preference files the menu reads, so values written here before start
     * reach the menu.
     */
    private final android.content.Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences data = app.getSharedPreferences("datamain", Context.MODE_PRIVATE);
    private final SharedPreferences ad = app.getSharedPreferences("dataad", Context.MODE_PRIVATE);

    @Before
    public void media() {
        // Runs before every test.
        TestHost.media();
    }

    private static ActivityController<MainMenu> start() {
        // setup takes the activity through create, start and resume, so each call is a new launch.
        return Robolectric.buildActivity(MainMenu.class).setup();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View byText(Activity a, String label) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views whose text contains the label, ignoring case; found.get(0) fails the test
        // when no view matches.
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static Intent forResult(Activity a) {
        TestHost.idle(0);
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    private static boolean banner(Activity a) {
        ViewGroup ads = a.findViewById(R.id.adsLayout);
        // The banner counts as shown only when an AdView is the layout's last child, which is
        // where an appended banner ends up.
        return ads.getChildAt(ads.getChildCount() - 1) instanceof AdView;
    }

    @Test
    public void verifiedTotalShowsAndMenuRecordsRunBankAndMusic() throws Exception {
        // Seeds a total of 120 with a key the menu accepts for it, so the menu displays the total
        // unchanged.
        data.edit().putInt("tscore", 120).putString("key", "9f9c6745f5cabc88beee9825c75acd2a").commit();
        ActivityController<MainMenu> c = start();
        assertEquals("120", text(c.get(), R.id.total_scores));
        // Launching also loads the bank, stores maxqid 6 and marks first_run as done.
        assertEquals(6, data.getInt("maxqid", 0));
        assertFalse(data.getBoolean("first_run", true));
        int qid = data.getInt("qid", 0);
        // The chosen question id must lie in 5..6 for this bank.
        assertTrue(qid >= 5 && qid <= 6);
        // The background music player is private, so it is read by reflection.
        Field f = MainMenu.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        MediaPlayer bgm = (MediaPlayer) f.get(c.get());
        assertTrue(bgm.isPlaying());
        c.pause();
        // Pausing the menu must take the music out of the STARTED state.
        assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(bgm).getState());
        // A second launch raises the stored play count to 2.
        start();
        assertEquals(2L, data.getLong("num_play", 0));
    }

    @Test
    public void wrongKeyShowsZeroAndResets() {
        // The key does not match the total, so the menu shows 0, rewrites tscore to 0 and stores
        // the key asserted below.
        data.edit().putInt("tscore", 120).putString("key", "bad").commit();
        assertEquals("0", text(start().get(), R.id.total_scores));
        assertEquals(0, data.getInt("tscore", -1));
        assertEquals("6e82ba9b5118a1c95c1c9bf19e31f650", data.getString("key", null));
    }

    @Test
    public void randomIntCoversBothEndsAndRefusesStartAboveEnd() {
        MainMenu m = start().get();
        // nextDouble returns 0 on the first call and 0.99999 on every later call, the lowest and
        // nearly highest values Random can give.
        Random ends = new Random() {
            double next = 0;
            @Override public double nextDouble() { double d = next; next = 0.99999; return d; }
        };
        // 0 maps to the start, 5, and 0.99999 maps to the end, 20, so both bounds can be reached;
        // a start of 21 above an end of 20 must throw.
        assertEquals(5, m.randomInt(5, 20, ends));
        assertEquals(20, m.randomInt(5, 20, ends));
        assertThrows(IllegalArgumentException.class, () -> m.randomInt(21, 20, ends));
    }

    @Test
    public void houseImageShowsAndTapOpensStorePage() throws Exception {
        // A real PNG from the app's drawables is copied to a temp file, and its file URI becomes
        // houseImage, so the menu has an image it can load.
        File png = File.createTempFile("house", ".png");
        png.deleteOnExit();
        Files.copy(Paths.get("src/main/res/drawable/tut01.png"), png.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ad.edit().putString("houseAds", "true").putString("houseImage", png.toURI().toString())
                .putString("houseUrl", "com.other.game").commit();
        MainMenu m = start().get();
        ImageView img = m.findViewById(R.id.imgAd);
        // The test waits until imgAd becomes visible; by then no banner may have been added.
        TestHost.until(() -> img.getVisibility() == View.VISIBLE);
        assertNotNull(img.getDrawable());
        assertFalse(banner(m));
        // Tapping the ad area opens a VIEW intent for the store page of the package named in
        // houseUrl.
        m.findViewById(R.id.adsLayout).performClick();
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://details?id=com.other.game", i.getDataString());
    }

    @Test
    public void webHouseAdOpensItsUrl() {
        // With houseType set to web, houseUrl itself is opened as the address rather than treated
        // as a package.
        ad.edit().putString("houseAds", "true").putString("houseType", "web")
                .putString("houseUrl", "https://example.com/kfs").commit();
        MainMenu m = start().get();
        m.findViewById(R.id.adsLayout).performClick();
        assertEquals("https://example.com/kfs", shadowOf(m).getNextStartedActivity().getDataString());
    }

    @Test
    public void noHouseAdOrFailedImageShowsBanner() throws Exception {
        // With no house-ad preferences, the banner is present right after launch.
        assertTrue(banner(start().get()));
        // An image path that cannot be read makes the menu fall back to the banner and keep imgAd
        // GONE.
        ad.edit().putString("houseAds", "true").putString("houseImage", "file:/nowhere/ad.png").commit();
        MainMenu m = start().get();
        TestHost.until(() -> banner(m));
        assertEquals(View.GONE, m.findViewById(R.id.imgAd).getVisibility());
    }

    /** The menu's update dialog, answered by a click; the menu gets the answer. */
    private MainMenu answerUpdate(int button, int result) {
        // Setting updateNotice to "true" makes the launch start UpdateNotif for a result, with the
        // message X.
        data.edit().putString("updateNotice", "true").putString("updateMessage", "X").commit();
        MainMenu m = start().get();
        Intent i = forResult(m);
        // The dialog is built from the very intent the menu sent, so its texts are checked exactly
        // as the menu supplied them.
        UpdateNotif d = Robolectric.buildActivity(UpdateNotif.class, i).setup().get();
        assertEquals("Update Tersedia!", text(d, R.id.notif_title));
        assertEquals("X", text(d, R.id.notif_message));
        assertEquals("Update", text(d, R.id.btn_yes));
        assertEquals("Nanti", text(d, R.id.btn_no));
        d.findViewById(button).performClick();
        assertEquals(result, shadowOf(d).getResultCode());
        assertTrue(d.isFinishing());
        // The dialog's result code is passed to the menu by hand to trigger the menu's result
        // handling.
        shadowOf(m).receiveResult(i, result, null);
        return m;
    }

    @Test
    public void updateAnswersOkAndMenuOpensStorePage() {
        // An OK answer makes the menu start the store page of its own package.
        Intent store = forResult(answerUpdate(R.id.btn_yes, Activity.RESULT_OK));
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.elberen.kfs", store.getDataString());
    }

    @Test
    public void nantiAnswersCanceledAndMenuStartsNothing() {
        // A canceled answer starts nothing.
        assertNull(shadowOf(answerUpdate(R.id.btn_no, Activity.RESULT_CANCELED)).getNextStartedActivityForResult());
    }

    /** Clicks the sign-in button and answers the sign-in screen. */
    private static void signIn(MainMenu m, Intent answer) {
        // The sign-in button starts the sign-in screen for a result.
        m.findViewById(R.id.gSignin).performClick();
        Intent i = forResult(m);
        assertEquals("stub.google.signin.SIGN_IN", i.getAction());
        // A null answer is sent as RESULT_CANCELED with no data; otherwise RESULT_OK carries the
        // answer.
        shadowOf(m).receiveResult(i, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        TestHost.idle(0);
    }

    private MainMenu signInWithBoardAt500() {
        // 500 is placed on the total-score leaderboard before the menu starts, so sign-in has a
        // score to read.
        Games.getLeaderboardsClient(app, null).submitScore(app.getString(R.string.leaderboard_nilai_tertinggi_total), 500L);
        MainMenu m = start().get();
        signIn(m, new Intent().putExtra(GoogleSignInResult.EXTRA_ACCOUNT_NAME, "pemain@example.com"));
        return m;
    }

    @Test
    public void firstGoogleLoginRestoresTotalFromLeaderboard() {
        MainMenu m = signInWithBoardAt500();
        // On the first Google login the total is restored from the leaderboard: tscore becomes 500
        // with a matching key.
        assertEquals(500, data.getInt("tscore", 0));
        assertEquals("65396b1a438f013d44035e679c6e6965", data.getString("key", null)); // md5("Oke5001503")
        assertEquals("500", text(m, R.id.total_scores));
        // After that, first_glogin is false, use_google is true, and the sign-in button gives way
        // to the leaderboard button.
        assertFalse(data.getBoolean("first_glogin", true));
        assertTrue(data.getBoolean("use_google", false));
        assertEquals(View.GONE, m.findViewById(R.id.gSignin).getVisibility());
        assertEquals(View.VISIBLE, m.findViewById(R.id.btn_leaderboard).getVisibility());
    }

    @Test
    public void laterGoogleLoginDoesNotRestore() {
        // With first_glogin already false, the leaderboard's 500 is ignored and the total stays 0.
        data.edit().putBoolean("first_glogin", false).commit();
        MainMenu m = signInWithBoardAt500();
        assertEquals(0, data.getInt("tscore", 0));
        assertEquals("0", text(m, R.id.total_scores));
    }

    private static String alert() {
        // Returns the message text of the latest alert dialog shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void failedSignInShowsItsMessageOrError() {
        MainMenu m = start().get();
        signIn(m, new Intent().putExtra(GoogleSignInResult.EXTRA_STATUS_MESSAGE, "Gagal"));
        // A failure carrying a status message shows that message; an answer with no data shows
        // Error, and in both cases the sign-in button stays visible.
        assertEquals("Gagal", alert());
        signIn(m, null);
        assertEquals("Error", alert());
        assertEquals(View.VISIBLE, m.findViewById(R.id.gSignin).getVisibility());
    }

    @Test // the menu's buttons open their screens
    public void menuButtonsOpenGamesScreensAndPlay() {
        MainMenu m = start().get();
        // Prestasi is found by its label and opens the achievements screen for a result.
        byText(m, "Prestasi").performClick();
        assertEquals("stub.google.games.SHOW_ACHIEVEMENTS", forResult(m).getAction());
        m.findViewById(R.id.btn_leaderboard).performClick();
        assertEquals("stub.google.games.SHOW_LEADERBOARDS", forResult(m).getAction());
        // Both the tesPlay button and the Tanding button start PlayGame.
        m.findViewById(R.id.tesPlay).performClick();
        assertEquals(PlayGame.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        byText(m, "Tanding").performClick();
        assertEquals(PlayGame.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlineRecordOnCreateAndDestroy() {
        ActivityController<MainMenu> first = start();
        // The online record lives under KFS/ followed by the anonymous user's uid.
        String path = "KFS/" + FirebaseAuth.getInstance().getUid();
        Map<String, Object> rec = FirebaseDatabase.getInstance().getReference(path).value();
        // The first launch registers the user, counts one play and marks the user online.
        assertTrue(rec.containsKey("registered"));
        assertEquals(1L, rec.get("num_play"));
        assertEquals(true, rec.get("online"));
        // A second launch adds last_login, writes score 0 and counts two plays.
        start();
        rec = FirebaseDatabase.getInstance().getReference(path).value();
        assertTrue(rec.containsKey("last_login"));
        assertEquals(0, rec.get("score"));
        assertEquals(2L, rec.get("num_play"));
        // Destroying the first menu records the logout time and play duration and sets online to
        // false.
        first.pause().stop().destroy();
        rec = FirebaseDatabase.getInstance().getReference(path).value();
        assertTrue(rec.containsKey("last_logout") && rec.containsKey("play_duration"));
        assertEquals(false, rec.get("online"));
    }

    @Test // offline on the first launch
    public void failedAnonymousSignInLeavesMenuOpenAndRegistersNothing() {
        // With no active network the anonymous sign-in fails; the menu must not finish, and no
        // user may exist.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        MainMenu m = start().get();
        assertFalse(m.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainMenu m = start().get();
        // The first back press only shows the toast.
        m.onBackPressed();
        assertEquals("Tekan sekali lagi untuk keluar.", ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
        // 2001 ms later the two-second window has passed, so this press shows a second toast
        // instead of exiting.
        TestHost.idle(2001);
        m.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(m.isFinishing());
        // Pressed again at once, within two seconds, the back button makes the menu finish.
        m.onBackPressed();
        assertTrue(m.isFinishing());
    }
}
