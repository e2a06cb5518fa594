/*
 * Factory that takes a BounceMoveAction from the scene2d action pool, sets its target, and fixes
 * its duration at 1 second and damping at 6, with no interpolation.
 */
package com.mivinia.common.actions;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public final class BounceActions extends Actions {
    public static BounceMoveAction bounceTo(float x, float y, float duration, float damping) {
        BounceMoveAction action = action(BounceMoveAction.class);
        action.setTarget(x, y);
        action.setDuration(1);
        action.setDamping(6);
        action.setInterpolation(null);
        return action;
    }
}
