/*
 * Main menu screen that shows the saved total score, plays looping background music while in the
 * foreground, and handles Google Play Games sign-in, achievements and leaderboards. onCreate
 * counts the launch, picks a house ad or a banner, loads an interstitial, may open an update
 * dialog, and records the session in the Firebase Realtime Database under "KFS/" plus the user id.
 * onResume recreates the music player and rereads the score, and onPause releases the player. The
 * "datamain" preferences are shared state here: the "tscore"/"key" pair, "num_play", "qid",
 * "maxqid", "first_run", "use_google" and "first_glogin".
 */
package com.elberen.kfs;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.elberen.kfs.app.PlayGame;
import com.elberen.kfs.app.Md5Hasher;
import com.elberen.kfs.database.QuizRepository;
import com.elberen.kfs.util.AdBannerLoader;
import com.elberen.kfs.util.AppConfig;
import com.elberen.kfs.dialogact.UpdateNotif;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MainMenu extends FullScreenActivity{


    /**
     * Seconds since the epoch, taken when the activity instance is created; onDestroy subtracts it
     * from the current time to report "play_duration", e.g. created at 1000 s and destroyed at
     * 1600 s gives 600.
     */
    private long startTime = System.currentTimeMillis() / 1000L;
    private int highScore;
    private FirebaseAuth auth;
    private SharedPreferences dataPrefs, adPrefs;
    private TextView totalScores;
    private TextView totalScoreCap;
    private Typeface typeface;
    private GoogleSignInAccount account;
    private InterstitialAd interstitialAd;
    private MediaPlayer mediaPlayer;
    /**
     * Paired with highScore; verifyScore only returns highScore when this hash matches it.
     */
    private String scoreKey;

    // The stored score is only trusted when its stored hash matches; otherwise it is reset
    private int verifyScore(int score, String key) {
        // The hash input is the score's decimal text between a fixed prefix and suffix, so a score
        // of 120 hashes "Oke1201503". The hex comparison ignores case.
        String newHash = Md5Hasher.md5("Oke" + String.valueOf(score) + "1503");
        if (newHash.equalsIgnoreCase(key)) {
            return score;
        } else {
            // Both entries are rewritten in one apply, so the score and its key change together.
            dataPrefs.edit().putInt("tscore", 0).putString("key", "6e82ba9b5118a1c95c1c9bf19e31f650").apply();
            return 0;
        }
    }

    /**
     * Mirrors the "use_google" preference, loaded in onCreate and read again in onStart to decide
     * whether to sign in silently.
     */
    Boolean useGoogle = false;
    /**
     * Queries the leaderboard with the account field, which every caller assigns before calling.
     * The work runs only while "first_glogin" is still true, which is its default.
     */
    private void handleSignInAccount(final GoogleSignInAccount signInAccount) {

        boolean firstLogin = dataPrefs.getBoolean("first_glogin", true);
        if (firstLogin) {
            Games.getLeaderboardsClient(MainMenu.this, account).loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_nilai_tertinggi_total), 2, 0).addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                @Override
                public void onSuccess(AnnotatedData<LeaderboardScore> dataBufferResultAnnotatedData) {
                    // The fetched getDisplayScore() value replaces the local score and is hashed
                    // with the verifyScore scheme so it passes verification later. Integer.parseInt
                    // throws if the text is not a plain integer.
                    if (hasScore(dataBufferResultAnnotatedData.get())) {
                        String newHash = Md5Hasher.md5("Oke" + dataBufferResultAnnotatedData.get().getDisplayScore() + "1503");
                        dataPrefs.edit().putInt("tscore", Integer.parseInt(dataBufferResultAnnotatedData.get().getDisplayScore())).putString("key", newHash).apply();
                        totalScores.setText(dataBufferResultAnnotatedData.get().getDisplayScore());
                    }
                }
            });
            // Both flags are committed at once, without waiting for the leaderboard query, so
            // later sign-ins skip the query whether or not it succeeded.
            dataPrefs.edit().putBoolean("first_glogin", false).commit();
            dataPrefs.edit().putBoolean("use_google", true).commit();
        }
    }

    /**
     * A score counts only when both the entry and its getDisplayScore() value are non-null.
     */
    private boolean hasScore(LeaderboardScore score) {
        if (score == null) return false;
        if (score.getDisplayScore() == null) return false;
        return true;
    }


    /**
     * The player is stopped only while it is playing, then reset and released. Setting it to null
     * makes later calls do nothing. Callers run this before opening PlayGame so the music ends
     * before the game screen starts.
     */
    private void stopMusic() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (IllegalStateException ex) {}
        }
    }

    @Override
    protected void onPause() {
       // Same teardown as stopMusic. Because onResume builds a fresh player each time, the player
       // only exists while the menu is in the foreground.
       if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (IllegalStateException ex) {}
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.bgm);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();

        // The score is reread and checked again on every resume, so the shown value follows
        // whatever "tscore" and "key" hold when the menu comes back to the foreground.
        dataPrefs = getSharedPreferences("datamain", MODE_PRIVATE);
        highScore = dataPrefs.getInt("tscore", 0);
        scoreKey = dataPrefs.getString("key", "6e82ba9b5118a1c95c1c9bf19e31f650");

        typeface = Typeface.createFromAsset(getAssets(),"ns.ttf");
        totalScores = findViewById(R.id.total_scores);
        totalScoreCap = findViewById(R.id.total_score_cap);
        totalScores.setTypeface(typeface);
        totalScoreCap.setTypeface(typeface);
        totalScores.setText(String.valueOf(verifyScore(highScore, scoreKey)));

        // A cached last-signed-in account is enough to try a silent sign-in, which refreshes the
        // account field.
        if (isSignedIn()) {
            silentSignIn();
        }
        super.onResume();
    }

    private boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    private void silentSignIn() {
        // Bound to this activity, so the listener is dropped once it stops. handleSignInAccount
        // runs only when task.isSuccessful() is true.
        GoogleSignIn.getClient(this,GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).silentSignIn().addOnCompleteListener(MainMenu.this,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            account = task.getResult();
                            handleSignInAccount(account);
                        }
                    }
                });
    }

    /**
     * signInRequestCode is matched in onActivityResult. RC_LEADERBOARD_UI is used for both the
     * achievements and the leaderboard screens, and no result handling exists for it.
     */
    private static int signInRequestCode = 9001;
    private static final int RC_LEADERBOARD_UI = 9004;
    private void startSignIn() {
        startActivityForResult(GoogleSignIn.getClient(this,GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).getSignInIntent(), signInRequestCode);
    }

    /**
     * Takes a View so it can be used as a click handler, as do the other public handlers below.
     */
    public void Gsign(View view) {
        startSignIn();
    }
    public void MatchingUp(View view) {
        stopMusic();
        startActivity(new Intent(this, PlayGame.class));
    }
    /**
     * Uses the account field, which is set only by a successful sign-in or by onCreate when
     * "use_google" is true. ShowLeader instead looks up the last signed-in account each time.
     */
    public void ShowAchieve(View view) {
        Games.getAchievementsClient(MainMenu.this,account).getAchievementsIntent().addOnSuccessListener(new
                OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        startActivityForResult(intent, RC_LEADERBOARD_UI);
                    }
                });
    }
    public void ShowLeader(View view) {
        Games.getLeaderboardsClient(MainMenu.this,GoogleSignIn.getLastSignedInAccount(this)).getAllLeaderboardsIntent().addOnSuccessListener(new
                OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        startActivityForResult(intent, RC_LEADERBOARD_UI);
                    }
                });
    }

    public void Test(View view) {
        stopMusic();
        startActivity(new Intent(this, PlayGame.class));
    }

    /**
     * Picks an int in the inclusive range [startNum, endNum]. The range is computed in long so it
     * cannot overflow even for the full int span. Example: 5..10 gives a range of 6, so 6 *
     * nextDouble() truncates to 0..5 and the result is 5..10.
     */
    public int randomInt(int startNum, int endNum, Random random) {
        if (startNum > endNum) {
            throw new IllegalArgumentException("Start cannot exceed End.");
        }

        long range = (long)endNum - (long)startNum + 1;

        long fraction = (long)(range * random.nextDouble());
        int randomNumber = (int)(fraction + startNum);
        return randomNumber;
    }

    /**
     * The banner is placed in the same adsLayout container that the house ad uses.
     */
    void showAdBanner() {
        LinearLayout adsLayout = findViewById(R.id.adsLayout);
        AdBannerLoader bannerLoader = new AdBannerLoader(this, adsLayout);
        bannerLoader.loadBanner(1);
    }

    /**
     * Downloads and decodes the image off the UI thread. Any exception makes it fall back to the
     * banner, posted through runOnUiThread because views must be changed on the UI thread. The
     * image view is shown only when a non-null bitmap comes back; decodeStream returns null for
     * undecodable data without throwing.
     */
    void loadHouseImage(final ImageView imageView, final String url) {
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... voids) {

                Bitmap bitmap = null;
                try {
                    InputStream in = new URL(url).openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();

                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAdBanner();
                        }
                    });
                }

                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);

                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    imageView.setVisibility(View.VISIBLE);
                }

            }
        }.execute();
    }

    void setupHouseAd() {
        LinearLayout adsLayout = findViewById(R.id.adsLayout);
        ImageView imageView = findViewById(R.id.imgAd);
        loadHouseImage(imageView, adPrefs.getString("houseImage", ""));
        adsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (adPrefs.getString("houseType", "app").equalsIgnoreCase("app")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" +  adPrefs.getString("houseUrl", getPackageName()))));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" +  adPrefs.getString("houseUrl", getPackageName()))));
                    }
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adPrefs.getString("houseUrl", getPackageName()))));
                }
            }
        });
    }

    /**
     * Matched in onActivityResult. UpdateNotif receives the title, the message and the two button
     * labels as extras, and a RESULT_OK reply opens the store listing.
     */
    private int updateRequestCode = 909;
    void showUpdateDialog(String message) {
        Intent intent = new Intent(MainMenu.this, UpdateNotif.class);
        intent.putExtra("title", "Update Tersedia!");
        intent.putExtra("message", message);
        intent.putExtra("btn_yes", "Update");
        intent.putExtra("btn_no", "Nanti");
        startActivityForResult(intent, updateRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A failed sign-in shows the status message, or "Error" when that message is empty. In
        // both cases the sign-in button and the leaderboard button are then swapped according to
        // whether an account is cached.
        if (requestCode==signInRequestCode) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (result.isSuccess()) {
                account = result.getSignInAccount();
                handleSignInAccount(account);
            } else {
                String message = result.getStatus().getStatusMessage();
                if (message==null || message.isEmpty()) {
                    message = "Error";
                }
                new AlertDialog.Builder(this).setMessage(message)
                        .setNeutralButton(android.R.string.ok, null).show();
            }
            if (!isSignedIn()) {
                findViewById(R.id.gSignin).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_leaderboard).setVisibility(View.GONE);
            } else {
                findViewById(R.id.gSignin).setVisibility(View.GONE);
                findViewById(R.id.btn_leaderboard).setVisibility(View.VISIBLE);
            }

        } else if (requestCode==updateRequestCode && resultCode==RESULT_OK) {
            final String appPackageName = getApplicationContext().getPackageName();
            try {
                startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)), 99);
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)), 99);
            }
        }
    }
    /**
     * Exit needs two back presses within 2000 ms. Example: a press at 0 s shows the toast, a press
     * at 1.5 s finishes the activity, but a press at 2.5 s shows the toast again because the flag
     * has been reset.
     */
    private boolean backPressedOnce = false;
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            finish();
        } else {
            Toast.makeText(this, "Tekan sekali lagi untuk keluar.", Toast.LENGTH_SHORT).show();
            backPressedOnce = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainmenu);

        dataPrefs = getSharedPreferences("datamain", MODE_PRIVATE);
        adPrefs = getSharedPreferences("dataad", MODE_PRIVATE);
        // Incremented once per onCreate. The count is sent with both Firebase writes below.
        dataPrefs.edit().putLong("num_play", dataPrefs.getLong("num_play", 0) + 1).apply();


        highScore = dataPrefs.getInt("tscore", 0);
        scoreKey = dataPrefs.getString("key", "6e82ba9b5118a1c95c1c9bf19e31f650");

        // "houseAds" is a string compared to "true" ignoring case; SplashActivity stores it from
        // the remote config.
        if (adPrefs.getString("houseAds", "false").equalsIgnoreCase("true")) {
            setupHouseAd();
        } else {
            showAdBanner();
        }

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AppConfig.interstitialAdUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
        // Indexes 0 to 2 of AppConfig.testDeviceIds are read, so that array needs at least three
        // entries.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AppConfig.testDeviceIds[0])
                .addTestDevice(AppConfig.testDeviceIds[1])
                .addTestDevice(AppConfig.testDeviceIds[2])

                .build();
        interstitialAd.loadAd(adRequest);

        // "updateNotice" and "updateMessage" are also written by SplashActivity from the remote
        // config.
        if (dataPrefs.getString("updateNotice", "false").equalsIgnoreCase("true")) {
            showUpdateDialog(dataPrefs.getString("updateMessage", ""));
        }

        // The question count is saved as "maxqid" only when it is positive, so an empty count
        // keeps any earlier value. The repository is closed right after counting.
        QuizRepository quizRepo = new QuizRepository(getApplicationContext());
        quizRepo.open();
        int maxQuestions = quizRepo.countQuestions();
        if (maxQuestions > 0) {
            dataPrefs.edit().putInt("maxqid", maxQuestions).commit();
        }
        quizRepo.close();
        // On first launch, a saved "qid" below 5 (the default is 1) is replaced with a random id
        // in [5, maxQuestions]. When maxQuestions is below 5, randomInt throws
        // IllegalArgumentException. SplashActivity reads "first_run" to choose the tutorial, and
        // the flag is cleared only here.
        boolean firstLaunch = dataPrefs.getBoolean("first_run", true);
        if (firstLaunch) {
            dataPrefs.edit().putBoolean("first_run", false).apply();
            int lastQid = dataPrefs.getInt("qid", 1);
            if (lastQid < 5) {
                int newSrcID = randomInt(5, maxQuestions, new Random());
                dataPrefs.edit().putInt("qid", newSrcID).apply();
            }
        }

        typeface = Typeface.createFromAsset(getAssets(),"ns.ttf");
        totalScores = findViewById(R.id.total_scores);
        totalScoreCap = findViewById(R.id.total_score_cap);
        totalScores.setTypeface(typeface);
        totalScoreCap.setTypeface(typeface);
        totalScores.setText(String.valueOf(verifyScore(highScore, scoreKey)));

        TextView tesPlay = findViewById(R.id.tesPlay);
        tesPlay.setTypeface(typeface);

        // "use_google" becomes true once handleSignInAccount runs for a first login.
        useGoogle = dataPrefs.getBoolean("use_google", false);
        if (useGoogle) {
            account = GoogleSignIn.getLastSignedInAccount(this);
            silentSignIn();
        }

        setScreenName("Main Menu");

        findViewById(R.id.tesPlay).setSoundEffectsEnabled(false);



        try {
            auth = FirebaseAuth.getInstance();
            // When auth.getCurrentUser() is null, auth.signInAnonymously() runs first and, if it
            // succeeds, a record with the registration time is written under the resulting
            // getUid() value. Otherwise the existing record gets last_login and the verified score.
            if (auth.getCurrentUser() == null) {
                auth.signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (!task.isSuccessful()) return;
                        Map<String, Object> dt = new HashMap<>();
                        dt.put("registered", System.currentTimeMillis() / 1000L);
                        dt.put("num_play", dataPrefs.getLong("num_play", 0));
                        dt.put("online", true);
                        FirebaseDatabase.getInstance().getReference("KFS/" + task.getResult().getUser().getUid())
                                .updateChildren(dt);
                    }
                });
            } else {
                Map<String, Object> dt = new HashMap<>();
                dt.put("last_login", System.currentTimeMillis() / 1000L);
                dt.put("num_play", dataPrefs.getLong("num_play", 0));
                // verifyScore runs again here, so a mismatched hash also resets the stored score
                // before 0 is sent.
                dt.put("score", verifyScore(highScore, scoreKey));
                dt.put("online", true);
                FirebaseDatabase.getInstance().getReference("KFS/" + auth.getUid())
                        .updateChildren(dt);
            }

        } catch (Exception ex) {

        }
    }

    /**
     * Marks the user offline and reports the session length. Any exception is swallowed, including
     * auth still being null when onCreate's Firebase block failed early.
     */
    @Override
    protected void onDestroy() {
        try {
            Map<String, Object> dt = new HashMap<>();
            dt.put("last_logout", System.currentTimeMillis() / 1000L);
            dt.put("play_duration", System.currentTimeMillis() / 1000L - startTime);
            dt.put("online", false);
            FirebaseDatabase.getInstance().getReference("KFS/" + auth.getUid()).updateChildren(dt);
        } catch (Exception ex) {}
        super.onDestroy();
    }

    /**
     * Silent sign-in can run from onCreate, onStart and onResume. Repeats only refresh the account
     * field, because handleSignInAccount queries the leaderboard once per install.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (useGoogle) {
            silentSignIn();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
