/*
 * Wraps the single "caiqiu" image in a MarbleGroup sized to match it, with both origins centred so
 * scaling and rotation pivot on the image's middle.
 */
package com.taltaro.marble.legend.item;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.taltaro.marble.legend.marbles.MarbleGroup;
import com.mivinia.common.assets.TextureCache;

public final class BallActor extends MarbleGroup {
    public BallActor() {
        Image image = new Image(TextureCache.getInstance().getRegion("caiqiu"));
        image.setOrigin(Align.center);
        setSize(image.getWidth(), image.getHeight());
        setOrigin(Align.center);
        addActor(image);
    }
}
