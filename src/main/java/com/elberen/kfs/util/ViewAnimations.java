/*
 * Runs two animations on the view's shared ViewPropertyAnimator: slideIn resets the view and moves
 * it into place, while fadeOut fades it and then hides it.
 */
package com.elberen.kfs.util;

import android.view.View;

public class ViewAnimations {

    /**
     * Shows the view and slides it in from above ("down") or from below ("up"), starting after
     * delay ms.
     */
    public static void slideIn(View view, int delay, String direction) {
        // Cancelling stops a running fadeOut, so its end action never runs to hide the view again.
        view.animate().cancel();
        view.setAlpha(1f);
        // The offset is the view's height, for example -120 for a 120-pixel view sliding down; a
        // view not yet measured has height 0 and appears without moving.
        view.setTranslationY(direction.equalsIgnoreCase("down") ? -view.getHeight() : view.getHeight());
        view.setVisibility(View.VISIBLE);
        view.animate().translationY(0f).setStartDelay(delay).setDuration(500);
    }

    /**
     * Fades the view out over duration ms and leaves it GONE.
     */
    public static void fadeOut(final View view, int duration) {
        // The start delay is reset to 0 because the animator keeps the delay from an earlier
        // slideIn.
        view.animate().alpha(0f).setStartDelay(0).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        });
    }
}
