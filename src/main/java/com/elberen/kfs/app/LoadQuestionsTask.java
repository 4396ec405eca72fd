/*
 * Runs the repository's open, count and close off the UI thread; a positive count lands in the
 * preferences, while an empty bank leaves them untouched and only comes back as the result.
 */
package com.elberen.kfs.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.elberen.kfs.database.QuizRepository;

/**
 * Started by SplashActivity. Opening the repository loads the shipped question bank on first
 * creation; the task then stores the number of questions as maxqid.
 */
public class LoadQuestionsTask extends AsyncTask<Void, Void, Integer> {

    private final Context context;
    private final SharedPreferences dataPrefs;

    public LoadQuestionsTask(Context context, SharedPreferences dataPrefs) {
        // Keeping the application context means the task holds no activity while it runs.
        this.context = context.getApplicationContext();
        this.dataPrefs = dataPrefs;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        QuizRepository quizRepo = new QuizRepository(context);
        quizRepo.open();
        int count = quizRepo.countQuestions();
        quizRepo.close();
        // Stored here rather than in onPostExecute, so it does not wait for the UI thread.
        if (count > 0) {
            // Only a positive count is written, so a bank with no questions leaves maxqid absent
            // rather than 0.
            dataPrefs.edit().putInt("maxqid", count).commit();
        }
        return count;
    }
}
