/*
 * Scene2d action that calls LevelStage.startMoving and then finishes at once by returning true.
 */
package com.taltaro.marble.legend.menu;

import com.badlogic.gdx.scenes.scene2d.Action;

final class StartMovingAction extends Action {
    private LevelStage owner;

    StartMovingAction(LevelStage owner) {
        this.owner = owner;
    }

    @Override
    public final boolean act(float delta) {
        owner.startMoving();
        return true;
    }
}
