/*
 * Runs PlayGame under Robolectric against the "datamain" preferences: typed answers are judged
 * over three rounds, the points join the stored total, saved with its MD5 key and the next qid,
 * and the leaderboards and achievements clients record the outcome. Looper time drives it all,
 * with idles past the opening, after each answer and between rounds, so changing the game's delays
 * means changing these numbers.
 */
package com.elberen.kfs.app;

import static com.elberen.kfs.TestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elberen.kfs.R;
import com.elberen.kfs.TestHost;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A play session, its answer list, the score kept, achievements and leaving. */
@RunWith(RobolectricTestRunner.class)
public class PlayGameTest {
    private Context context = RuntimeEnvironment.getApplication();
    /**
     * Robolectric gives each test a fresh Application, so these preferences hold only what the
     * test writes.
     */
    private SharedPreferences prefs = context.getSharedPreferences("datamain", Context.MODE_PRIVATE);
    private PlayGame game;

    @Before
    public void setUp() {
        TestHost.media();
        // maxqid 6 is the bound at which the tampered test sees qid 6 wrap to the first question.
        prefs.edit().putInt("maxqid", 6).commit();
    }

    /** Ends a session still running, so its countdown thread stops. */
    @After
    public void tearDown() {
        // Two Backs with no idle between fall within the two-second window, so the activity
        // finishes.
        if (game != null && !game.isFinishing()) {
            game.onBackPressed();
            game.onBackPressed();
        }
    }

    private void start() {
        game = Robolectric.buildActivity(PlayGame.class).setup().get();
        idle(18500);
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /** Types each word and sends it with the answer button, then waits for the verdict. */
    private void play(String... words) {
        for (String word : words) {
            assertEquals(View.VISIBLE, game.findViewById(R.id.layout_input).getVisibility());
            ((TextView) game.findViewById(R.id.ed_answer)).setText(word);
            game.findViewById(R.id.btn_answer).performClick();
            // 8.5 s per answer lets its verdict reach the views before the next word is typed.
            idle(8500);
        }
    }

    @Test
    public void sessionOfThreeRoundsAddsPointsToTotalAndUnlocksAchievements() {
        // The key is Md5Hasher.md5 of the total inside fixed text, so this 45 counts as
        // untampered; qid 0 picks the first question.
        prefs.edit().putInt("qid", 0).putInt("tscore", 45).putString("key", Md5Hasher.md5("Oke451503")).commit();
        game = Robolectric.buildActivity(PlayGame.class).setup().get();
        game.findViewById(R.id.gSignin).performClick();
        // Answering the sign-in request with an account name makes the sign-in succeed, which
        // hides the button.
        Intent signIn = shadowOf(game).getNextStartedActivityForResult().intent;
        shadowOf(game).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInResult.EXTRA_ACCOUNT_NAME, "pemain"));
        assertEquals(View.GONE, game.findViewById(R.id.gSignin).getVisibility());
        idle(18500);

        assertEquals("Sebutkan buah yang berwarna kuning", text(R.id.tv_question));
        assertEquals(View.VISIBLE, game.findViewById(R.id.row7).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.tv_timer).getVisibility());
        // Uppercase PISANG is accepted and shown as typed, worth 30; all seven answers give the
        // round its 100.
        play("PISANG", "nanas", "mangga", "lemon", "nangka", "pepaya", "durian");
        assertEquals("PISANG", text(R.id.ans1));
        assertEquals("30", text(R.id.val1));
        assertEquals("Babak 1 : 100", text(R.id.tv_stagescore));
        idle(60000);

        assertEquals("Sebutkan alat makan di meja makan", text(R.id.tv_question));
        assertEquals(View.INVISIBLE, game.findViewById(R.id.row3).getVisibility());
        // pisang, right last round, is wrong here, and the repeated sendok is the second wrong.
        play("pisang", "sendok", "sendok");
        assertEquals(View.VISIBLE, game.findViewById(R.id.wrong2).getVisibility());
        assertEquals(View.INVISIBLE, game.findViewById(R.id.wrong3).getVisibility());
        play("garam");
        assertEquals(View.VISIBLE, game.findViewById(R.id.wrong3).getVisibility());
        // 4 s after the third wrong the missed answer garpu shows in its row with its 45.
        idle(4000);
        assertEquals("garpu", text(R.id.ans2));
        assertEquals("45", text(R.id.val2));
        idle(60000);

        assertEquals("Babak 3 : 0", text(R.id.tv_stagescore));
        play("x", "x", "x");
        idle(60000);
        assertEquals(View.VISIBLE, game.findViewById(R.id.finish_layout).getVisibility());
        // 155 is 100 + 55 + 0 over the rounds; the total 45 + 155 = 200 gets a key recomputed over
        // 200, and qid goes from 0 to 3.
        assertEquals("155", text(R.id.finish_score));
        assertEquals(200, prefs.getInt("tscore", 0));
        assertEquals(Md5Hasher.md5("Oke2001503"), prefs.getString("key", ""));
        assertEquals(3, prefs.getInt("qid", 0));
        // These clients ignore span and collection and keep this Application's best score: 200 on
        // the total board, 155 on leaderboardsatu.
        assertEquals("200", Games.getLeaderboardsClient(context, null).loadCurrentPlayerLeaderboardScore(context.getString(R.string.leaderboard_nilai_tertinggi_total), 2, 0).getResult().get().getDisplayScore());
        assertEquals("155", Games.getLeaderboardsClient(context, null).loadCurrentPlayerLeaderboardScore(context.getString(R.string.leaderboardsatu), 2, 0).getResult().get().getDisplayScore());
        AchievementsClient achievements = Games.getAchievementsClient(context, null);
        for (int id : new int[]{R.string.achievement_permulaan_bagus, R.string.achievement_coba_lagi,
                R.string.achievement_quick_answer, R.string.achievement_babak_3, R.string.achievement_sapu_bersih_1}) {
            assertTrue(context.getString(id), achievements.isUnlocked(context.getString(id)));
        }

        game.findViewById(R.id.btn_restart).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void tamperedTotalIsZeroedBeforePointsAreAddedAndQidWrapsToTheFirst() {
        // Key "bad" does not match total 1000, so the total counts as 0, and qid 6 wraps to the
        // first question.
        prefs.edit().putInt("qid", 6).putInt("tscore", 1000).putString("key", "bad").commit();
        start();
        assertEquals("Sebutkan buah yang berwarna kuning", text(R.id.tv_question));
        for (int round = 0; round < 3; round++) {
            play("x", "x", "x");
            idle(60000);
        }
        assertEquals("0", text(R.id.finish_score));
        assertEquals(0, prefs.getInt("tscore", -1));
        // 0 + 0 is stored with a key recomputed over 0, and qid goes from the wrapped 0 to 3.
        assertEquals(Md5Hasher.md5("Oke01503"), prefs.getString("key", ""));
        assertEquals(3, prefs.getInt("qid", 0));
        // Unlocks live per Application, so the first test's coba_lagi cannot leak into this check.
        assertFalse(Games.getAchievementsClient(context, null).isUnlocked(context.getString(R.string.achievement_coba_lagi)));
    }

    /** An answer cancels the countdown, whose thread then stops counting the hidden timer down. */
    @Test
    public void answerStopsTheCountdownThread() throws Exception {
        start();
        ((TextView) game.findViewById(R.id.ed_answer)).setText("x");
        game.findViewById(R.id.btn_answer).performClick();
        idle(1000);
        String left = text(R.id.tv_timer);
        // Real time, as the countdown runs on its own thread; a thread still counting would post
        // changes for the next idle to apply.
        Thread.sleep(2500);
        idle(1000);
        assertEquals(left, text(R.id.tv_timer));
    }

    @Test
    public void answerBoxCompletesFromEveryWordOfTheBank() {
        start();
        ListAdapter words = ((AutoCompleteTextView) game.findViewById(R.id.ed_answer)).getAdapter();
        assertEquals(27, words.getCount());
        assertEquals("pisang", words.getItem(0));
        assertEquals("botol", words.getItem(26));
    }

    @Test
    public void backTwiceWithinTwoSecondsStopsTheSession() {
        start();
        game.onBackPressed();
        assertEquals("Tekan sekali lagi untuk keluar.", ShadowToast.getTextOfLatestToast());
        // 2001 ms is just past the two-second window, so the next Back counts as a first press
        // again.
        idle(2001);
        game.onBackPressed();
        assertFalse(game.isFinishing());
        game.onBackPressed();
        assertTrue(game.isFinishing());
        // Two minutes of looper time would outlast any round, yet the stopped session must never
        // show its finish screen.
        idle(120000);
        assertEquals(View.GONE, game.findViewById(R.id.finish_layout).getVisibility());
    }
}
