/*
 * A track marble that can carry a power-up for 12 seconds. The track sets its position by index
 * into a table of [x, y, angle] rows. Assigning a power-up shows a pulsing icon, raises
 * LevelStage.targetScore by 100 and freezes the ball on its static texture. act() counts the
 * cooldown down, then drops the item and, every 0.05s, picks the ball's roll direction by
 * comparing the current index with the one seen last time.
 */
package com.taltaro.marble.legend.marbles;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.taltaro.marble.legend.menu.LevelStage;
import com.mivinia.common.assets.TextureCache;

/**
 * 道具球
 */
public final class ItemMarble extends MarbleGroup {
    // 球
    private MarbleBall ball;
    // 旋转角度，同步给球
    private float rotation;
    // 在跑道上的位置
    private int index;
    // 道具类型图标
    private Image itemIcon;
    // 道具类型
    private ItemType itemType;
    /**
     * 道具冷却时间，如果小于0，道具将自动取消
     */
    private float cooldown = 0f;
    /**
     * 运行计时器
     */
    private float elapsed = 0f;
    /**
     * 上一个位置，根据位置确定动画方向
     */
    private int lastIndex;
    /**
     * Once set by markUsed, it stays true for the marble's life.
     */
    private boolean used = false;

    public ItemMarble(int number) {
        this.itemType = ItemType.NOMARL;
        this.ball = new MarbleBall(number);
        setSize(48, 48);
        setOrigin(Align.center);
        addActor(this.ball);
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
        // NOMARL returns before touching the icon, cooldown or ball, so an existing icon and timer
        // are left as they are.
        if (this.itemType == ItemType.NOMARL) {
            return;
        }
        // 移除旧的道具图标
        if (this.itemIcon != null) {
            this.itemIcon.remove();
        }
        if (this.itemType == ItemType.STOP) {
            // Every non-NOMARL assignment adds 100, including re-assigning the same type.
            LevelStage.targetScore = LevelStage.targetScore + 100;
            this.itemIcon = new Image(TextureCache.getInstance().getRegion("zanting"));
        }
        if (this.itemType == ItemType.BOOM) {
            LevelStage.targetScore = LevelStage.targetScore + 100;
            this.itemIcon = new Image(TextureCache.getInstance().getRegion("zadan"));
        }
        if(this.itemType == ItemType.SLOWLYSPEED){
            LevelStage.targetScore = LevelStage.targetScore + 100;
            this.itemIcon = new Image(TextureCache.getInstance().getRegion("jiansu"));
        }
        if(this.itemType == ItemType.BACK){
            LevelStage.targetScore = LevelStage.targetScore + 100;
            this.itemIcon = new Image(TextureCache.getInstance().getRegion("daotui"));
        }
        if (this.itemType == ItemType.LASER) {
            LevelStage.targetScore = LevelStage.targetScore + 100;
            this.itemIcon = new Image(TextureCache.getInstance().getRegion("jiguang"));
        }
        if (this.itemType == ItemType.CAIQIU) {
            LevelStage.targetScore = LevelStage.targetScore + 100;
            this.itemIcon = new Image(TextureCache.getInstance().getRegion("caiqiu-biaozhi"));
        }
        if(this.itemType == ItemType.ARROW){
            LevelStage.targetScore = LevelStage.targetScore + 100;
            this.itemIcon = new Image(TextureCache.getInstance().getRegion("jiantou"));
        }
        this.itemIcon.setOrigin(Align.center);
        this.itemIcon.setPosition(24, 24, Align.center);
        addActor(this.itemIcon);
        this.itemIcon.toFront();
        // scaleBy has no duration, so the icon jumps to 3×4 at once, shrinks to 1 over 0.7s, then
        // pulses between 0.9 and 1 once per second.
        this.itemIcon.addAction(Actions.sequence(
                Actions.scaleBy(2.0f, 3.0f),
                Actions.scaleTo(1.0f, 1.0f, 0.7f),
                // 道具图标闪烁
                Actions.forever(Actions.sequence(
                        Actions.scaleTo(0.9f, 0.9f, 0.5f),
                        Actions.scaleTo(1.0f, 1.0f, 0.5f)
                ))
        ));
        // Gives 12 seconds before act() clears the item. showStatic keeps the ball on its plain
        // texture until that happens.
        this.cooldown = 12.0f;
        this.ball.showStatic();
    }

    public ItemType getItemType() {
        return itemType;
    }

    public int getBallNumber() {
        return ball.getNumber();
    }

    public void setBallNumber(int number) {
        this.ball.setNumber(number);
    }

    public int getIndex() {
        return this.index;
    }

    public void placeOnTrack(int index, Array<Array<Float>> placements) {
        this.index = index;
        // Indices below 5 are hidden as well as those past the table, so the first five track
        // slots never show a marble. TrackMarker only hides negative indices.
        if (index >= placements.size || index < 5) {
            setVisible(false);
            return;
        }
        setPosition(
                placements.get(index).get(0),
                placements.get(index).get(1),
                Align.center);
        // 球倾斜
        setRotation(placements.get(index).get(2));
        setVisible(true);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // 道具持续时间
        this.elapsed += delta;
        // Cooldown starts at 0, so a fresh normal marble passes this branch once and then goes
        // negative on the first act().
        if (this.cooldown >= 0) {
            this.cooldown -= delta;
        } else {
            if (this.itemType != ItemType.NOMARL) {
                this.itemIcon.remove();
                this.itemType = ItemType.NOMARL;
            }
            // 根据行进方向切换球动画播放方式
            if (this.elapsed >= 0.05f) {
                this.elapsed = 0;
                if (index > this.lastIndex) {
                    this.ball.playForward();
                }
                if (index == this.lastIndex) {
                    this.ball.pauseAnim();
                }
                if (index < this.lastIndex) {
                    this.ball.playReverse();
                }
                this.lastIndex = index;
            }
        }
    }

    @Override
    public float getRotation() {
        // The group's own rotation is never changed. The angle lives in this field and only the
        // ball is drawn rotated, so the icon stays upright.
        return this.rotation;
    }

    @Override
    public void setRotation(float rotation) {
        // Only pushes a new angle to the ball when it differs from the stored one.
        if (this.rotation != rotation) {
            this.rotation = rotation;
            this.ball.setRotation(this.rotation);
        }
    }

    public void markUsed(boolean val) {
        this.used = true;
    }

    public boolean isUsed() {
        return this.used;
    }
}
