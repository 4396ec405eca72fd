/*
 * Shows a dialog whose four texts come from the starting intent's extras, then finishes with a
 * result code that the starter receives through onActivityResult.
 */
package com.elberen.kfs.dialogact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elberen.kfs.R;

/**
 * A dialog asking a yes/no question: title, message and the two button labels come as extras.
 * Yes answers RESULT_OK, no RESULT_CANCELED.
 */
public class UpdateNotif extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        // An absent extra gives null, which the TextView shows as empty text.
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.notif_title)).setText(intent.getStringExtra("title"));
        ((TextView) findViewById(R.id.notif_message)).setText(intent.getStringExtra("message"));
        ((TextView) findViewById(R.id.btn_yes)).setText(intent.getStringExtra("btn_yes"));
        ((TextView) findViewById(R.id.btn_no)).setText(intent.getStringExtra("btn_no"));
    }

    public void clickYes(View view) {
        // The result is set before finish so it is delivered when the activity closes; the View
        // parameter lets a layout onClick attribute call this method.
        setResult(RESULT_OK);
        finish();
    }

    public void clickNo(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }
}
