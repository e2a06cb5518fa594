/*
 * Empty Group subclass serving as the shared base type for marble actors.
 */
package com.taltaro.marble.legend.marbles;

import com.badlogic.gdx.scenes.scene2d.Group;

public class MarbleGroup extends Group {

}
