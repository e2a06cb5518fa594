/*
 * A small marker placed at a track index using the same [x, y, angle] placement rows as the
 * marbles. It is hidden when the index is negative or past the table, and drawn with its own
 * rotation around its center.
 */
package com.taltaro.marble.legend.marbles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.mivinia.common.assets.TextureCache;

/**
 * 按轨道位置放置的小圆球标志
 */
public final class TrackMarker extends Actor {
    private TextureCache assets = TextureCache.getInstance();
    private TextureRegion texture;
    private int index;

    public TrackMarker() {
        this.texture = this.assets.getRegion("xiaoyuanqiu");
        setSize(this.texture.getRegionWidth(), this.texture.getRegionHeight());
        setOrigin(Align.center);
    }

    /**
     * Each placement row holds x, y and angle. The position is applied by center, so the marker
     * sits centered on the track point.
     */
    public void placeOnTrack(int index, Array<Array<Float>> placements) {
        this.index = index;
        if (index >= placements.size || index < 0) {
            setVisible(false);
            return;
        }
        setPosition(
                placements.get(index).get(0),
                placements.get(index).get(1),
                Align.center);
        setRotation(placements.get(index).get(2));
        setVisible(true);
    }

    public int getIndex() {
        return index;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        // The texture's natural size and centered origin make scale and rotation pivot on the
        // marker's middle.
        batch.draw(this.texture,
                getX(), getY(), getOriginX(), getOriginY(),
                getWidth(), getHeight(),
                getScaleX(), getScaleY(), getRotation());
    }
}
