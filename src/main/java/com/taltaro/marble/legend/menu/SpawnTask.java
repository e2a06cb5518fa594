/*
 * Timer task that LevelStage runs every 0.2 s, counting down two cooldowns on the stage. One
 * places a TreasureChest at a random spot away from the cannon. The other calls randomizeMarble on
 * a random board when no board has special marbles. On pause it cancels itself and sets
 * pendingSpawnTask. While input is off it returns before counting, so both cooldowns stand still
 * during shots and effects.
 */
package com.taltaro.marble.legend.menu;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.taltaro.marble.legend.effects.TreasureChest;

final class SpawnTask extends Timer.Task {
    private LevelStage owner;

    SpawnTask(LevelStage owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.isPaused()) {
            cancel();
            this.owner.pendingSpawnTask = true;
            return;
        }
        if (!this.owner.inputEnabled) {
            return;
        }
        // Subtracting 0.2 per run matches the 0.2 s interval.
        this.owner.spawnCooldown = this.owner.spawnCooldown - 0.2f;

        // The chest cooldown only runs while there is no chest or the current one has been
        // collected.
        if (this.owner.bonus == null || (this.owner.bonus != null && this.owner.bonus.isCollected())) {
            this.owner.bonusCooldown = this.owner.bonusCooldown - 0.2f;
        }
        // A new chest also needs the old one opened. A collected chest that has not been opened
        // lets the cooldown reach zero but holds the next chest back.
        if (this.owner.bonusCooldown <= 0.0f && (this.owner.bonus == null || (this.owner.bonus != null && this.owner.bonus.isOpened()))) {
            this.owner.bonus = new TreasureChest();
            float randomX;
            float randomY;
            float cannonX;
            float cannonY;
            // pick a spot farther from the cannon's center than the cannon is wide
            do {
                // Keeps drawing points in x 120 to 1000 and y 120 to 600 until one lies farther
                // from the cannon centre than the cannon's width.
                randomX = MathUtils.random(120.0f, 1000.0f);
                randomY = MathUtils.random(120.0f, 600.0f);
                cannonX = this.owner.cannon.getX(Align.center);
                cannonY = this.owner.cannon.getY(Align.center);
            } while ((float) Math.sqrt((cannonX - randomX) * (cannonX - randomX) + ((cannonY - randomY) * (cannonY - randomY))) <= this.owner.cannon.getWidth());
            this.owner.bonus.setScale(0.0f);
            this.owner.bonus.setPosition(randomX, randomY, Align.center);
            this.owner.addActor(this.owner.bonus);
            this.owner.bonus.addAction(Actions.sequence(Actions.scaleTo(1.0f, 1.0f, 1.0f, Interpolation.pow3)));
            this.owner.bonusCooldown = (float) MathUtils.random(15, 30);
        }

        if (this.owner.spawnCooldown <= 0.0f) {
            int specialCount = this.owner.players[0].countSpecialMarbles();
            if (this.owner.players.length >= 2) {
                specialCount += this.owner.players[1].countSpecialMarbles();
            }
            // While special marbles exist, spawnCooldown stays at or below zero, so this check
            // repeats every run until none remain.
            if (specialCount <= 0) {
                // MathUtils.random(n) includes n, so this picks board 0 or 1, or board 0 alone
                // when there is one board.
                this.owner.players[MathUtils.random(this.owner.players.length - 1)].randomizeMarble();
                this.owner.spawnCooldown = (float) MathUtils.random(10, 30);
            }
        }
    }
}
