/*
 * Plays a seven-image freeze animation over about five seconds. The frames step forward every 0.1
 * s, the seventh frame holds until 4.4 s, and then the frames step back every 0.1 s. After 5 s all
 * seven images are removed from the stage and act returns true, which ends the action.
 */
package com.taltaro.marble.legend.menu;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * LevelStage.freeze attaches this action to the first image. Scene2d keeps calling act each frame
 * while it returns false, and it keeps doing so even while that image is hidden.
 */
final class FrozenAnimation extends Action {
    /**
     * Needs at least seven images, because indices 0 to 6 are each shown and then removed.
     */
    private Image[] frames;
    private float elapsed = 0.0f;

    FrozenAnimation(LevelStage owner, Image[] frames) {
        this.frames = frames;
    }

    @Override
    public final boolean act(float delta) {
        // Summing the frame deltas ties the timing to elapsed seconds rather than to frame count,
        // so at 60 fps elapsed reaches 0.1 after about six frames.
        elapsed += delta;
        // Only the current window's frame shows, even when a long delta skips a window.
        for (Image frame : frames) frame.setVisible(false);
        // In the forward half each 0.1 s window shows the next frame. For example, elapsed 0.25
        // falls in the third window and shows index 2.
        if (elapsed <= 0.1f) {
            frames[0].setVisible(true);
        } else if (elapsed > 0.1f && elapsed <= 0.2f) {
            frames[0].setVisible(false);
            frames[1].setVisible(true);
        } else if (elapsed > 0.2f && elapsed <= 0.3f) {
            frames[1].setVisible(false);
            frames[2].setVisible(true);
        } else if (elapsed > 0.3f && elapsed <= 0.4f) {
            frames[2].setVisible(false);
            frames[3].setVisible(true);
        } else if (elapsed > 0.4f && elapsed <= 0.5f) {
            frames[3].setVisible(false);
            frames[4].setVisible(true);
        } else if (elapsed > 0.5f && elapsed <= 0.6f) {
            frames[4].setVisible(false);
            frames[5].setVisible(true);
        } else if (elapsed > 0.6f && elapsed <= 4.4f) {
            frames[5].setVisible(false);
            frames[6].setVisible(true);
        }
        // This is a second chain because the first one ends at 4.4 s. From here the frames run
        // backwards, one per 0.1 s, back to index 0.
        if (elapsed > 4.4f && elapsed <= 4.5f) {
            frames[6].setVisible(false);
            frames[5].setVisible(true);
        } else if (elapsed > 4.5f && elapsed <= 4.6f) {
            frames[5].setVisible(false);
            frames[4].setVisible(true);
        } else if (elapsed > 4.6f && elapsed <= 4.7f) {
            frames[4].setVisible(false);
            frames[3].setVisible(true);
        } else if (elapsed > 4.7f && elapsed <= 4.8f) {
            frames[3].setVisible(false);
            frames[2].setVisible(true);
        } else if (elapsed > 4.8f && elapsed <= 4.9f) {
            frames[2].setVisible(false);
            frames[1].setVisible(true);
        } else if (elapsed > 4.9f && elapsed <= 5.0f) {
            frames[1].setVisible(false);
            frames[0].setVisible(true);
        } else if (elapsed > 5.0f) {
            for (int i = 1; i <= 7; i++) {
                frames[i - 1].remove();
            }
            return true;
        }
        return false;
    }
}
