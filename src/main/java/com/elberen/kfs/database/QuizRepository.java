/*
 * Wraps an SQLite database of questions and their ranked answers. The helper builds and fills both
 * tables from a text asset the first time the database file is opened, and later opens reuse it.
 * Callers must call open before any query and close afterwards, because every query goes through
 * the database field. All queries pass through rows, which copies each cursor row into a String
 * array, and through first, which picks one row or null.
 */
package com.elberen.kfs.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The question bank. The database is created and filled from assets/questions.txt on first open,
 * so every open sees the whole bank. All values are returned as text.
 */
public class QuizRepository {

    // Opens are serialized so that only one repository creates and fills the database.
    private static final Object OPEN_LOCK = new Object();

    private final BankHelper helper;
    /**
     * Null before open and after close.
     */
    private SQLiteDatabase database;

    public QuizRepository(Context context) {
        helper = new BankHelper(context.getApplicationContext());
    }

    public void open() {
        synchronized (OPEN_LOCK) {
            // getWritableDatabase is where the helper's onCreate runs on first use, so the lock
            // also covers loading the bank.
            database = helper.getWritableDatabase();
        }
    }

    public void close() {
        helper.close();
        database = null;
    }

    public int countQuestions() {
        // Counts the rows of questions, which also equals the highest id, since loadBank numbers
        // questions from 1 without gaps.
        return (int) DatabaseUtils.queryNumEntries(database, "questions");
    }

    public ArrayList<String> getAllWords() {
        ArrayList<String> words = new ArrayList<String>();
        // Returns the words of all questions, grouped by question and, within one question,
        // ordered by rank.
        for (String[] row : rows("SELECT word FROM answers ORDER BY question_id, rank")) {
            words.add(row[0]);
        }
        return words;
    }

    /** {part1, part2, answer count}, or null for an unknown id. */
    public String[] getQuestion(int id) {
        // The subquery counts the answers of each question; an id with two answers gives {part1,
        // part2, "2"}.
        return first(rows("SELECT part1, part2, (SELECT COUNT(*) FROM answers WHERE question_id = q._id)"
                + " FROM questions q WHERE q._id = ?", String.valueOf(id)));
    }

    /** {points, rank} of the question's answer matching word in any case, or null. */
    public String[] findWordAnswer(String word, int questionId) {
        // The word is trimmed, and NOCASE compares ASCII letters without regard to case, so "
        // DuRian" matches the stored answer whatever its casing.
        return first(rows("SELECT points, rank FROM answers WHERE question_id = ? AND word = ? COLLATE NOCASE",
                String.valueOf(questionId), word.trim()));
    }

    /** Every answer of the question as {text, points, rank}, by rank. */
    public ArrayList<String[]> getAnswers(int questionId) {
        return rows("SELECT word, points, rank FROM answers WHERE question_id = ? ORDER BY rank",
                String.valueOf(questionId));
    }

    private static String[] first(ArrayList<String[]> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }

    private ArrayList<String[]> rows(String sql, String... args) {
        ArrayList<String[]> rows = new ArrayList<String[]>();
        // Every column is read with getString, so integer points and ranks come back as text such
        // as "55"; try-with-resources closes the cursor.
        try (Cursor cursor = database.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                String[] row = new String[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = cursor.getString(i);
                }
                rows.add(row);
            }
        }
        return rows;
    }

    private static class BankHelper extends SQLiteOpenHelper {
        private final Context context;

        BankHelper(Context context) {
            // The file name and version 1 decide when onCreate runs: only when no such database
            // exists yet.
            super(context, "kfs_questions.db", null, 1);
            this.context = context;
        }

        // Runs in a transaction, once: a bank that fails to load leaves nothing behind.
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE questions (_id INTEGER PRIMARY KEY, part1 TEXT, part2 TEXT)");
            db.execSQL("CREATE TABLE answers (_id INTEGER PRIMARY KEY, question_id INTEGER,"
                    + " word TEXT, points INTEGER, rank INTEGER)");
            try {
                loadBank(db);
            } catch (IOException e) {
                // Wrapping the IOException as unchecked lets the failure leave onCreate, so the
                // transaction rolls back and the next open tries the load again.
                throw new RuntimeException("Cannot read questions.txt", e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        // "Q|part1|part2" starts a question (ids from 1), "A|word|points" adds its next answer
        // (ranks from 1); blank lines and lines starting with # are skipped.
        private void loadBank(SQLiteDatabase db) throws IOException {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open("questions.txt"), StandardCharsets.UTF_8))) {
                // questionId and rank are running counters; an A line that comes before any Q line
                // gets question_id 0.
                int questionId = 0, rank = 0;
                String line;
                while ((line = reader.readLine()) != null) {
                    // A blank line splits into one empty field, and a # line's first field is
                    // neither Q nor A, so neither line inserts anything.
                    String[] fields = line.trim().split("\\|");
                    ContentValues values = new ContentValues();
                    if (fields[0].equals("Q")) {
                        values.put("_id", ++questionId);
                        values.put("part1", fields[1]);
                        values.put("part2", fields[2]);
                        db.insertOrThrow("questions", null, values);
                        // Each new question restarts ranks so its first answer gets rank 1.
                        rank = 0;
                    } else if (fields[0].equals("A")) {
                        values.put("question_id", questionId);
                        values.put("word", fields[1]);
                        // A non-numeric points field throws NumberFormatException, which aborts
                        // the whole load just like an IOException.
                        values.put("points", Integer.parseInt(fields[2]));
                        values.put("rank", ++rank);
                        db.insertOrThrow("answers", null, values);
                    }
                }
            }
        }
    }
}
