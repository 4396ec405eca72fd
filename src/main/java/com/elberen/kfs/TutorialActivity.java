/*
 * Steps through six tutorial images one at a time. Next advances through them and, on the last
 * image, opens MainMenu and finishes. Back steps to the previous image and does nothing on the
 * first, so back never leaves this screen.
 */
package com.elberen.kfs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class TutorialActivity extends FullScreenActivity {
    private int[] tutorialImages = new int[]{R.drawable.tut01, R.drawable.tut02, R.drawable.tut03, R.drawable.tut04, R.drawable.tut05, R.drawable.tut06};
    private int currentPage = 0;
    private ImageView tutorialImage;
    /**
     * On the last index (length - 1, which is 5) the click opens the menu instead of advancing, so
     * currentPage never goes past the array.
     */
    public void clickNext(View view) {
        if (currentPage == tutorialImages.length - 1) {
            startActivity(new Intent(TutorialActivity.this,MainMenu.class));
            finish();
            return;
        }
        currentPage += 1;
        tutorialImage.setImageResource(tutorialImages[currentPage]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        tutorialImage = findViewById(R.id.imageTut);
        tutorialImage.setImageResource(tutorialImages[currentPage]);
    }

    @Override
    public void onBackPressed() {
        if (currentPage>0) {
            currentPage -=1;
            tutorialImage.setImageResource(tutorialImages[currentPage]);
        }
    }
}
