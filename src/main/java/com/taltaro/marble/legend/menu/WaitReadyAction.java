/*
 * Scene2d action that does nothing while the stage is paused. Otherwise it checks whether every
 * board can spawn its reserve. If they all can, it turns input and tools on, schedules advanceTask
 * at level speed unless it is already scheduled, and finishes. If not, it calls releaseReserve on
 * every board and checks again next frame.
 */
package com.taltaro.marble.legend.menu;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Timer;

final class WaitReadyAction extends Action {
    private LevelStage owner;

    WaitReadyAction(LevelStage owner) {
        this.owner = owner;
    }

    @Override
    public final boolean act(float delta) {
        if (owner.isPaused()) {
            return false;
        }
        boolean allReady = owner.players[0].canSpawnReserve();
        if (owner.players.length == 2) {
            allReady &= owner.players[1].canSpawnReserve();
        }
        if (allReady) {
            owner.inputEnabled = true;
            GameScreen.instance.setToolsTouchable(Touchable.enabled);
            if (!owner.advanceTask.isScheduled()) {
                Timer.schedule(owner.advanceTask, 0.0f, owner.level.getSpeed());
            }
            return true;
        }
        for (int i = 0; i < owner.players.length; i++) {
            owner.players[i].releaseReserve();
        }
        return false;
    }
}
