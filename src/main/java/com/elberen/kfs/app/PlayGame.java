/*
 * Runs a timed survey-answer quiz of three rounds, using data from QuizRepository. In each round
 * it shows a decoded question and a set of hidden answer rows. The player then types guesses
 * against a 20-second countdown and has three lives per round. Control moves through chained
 * runDelayed callbacks: nextQuestion, startQuestionIntro, startCountdown, submitAnswer, then
 * onCorrectAnswer or onWrongAnswer, which lead to another countdown, to revealAnswers or to
 * startRound. From there the game either advances to the next question or, once roundIndex reaches
 * 3, shows the finish screen. The shared active flag is checked before most delayed steps so that
 * queued callbacks stop once the game ends. The question cursor, one-time achievement flags and an
 * MD5-checked lifetime score persist in the "datamain" preferences.
 */
package com.elberen.kfs.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.elberen.kfs.FullScreenActivity;
import com.elberen.kfs.R;
import com.elberen.kfs.database.QuizRepository;
import com.elberen.kfs.util.AppConfig;
import com.elberen.kfs.util.ViewAnimations;

import java.util.ArrayList;

/**
 * Single quiz session; the state held in the fields below is shared by the delayed callbacks, so
 * each callback sees the values as they stand when it fires, not when it was scheduled.
 */
public class PlayGame extends FullScreenActivity {

    private TextView totalScoreView, stageScoreView, questionView, timerView, notificationView;
    private LinearLayout mainLayout, finishLayout, inputLayout, adsLayout, adsBoxLayout;
    private AutoCompleteTextView answerInput;
    /**
     * score is the lifetime total last written by addScore and sent by submitTotalScore;
     * totalScore sums this session; stageScore sums the current round; remainingAnswers counts
     * rows not yet guessed; lives counts wrong guesses left, starting at 3 each round.
     */
    private int score, totalScore, stageScore, maxQuestionId, timeLeft, remainingAnswers, lives;
    /**
     * questionId is the persisted question cursor, incremented before each use; roundIndex counts
     * rounds started this session, so it is 1 during the first round.
     */
    private int questionId = 0, roundIndex = 0;
    private SharedPreferences prefs, progressPrefs;
    /**
     * active is cleared by stopGame and by the finish screen; delayed steps test it so nothing
     * further happens after the game has ended.
     */
    private Boolean usesGoogle = false, active = true;
    /**
     * True during the 2-second window after a first back press, when a second press exits.
     */
    private boolean exitPending = false;
    Typeface typeface;
    private QuizRepository wordDatabase;
    private String question;
    private InputMethodManager iMEService;
    /**
     * Rows from getAnswers, read in revealAnswers as [answer text, value, 1-based row number].
     */
    ArrayList<String[]> matchedAnswers;
    private ArrayList<TableRow> tableRows;
    private ArrayList<TextView> answerViews, valueViews;
    private ArrayAdapter<String> wordAdapter;
    /**
     * Formats the int scores and the seconds left for the labels.
     */
    ObjectStringifier nf = new ObjectStringifier();
    /**
     * At most one countdown runs; every starter or stopper cancels the previous task and clears
     * this field first.
     */
    AsyncTask<Void, Void, String> timerTask;
    private GoogleSignInAccount signedAcc;
    private MediaPlayer tickPlayer, gameplayPlayer;
    private SoundPlayer soundPlayer;
    InterstitialAd interstitialAd;
    private AdView adView, adViewBox;
    private AdRequest adRequest;
    private AchievementChecker ac;
    /**
     * Request code sent with the sign-in intent and matched in onActivityResult.
     */
    private static int RC_SIGN_IN = 9001;

    /**
     * Setup order matters: bindViews must run before loadData, which attaches the adapter to
     * answerInput. loadData must run before nextQuestion, which needs progressPrefs and
     * maxQuestionId.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("datamain", MODE_PRIVATE);
        // Any "posad" value other than "top" (compared case-insensitively) selects the default
        // play_layout.
        String posad = prefs.getString("posad", "top");

        // Main Layout
        if (posad.equalsIgnoreCase("top")) {
            setContentView(R.layout.play_layout_top);
        } else {
            setContentView(R.layout.play_layout);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        adsLayout = findViewById(R.id.adsLayout);
        adsBoxLayout = findViewById(R.id.adsKotak);
        // The banner container stays hidden until a question is shown; resetViews shows the box ad
        // between rounds and startQuestionIntro swaps back to the banner.
        adsLayout.setVisibility(View.INVISIBLE);
        adsBoxLayout.setVisibility(View.GONE);

        // Set up AdMob
        adView = new AdView(this);
        adViewBox = new AdView(this);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AppConfig.interstitialAdUnitId);
        // One request, with the three test devices from AppConfig, is reused for the interstitial
        // and both banners.
        adRequest = new AdRequest.Builder()
                .addTestDevice(AppConfig.testDeviceIds[0])
                .addTestDevice(AppConfig.testDeviceIds[1])
                .addTestDevice(AppConfig.testDeviceIds[2])
                .build();
        interstitialAd.loadAd(adRequest);
        adView.setAdUnitId(AppConfig.rewardedAdUnitId);
        adView.setAdSize(AdSize.BANNER);
        adsLayout.addView(adView);
        adView.loadAd(adRequest);
        adViewBox.setAdUnitId(AppConfig.rewardedAdUnitId);
        adViewBox.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adsBoxLayout.addView(adViewBox);
        adViewBox.loadAd(adRequest);
        // Placeholder listener; showInterstitialThenNext replaces it with one that advances the
        // game when the ad closes.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
        });

        // Set up Google
        usesGoogle = prefs.getBoolean("use_google", false);
        setupExtras();
        // With the "use_google" preference set, a silent sign-in is started and the sign-in button
        // is hidden without waiting for the result.
        if (usesGoogle) {
            GoogleSignIn.getLastSignedInAccount(this);
            silentSignIn();
            findViewById(R.id.gSignin).setVisibility(View.GONE);
        }
        // The button is also hidden whenever an account is already cached, even if "use_google" is
        // off.
        if (isSignedIn()) {
            findViewById(R.id.gSignin).setVisibility(View.GONE);
        }

        bindViews();
        loadData();
        resetViews();
        nextQuestion();
        updateScoreLabels();
        logScreen("Play Screen");
    }

    private void setupExtras() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Collects seven rows, each with an answer view and a value view; list index i matches row
     * number i+1 in the database data, so answer indices from the repository must stay within
     * 1..7.
     */
    private void bindViews() {
        iMEService = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        typeface = Typeface.createFromAsset(getAssets(), "ns.ttf");

        // Table rows
        tableRows = new ArrayList<TableRow>();
        tableRows.add(findViewById(R.id.row1));
        tableRows.add(findViewById(R.id.row2));
        tableRows.add(findViewById(R.id.row3));
        tableRows.add(findViewById(R.id.row4));
        tableRows.add(findViewById(R.id.row5));
        tableRows.add(findViewById(R.id.row6));
        tableRows.add(findViewById(R.id.row7));

        // Row numbers
        ((TextView) findViewById(R.id.no1)).setTypeface(typeface);
        ((TextView) findViewById(R.id.no2)).setTypeface(typeface);
        ((TextView) findViewById(R.id.no3)).setTypeface(typeface);
        ((TextView) findViewById(R.id.no4)).setTypeface(typeface);
        ((TextView) findViewById(R.id.no5)).setTypeface(typeface);
        ((TextView) findViewById(R.id.no6)).setTypeface(typeface);
        ((TextView) findViewById(R.id.no7)).setTypeface(typeface);

        // Answer texts
        answerViews = new ArrayList<TextView>();
        answerViews.add(findViewById(R.id.ans1));
        answerViews.add(findViewById(R.id.ans2));
        answerViews.add(findViewById(R.id.ans3));
        answerViews.add(findViewById(R.id.ans4));
        answerViews.add(findViewById(R.id.ans5));
        answerViews.add(findViewById(R.id.ans6));
        answerViews.add(findViewById(R.id.ans7));
        for (int i = 0; i < answerViews.size(); i++) {
            answerViews.get(i).setTypeface(typeface);
        }

        // Answer values
        valueViews = new ArrayList<TextView>();
        valueViews.add(findViewById(R.id.val1));
        valueViews.add(findViewById(R.id.val2));
        valueViews.add(findViewById(R.id.val3));
        valueViews.add(findViewById(R.id.val4));
        valueViews.add(findViewById(R.id.val5));
        valueViews.add(findViewById(R.id.val6));
        valueViews.add(findViewById(R.id.val7));
        for (int i = 0; i < valueViews.size(); i++) {
            valueViews.get(i).setTypeface(typeface);
        }

        // Reset all row values
        for (int i = 0; i < tableRows.size(); i++) {
            tableRows.get(i).setVisibility(View.GONE);
        }
        for (int i = 0; i < answerViews.size(); i++) {
            answerViews.get(i).setText("...");
        }
        for (int i = 0; i < valueViews.size(); i++) {
            valueViews.get(i).setText("...");
        }

        stageScoreView = findViewById(R.id.tv_stagescore);
        stageScoreView.setTypeface(typeface);
        totalScoreView = findViewById(R.id.tv_totalscore);
        totalScoreView.setTypeface(typeface);
        timerView = findViewById(R.id.tv_timer);
        timerView.setTypeface(typeface);
        notificationView = findViewById(R.id.notif);
        notificationView.setTypeface(typeface);
        questionView = findViewById(R.id.tv_question);
        questionView.setTypeface(typeface);
        inputLayout = findViewById(R.id.layout_input);
        answerInput = findViewById(R.id.ed_answer);
        answerInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The keyboard Done action submits exactly like the answer button.
        answerInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitAnswer(answerInput.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
        mainLayout = findViewById(R.id.main_layout);
        finishLayout = findViewById(R.id.finish_layout);
        ((TextView) findViewById(R.id.finish_score)).setTypeface(typeface);
        ((TextView) findViewById(R.id.finish_s)).setTypeface(typeface);
        ((TextView) findViewById(R.id.finish_ss)).setTypeface(typeface);
        ((TextView) findViewById(R.id.btn_restart)).setTypeface(typeface);
        // Turns off the default click sound on the answer button.
        findViewById(R.id.btn_answer).setSoundEffectsEnabled(false);
    }

    private void loadData() {
        // progressPrefs opens the same "datamain" file as prefs, so "qid" and "maxqid" sit next to
        // the score and achievement flags.
        progressPrefs = getSharedPreferences("datamain", MODE_PRIVATE);
        // "qid" stores the last question played, and nextQuestion increments it before use. A
        // stored value above maxqid falls back to 0, so play restarts at question 1; for example
        // qid 5 with maxqid 4 becomes 0 and then 1.
        questionId = progressPrefs.getInt("qid", 0);
        maxQuestionId = progressPrefs.getInt("maxqid", 1);
        if (questionId > maxQuestionId) {
            questionId = 0;
        }

        wordDatabase = new QuizRepository(getApplicationContext());
        wordDatabase.open();
        // Every word is loaded once to feed the autocomplete suggestions; this class opens and
        // closes the repository around each query.
        ArrayList<String> allWords = wordDatabase.getAllWords();
        wordDatabase.close();
        wordAdapter = new ArrayAdapter<String>(PlayGame.this, R.layout.list_item_words, allWords);
        answerInput.setAdapter(wordAdapter);
        answerInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // AchievementChecker gets the same preferences that hold the "good", "bad" and "quick"
        // flags.
        ac = new AchievementChecker(this, prefs);
        soundPlayer = new SoundPlayer(getApplicationContext());
        soundPlayer.play(R.raw.split);
    }

    /**
     * Next-round path that skips the interstitial, used when "inter_babak" is false.
     */
    private void advanceRound() {
        if (active) {
            resetViews();
            nextQuestion();
            updateScoreLabels();
        }
    }

    /**
     * If an interstitial is loaded, the next round starts only after the user closes it; otherwise
     * it starts at once. Either way a fresh interstitial is requested afterwards.
     */
    private void showInterstitialThenNext() {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                // Replacing the listener ties the round change to the ad's close event rather than
                // to show().
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        if (active) {
                            resetViews();
                            nextQuestion();
                            updateScoreLabels();
                        }
                        super.onAdClosed();
                        loadInterstitial();
                    }
                });
                interstitialAd.show();
            } else {
                if (active) {
                    resetViews();
                    nextQuestion();
                    updateScoreLabels();
                    loadInterstitial();
                }
            }
        }
    }

    /**
     * Replaces both the interstitial object and the shared adRequest with newly built ones, then
     * starts loading.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AppConfig.interstitialAdUnitId);
        adRequest = new AdRequest.Builder()
                .addTestDevice(AppConfig.testDeviceIds[0])
                .addTestDevice(AppConfig.testDeviceIds[1])
                .addTestDevice(AppConfig.testDeviceIds[2])
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Fixed timeline from the call: the answer-count message at 0 ms, a second message at 4000 ms,
     * the question and rows at 8000 ms, the time-limit message at 13000 ms and the countdown at
     * 17000 ms; each message stays 3000 ms.
     */
    private void startQuestionIntro() {
        wordDatabase.open();
        String[] rawData = wordDatabase.getQuestion(questionId);
        wordDatabase.close();

        // Columns 0 and 1 are joined before Base64 decoding, and column 2 gives the number of
        // answer rows. With no row found, the previous question text and count are reused.
        if (rawData != null) {
            byte[] decodedBytes = Base64.decode(rawData[0] + rawData[1], Base64.DEFAULT);
            question = new String(decodedBytes);
            remainingAnswers = Integer.valueOf(rawData[2]);
        }

        showMessage("Kami telah mensurvei 100 orang, ada " + remainingAnswers + " jawaban teratas.", 3000);

        runDelayed(new Runnable() {
            @Override
            public void run() {
                showMessage("Pertanyaannya Adalah...", 3000);
            }
        }, 4000);

        runDelayed(new Runnable() {
            @Override
            public void run() {
                questionView.setText(question);
                adsLayout.setVisibility(View.VISIBLE);
                adsBoxLayout.setVisibility(View.GONE);
                // The slide-in delays shrink by 100 ms per row; with 5 answers the rows use 1500,
                // 1400, 1300, 1200 and 1100 ms. remainingAnswers must not exceed the seven rows.
                int delay = 1500;
                for (int i = 0; i < remainingAnswers; i++) {
                    onRowReveal();
                    ViewAnimations.slideIn(tableRows.get(i), delay, "down");
                    delay -= 100;
                }
            }
        }, 8000L);

        runDelayed(new Runnable() {
            @Override
            public void run() {
                showMessage("Kamu Mempunyai 20 detik Untuk menjawab.", 3000);
            }
        }, 13000);

        runDelayed(new Runnable() {
            @Override
            public void run() {
                if (active) {
                    startCountdown();
                }
            }
        }, 17000L);
    }

    /**
     * Reached after a clean sweep. A name other than "no" from the checker is unlocked, and unlock
     * failures are swallowed so the round flow continues.
     */
    private void startRound() {
        String achName = ac.checkBabakAchievement();
        if (!achName.equalsIgnoreCase("no")) {
            try {
                unlockAchievement(achName);
            } catch (Exception e) {
            }
        }

        // After rounds 1 and 2 it announces round roundIndex+1 at 3000 ms and advances at 10000
        // ms. This path always tries the interstitial, whereas revealAnswers honours
        // "inter_babak". After round 3 it shows the finish screen.
        if (roundIndex < 3) {
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        int nextRound = roundIndex + 1;
                        showMessage("Mari kita mulai Babak Ke " + nextRound, 9000);
                        soundPlayer.play(R.raw.split);
                    }
                }
            }, 3000);

            runDelayed(new Runnable() {
                @Override
                public void run() {
                    showInterstitialThenNext();
                }
            }, 10000L);
        } else {
            showFinishAfterDelay(3000);
        }
    }

    /**
     * Resets the clock to 20 and cancels any earlier task so two countdowns never tick against the
     * same timeLeft.
     */
    private void startCountdown() {
        timeLeft = 20;
        timerView.setText("20");
        timerView.setVisibility(View.VISIBLE);

        if (timerTask != null) {
            if (timerTask.getStatus() == AsyncTask.Status.RUNNING ||
                    timerTask.getStatus() == AsyncTask.Status.PENDING) {
                timerTask.cancel(true);
            }
            timerTask = null;
        }

        timerTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // The background loop posts one decrement to the UI thread per second. It stops
                // when timeLeft reaches 0, the game ends or the task is cancelled, so it takes
                // about 20 iterations from 20.
                while (timeLeft > 0 && active && !isCancelled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timeLeft--;
                            timerView.setText(nf.toText(timeLeft));
                        }
                    });
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs only when the loop ends without cancellation, so time running out submits
                // whatever is typed. Because submitAnswer cancels the task first, a manual submit
                // does not also trigger this.
                submitAnswer(null);
            }
        };
        timerTask.execute();

        inputLayout.setVisibility(View.VISIBLE);
        // Starts the looping tick, which setTickSound(2) in submitAnswer stops.
        setTickSound(1);
    }

    private void onCorrectAnswer() {
        // The flag is written only while signed in, so an unlock missed while signed out is tried
        // again later. The same applies to "bad" and "quick".
        if (!prefs.getBoolean("good", false) && isSignedIn()) {
            try {
                unlockAchievement(getString(R.string.achievement_permulaan_bagus));
            } catch (Exception e) {
            }
            prefs.edit().putBoolean("good", true).commit();
        }
        soundPlayer.play(R.raw.correct);
        showMessage("Benar!", 3000);

        // No rows left means a sweep: the sweep message and achievement check come at 4000 ms and
        // startRound at 8000 ms. Otherwise a new countdown starts after 4000 ms.
        if (remainingAnswers < 1) {
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        String achName = ac.checkSapuAchievement();
                        if (!achName.equalsIgnoreCase("no")) {
                            try {
                                unlockAchievement(achName);
                            } catch (Exception e) {
                            }
                        }
                        showMessage("SELAMAT! Kamu Berhasil Sapu Bersih!", 3000);
                        soundPlayer.play(R.raw.correct);
                    }
                }
            }, 4000);

            runDelayed(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        startRound();
                    }
                }
            }, 8000L);
        } else {
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        startCountdown();
                    }
                }
            }, 4000L);
        }
    }

    /**
     * Each call costs one life; the flag-only-when-signed-in rule from onCorrectAnswer applies to
     * "bad" here too.
     */
    private void onWrongAnswer() {
        if (!prefs.getBoolean("bad", false) && isSignedIn()) {
            try {
                unlockAchievement(getString(R.string.achievement_coba_lagi));
            } catch (Exception e) {
            }
            prefs.edit().putBoolean("bad", true).commit();
        }
        soundPlayer.play(R.raw.wrong);
        lives--;

        // The number of X marks shown equals 3 minus lives: 2 lives shows one mark, 1 shows two
        // and 0 shows three.
        switch (lives) {
            case 0:
                findViewById(R.id.wrong1).setVisibility(View.VISIBLE);
                findViewById(R.id.wrong2).setVisibility(View.VISIBLE);
                findViewById(R.id.wrong3).setVisibility(View.VISIBLE);
                break;
            case 1:
                findViewById(R.id.wrong1).setVisibility(View.VISIBLE);
                findViewById(R.id.wrong2).setVisibility(View.VISIBLE);
                break;
            case 2:
                findViewById(R.id.wrong1).setVisibility(View.VISIBLE);
                break;
        }

        // With lives left the player gets another countdown after 4000 ms; with none, a message
        // follows at 4000 ms and revealAnswers at 7000 ms.
        if (lives > 0) {
            showMessage("Sayang Sekali... Tidak ada. Kesempatan Kamu Tinggal " + lives, 3000);
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        startCountdown();
                    }
                }
            }, 4000L);
        } else {
            showMessage("Sayang Sekali... Tidak ada.", 3000);
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        showMessage("Kesempatan kamu sudah habis. Mari kita buka jawabannya.", 3000);
                    }
                }
            }, 4000L);
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        revealAnswers();
                    }
                }
            }, 7000L);
        }
    }

    /**
     * Called from the Done key, the answer button and the end of the countdown. The guess is
     * always read from answerInput, not from the parameter.
     */
    private void submitAnswer(final String input) {
        // timeLeft of 14 or more means the guess came within about 6 seconds of the 20-second
        // start.
        if (timeLeft >= 14 && !prefs.getBoolean("quick", false) && isSignedIn()) {
            try {
                unlockAchievement(getString(R.string.achievement_quick_answer));
            } catch (Exception e) {
            }
            prefs.edit().putBoolean("quick", true).commit();
        }
        setTickSound(2);
        iMEService.hideSoftInputFromWindow(answerInput.getWindowToken(), 0);

        // Cancelling here stops the timer from also calling submitAnswer when it reaches zero.
        if (timerTask != null) {
            if (timerTask.getStatus() == AsyncTask.Status.RUNNING ||
                    timerTask.getStatus() == AsyncTask.Status.PENDING) {
                timerTask.cancel(true);
            }
            timerTask = null;
        }

        timerView.setVisibility(View.GONE);
        inputLayout.setVisibility(View.INVISIBLE);
        showMessage("Mari Kita Lihat Apakah " + answerInput.getText().toString() + " Benar... Survei membuktikan...", 3000);

        wordDatabase.open();
        // A non-null result is read as [value, 1-based row number] for this question.
        final String[] answerData = wordDatabase.findWordAnswer(answerInput.getText().toString(), questionId);
        wordDatabase.close();

        if (answerData != null) {
            final int rowIndex = Integer.valueOf(answerData[1]) - 1;
            // A row still showing "..." has not been guessed yet; guessing an answer that is
            // already revealed goes to the wrong-answer branch.
            if (answerViews.get(rowIndex).getText().toString().equalsIgnoreCase("...")) {
                // After 4000 ms the row is filled and the value is added to both scores. For
                // example, value "30" at row 2 fills index 1 and raises a stageScore of 0 to 30.
                runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (active) {
                            answerViews.get(rowIndex).setText(answerInput.getText().toString());
                            valueViews.get(rowIndex).setText(answerData[0]);
                            remainingAnswers--;
                            stageScore += Integer.valueOf(answerData[0]);
                            totalScore += Integer.valueOf(answerData[0]);
                            updateScoreLabels();
                            answerInput.setText("");
                            onCorrectAnswer();
                        }
                    }
                }, 4000);
            } else {
                runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (active) {
                            answerInput.setText("");
                            onWrongAnswer();
                        }
                    }
                }, 4000);
            }
        } else {
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        answerInput.setText("");
                        onWrongAnswer();
                    }
                }
            }, 4000);
        }
    }

    /**
     * The score is saved and submitted at once, but the finish screen waits for the delay. Setting
     * active to false there stops any callbacks still queued.
     */
    private void showFinishAfterDelay(long delay) {
        addScore(totalScore);
        runDelayed(new Runnable() {
            @Override
            public void run() {
                if (active) {
                    active = false;
                    mainLayout.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.finish_score)).setText(String.valueOf(totalScore));
                    finishLayout.setVisibility(View.VISIBLE);
                    soundPlayer.play(R.raw.split);
                }
            }
        }, delay);
    }

    /**
     * Shows every row the player missed, one by one, before moving on. Unlike startRound, the
     * round-end achievement check happens here immediately.
     */
    private void revealAnswers() {
        long revealDelay = 2000L;
        String achName = ac.checkBabakAchievement();
        if (!achName.equalsIgnoreCase("no")) {
            try {
                unlockAchievement(achName);
            } catch (Exception e) {
            }
        }

        wordDatabase.open();
        matchedAnswers = wordDatabase.getAnswers(questionId);
        wordDatabase.close();

        if (matchedAnswers.size() > 0) {
            // Rows still showing "..." are revealed at 2000 ms, then every 1500 ms more. With 3
            // hidden rows they appear at 2000, 3500 and 5000 ms, leaving revealDelay at 6500.
            for (int i = 0; i < matchedAnswers.size(); i++) {
                final String[] answerData = matchedAnswers.get(i);
                if (answerViews.get(Integer.valueOf(answerData[2]) - 1).getText().toString().equalsIgnoreCase("...")) {
                    runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (active) {
                                answerViews.get(Integer.valueOf(answerData[2]) - 1).setText(answerData[0]);
                                valueViews.get(Integer.valueOf(answerData[2]) - 1).setText(answerData[1]);
                                soundPlayer.play(R.raw.correct);
                            }
                        }
                    }, revealDelay);
                    revealDelay += 1500;
                }
            }
        }

        // Continuing that example, the next-round message comes at 8500 ms and the advance at
        // 16500 ms; after round 3 the finish screen comes at 9500 ms.
        if (roundIndex < 3) {
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        int nextRound = roundIndex + 1;
                        showMessage("Mari kita mulai Babak Ke " + nextRound, 10000);
                        soundPlayer.play(R.raw.split);
                    }
                }
            }, 2000 + revealDelay);

            runDelayed(new Runnable() {
                @Override
                public void run() {
                    // "inter_babak", which defaults to true, chooses between the interstitial path
                    // and advancing directly; both paths check active themselves.
                    if (prefs.getBoolean("inter_babak", true)) {
                        showInterstitialThenNext();
                    } else {
                        advanceRound();
                    }
                }
            }, revealDelay + 10000);
        } else {
            showFinishAfterDelay(revealDelay + 3000);
        }
    }

    /**
     * Moves the cursor and persists it at once, so a relaunch continues from the next question.
     * Past maxQuestionId it wraps to 1; for example, with maxqid 50 the cursor goes from 50 to 51
     * and then to 1.
     */
    private void nextQuestion() {
        questionId++;
        roundIndex++;
        if (questionId > maxQuestionId) {
            questionId = 1;
        }
        progressPrefs.edit().putInt("qid", questionId).commit();
        stageScore = 0;
        // Each round starts with 3 lives, 20 seconds and a zero round score, and the intro begins
        // after 1000 ms.
        lives = 3;
        timeLeft = 20;
        runDelayed(new Runnable() {
            @Override
            public void run() {
                if (active) {
                    startQuestionIntro();
                }
            }
        }, 1000L);
    }

    /**
     * Rows become INVISIBLE rather than GONE so their slots stay in place for the slide-in
     * animation.
     */
    private void resetViews() {
        adsLayout.setVisibility(View.INVISIBLE);
        adsBoxLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < tableRows.size(); i++) {
            tableRows.get(i).setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < answerViews.size(); i++) {
            answerViews.get(i).setText("...");
        }
        for (int i = 0; i < valueViews.size(); i++) {
            valueViews.get(i).setText("...");
        }
        questionView.setText("");
        timerView.setVisibility(View.GONE);
        notificationView.setVisibility(View.GONE);
        inputLayout.setVisibility(View.INVISIBLE);
        findViewById(R.id.wrong1).setVisibility(View.INVISIBLE);
        findViewById(R.id.wrong2).setVisibility(View.INVISIBLE);
        findViewById(R.id.wrong3).setVisibility(View.INVISIBLE);
    }

    /**
     * Also resets the timer label to "20", ready for the next countdown.
     */
    private void updateScoreLabels() {
        stageScoreView.setText("Babak " + roundIndex + " : " + nf.toText(stageScore));
        totalScoreView.setText("Total : " + nf.toText(totalScore));
        timerView.setText("20");
    }

    /**
     * delayMillis is how long the message stays before fading. The fade is not gated by active, so
     * it still runs after the game ends.
     */
    public void showMessage(String message, long delayMillis) {
        notificationView.setText(message);
        ViewAnimations.slideIn(notificationView, 600, "down");
        runDelayed(new Runnable() {
            @Override
            public void run() {
                ViewAnimations.fadeOut(notificationView, 500);
            }
        }, delayMillis);
    }

    /**
     * Ends the session: it clears active, cancels the countdown and releases both media players
     * and the sound player before closing. Errors on stop or release are ignored so the rest of
     * the teardown still runs.
     */
    private void stopGame() {
        active = false;

        if (timerTask != null) {
            if (timerTask.getStatus() == AsyncTask.Status.RUNNING ||
                    timerTask.getStatus() == AsyncTask.Status.PENDING) {
                timerTask.cancel(true);
            }
            timerTask = null;
        }

        if (tickPlayer != null) {
            try {
                if (tickPlayer.isPlaying()) {
                    tickPlayer.stop();
                }
                tickPlayer.reset();
                tickPlayer.release();
                tickPlayer = null;
            } catch (IllegalStateException e) {
            }
        }

        if (gameplayPlayer != null) {
            try {
                if (gameplayPlayer.isPlaying()) {
                    gameplayPlayer.stop();
                }
                gameplayPlayer.reset();
                gameplayPlayer.release();
                gameplayPlayer = null;
            } catch (IllegalStateException e) {
            }
        }

        // soundPlayer is nulled after release, so no later callback may play through it; the
        // cleared active flag keeps the gated ones from trying.
        soundPlayer.release();
        soundPlayer = null;
        finish();
    }

    /**
     * The first press shows a toast and opens a 2-second window; a second press inside it shows a
     * loaded interstitial and stops the game.
     */
    @Override
    public void onBackPressed() {
        if (!exitPending) {
            Toast.makeText(this, "Tekan sekali lagi untuk keluar.", Toast.LENGTH_SHORT).show();
            exitPending = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000L);
        } else {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
            stopGame();
            finish();
        }
    }

    /**
     * Shows a loaded interstitial, then closes this activity.
     */
    public void Restart(View v) {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        super.finish();
    }

    /**
     * Button handler, the same as the Done key.
     */
    public void AnswerAction(View v) {
        submitAnswer(answerInput.getText().toString());
    }

    public void Gsign(View v) {
        startSignIn();
    }

    /**
     * Action 1 restarts a looping tick, releasing any old player first and creating a new one only
     * while active; any other value just stops and releases it.
     */
    private void setTickSound(int action) {
        if (action == 1) {
            if (tickPlayer != null) {
                try {
                    if (tickPlayer.isPlaying()) {
                        tickPlayer.stop();
                    }
                    tickPlayer.reset();
                    tickPlayer.release();
                    tickPlayer = null;
                } catch (IllegalStateException e) {
                }
            }
            if (active) {
                tickPlayer = MediaPlayer.create(getApplicationContext(), R.raw.tick);
                tickPlayer.setLooping(true);
                tickPlayer.start();
            }
        } else if (tickPlayer != null) {
            try {
                if (tickPlayer.isPlaying()) {
                    tickPlayer.stop();
                }
                tickPlayer.reset();
                tickPlayer.release();
                tickPlayer = null;
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Handles only RC_SIGN_IN. On success the total score is submitted; on failure the status
     * message, or "Error" if it is empty, appears in a dialog. Afterwards the button's visibility
     * follows the cached account.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            if (result.isSuccess()) {
                result.getSignInAccount();
                try {
                    submitTotalScore();
                } catch (Exception e) {
                }
            } else {
                String message = result.getStatus().getStatusMessage();
                if (message == null || message.isEmpty()) {
                    message = "Error";
                }
                new AlertDialog.Builder(this).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
            }
            if (!isSignedIn()) {
                findViewById(R.id.gSignin).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.gSignin).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing while signed out, and unlocks through the cached account otherwise.
     */
    private void unlockAchievement(String achievementId) {
        if (isSignedIn()) {
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).unlock(achievementId);
        }
    }

    private void onRowReveal() {
    }

    // Returns the stored score if its hash matches, otherwise resets the stored score
    private int verifyScore(int scoreValue, String hash) {
        // The expected value is the MD5 of "Oke", the decimal score and "1503", compared
        // case-insensitively; for 120 that is the hash of "Oke1201503". On a mismatch it writes 0
        // together with a fixed key string.
        String checkHash = Md5Hasher.md5("Oke" + String.valueOf(scoreValue) + "1503");
        if (checkHash.equalsIgnoreCase(hash)) {
            return scoreValue;
        }
        prefs.edit().putInt("tscore", 0).putString("key", "6e82ba9b5118a1c95c1c9bf19e31f650").apply();
        return 0;
    }

    /**
     * Checks the stored lifetime total, adds this session's points and stores the new check value.
     * For example, a valid 500 plus 120 gives 620, stored with the hash of "Oke6201503"; an
     * invalid stored value gives 0 + 120.
     */
    private void addScore(int points) {
        int currentScore = prefs.getInt("tscore", 0);
        String storedHash = prefs.getString("key", "");
        currentScore = verifyScore(currentScore, storedHash);
        int newScore = currentScore + points;
        String newHash = Md5Hasher.md5("Oke" + String.valueOf(newScore) + "1503");
        score = newScore;
        prefs.edit().putInt("tscore", newScore).putString("key", newHash).apply();
        try {
            // One leaderboard receives the lifetime total and the other this session's points;
            // submit errors are ignored.
            submitTotalScore();
            submitLeaderboardScore(points);
        } catch (Exception e) {
        }
    }

    /**
     * Relies only on the locally cached account, with no network check.
     */
    private boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    /**
     * Asynchronous: success fills signedAcc and sets usesGoogle, while failure changes nothing.
     */
    private void silentSignIn() {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        Task<GoogleSignInAccount> task = signInClient.silentSignIn();
        task.addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    signedAcc = task.getResult();
                    usesGoogle = true;
                }
            }
        });
    }

    /**
     * The result arrives in onActivityResult under RC_SIGN_IN.
     */
    private void startSignIn() {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Submits the score field, which addScore sets to the lifetime total.
     */
    private void submitTotalScore() {
        if (isSignedIn()) {
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboard), score);
        }
    }

    /**
     * Submits the points passed in, which is the session's totalScore when called from addScore.
     */
    private void submitLeaderboardScore(int points) {
        if (isSignedIn()) {
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)).submitScore(getString(R.string.leaderboardsatu), points);
        }
    }
}
