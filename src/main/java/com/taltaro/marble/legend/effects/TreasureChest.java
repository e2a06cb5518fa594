/*
 * A bobbing treasure chest with a looping sprite and a sparkle particle effect. It disappears by
 * itself after 10 seconds unless opened. open() stops the bob, plays a flash, then picks a random
 * coin reward, adds it to both the static LevelStage.openBoxCoins counter and the "coins"
 * preference, and animates the coins. When a coin animation ends, the chest is marked opened and
 * removed. collected turns true as soon as the chest is opened or expires, while opened turns true
 * only when it leaves the stage. The two ParticleEffects are released in remove().
 */
package com.taltaro.marble.legend.effects;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.taltaro.marble.legend.menu.LevelStage;
import com.taltaro.marble.legend.sound.SoundEffects;
import com.mivinia.common.GameUtils;
import com.mivinia.common.MarbleGame;
import com.mivinia.common.actions.BounceActions;
import com.mivinia.common.actors.AnimatedSprite;
import com.mivinia.common.actors.ParticleActor;
import com.mivinia.common.assets.AudioManager;
import com.mivinia.common.assets.TextureCache;

public final class TreasureChest extends Group {
    private ParticleActor sparkleEmitter;
    private ParticleActor openEmitter;
    private ParticleEffect sparkleEffect;
    private ParticleEffect openEffect;
    /**
     * Seconds left before the chest removes itself, counted down in act().
     */
    private float remainingTime = 10f;
    private AnimatedSprite chestSprite;
    private Preferences prefs = MarbleGame.instance.getPreferences();
    /**
     * Package-visible so ChestCloser can set it from outside the class.
     */
    boolean opened = false;
    private boolean collected = false;

    public TreasureChest() {
        this.chestSprite = new AnimatedSprite("baoxiang-xuliezhen", 0.06f, 120, 120);
        this.chestSprite.setPlayMode(Animation.PlayMode.LOOP);
        addActor(this.chestSprite);
        // The group takes the sprite's size so the emitters and the flash can be centered at half
        // width and half height.
        setSize(this.chestSprite.getWidth(), this.chestSprite.getHeight());
        setOrigin(Align.center);
        //添加闪光特效
        sparkleEffect = new ParticleEffect();
        sparkleEffect.load(TextureCache.resolveFile("particles/baoxiang1-lizi"),
                TextureCache.resolveFile("particles"));
        sparkleEmitter = new ParticleActor(sparkleEffect.getEmitters().first());
        sparkleEmitter.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(this.sparkleEmitter);
        sparkleEmitter.startEmitter();
        //打开时的爆炸特效
        openEffect = new ParticleEffect();
        openEffect.load(TextureCache.resolveFile("particles/baoxiangkai-lizi"),
                TextureCache.resolveFile("particles"));
        openEmitter = new ParticleActor(openEffect.getEmitters().first());
        // The opening burst is only positioned here; open() attaches and starts it later.
        openEmitter.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        // 添加上下移动的缓冲动画
        addAction(Actions.sequence(Actions.forever(Actions.sequence(
                Actions.moveBy(0, 10, 0.5f),
                Actions.moveBy(0, -10, 0.5f)
        ))));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // 超时
        this.remainingTime -= delta;
        // On timeout, both flags are set so callers polling isCollected()/isOpened() treat an
        // expired chest like a finished one.
        if (this.remainingTime <= 0) {
            this.collected = true;
            this.opened = true;
            remove();
        }
    }

    public void open() {
        this.collected = true;
        // Clearing actions stops the endless bob, so the chest freezes wherever it was in its
        // 10-pixel swing.
        clearActions();
        final Image flash = GameUtils.newImage("baoxiang-guang");
        flash.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(flash);
        flash.setScale(0.4f);
        final TreasureChest chest = this;
        // The flash grows from 0.4 to 2×1 over 0.3s, fades for 0.3s, and only then hands out the
        // reward. The reward therefore starts about 0.6s after open().
        flash.addAction(Actions.sequence(
                Actions.scaleTo(2, 1, 0.3f, Interpolation.pow5),
                Actions.alpha(0, 0.3f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        flash.remove();
                        // 随机选择一种奖励，累计开箱金币达到150后只给第一种
                        int reward = MathUtils.random(0, 2);
                        if (LevelStage.openBoxCoins >= 150) {
                            reward = 0;
                        }
                        switch (reward) {
                            case 0:
                                LevelStage.openBoxCoins += 12;
                                prefs.putInteger("coins", prefs.getInteger("coins", 0) + 12).flush();
                                // One coin pops up from the chest's top edge and rises 60 pixels.
                                // ChestCloser runs after about 1.2s, ending the chest's life.
                                AnimatedSprite coin = new AnimatedSprite("jingbi-donghua", 0.1f, 43, 43);
                                coin.setPlayMode(Animation.PlayMode.LOOP);
                                coin.setPosition(getWidth() / 2, getHeight(), Align.center);
                                addActor(coin);
                                coin.setScale(0);
                                coin.addAction(Actions.sequence(
                                        Actions.scaleTo(1, 1, 0.2f, Interpolation.pow3),
                                        Actions.moveBy(0, 60, 1, Interpolation.pow2),
                                        Actions.run(new ChestCloser(chest))
                                ));
                                break;
                            case 1:
                                giveReward(2);
                                break;
                            case 2:
                                giveReward(4);
                                break;
                        }
                        // The chest body fades over 0.2s while the coins stay visible on their
                        // own.
                        chestSprite.addAction(Actions.alpha(0, 0.2f));
                    }

                })
        ));
        // The sparkle stops at once; the burst below starts 0.2s later and detaches 0.7s after
        // that.
        sparkleEmitter.remove();
        addAction(Actions.delay(0.2f, Actions.run(new Runnable() {
            @Override
            public void run() {
                addActor(openEmitter);
                openEmitter.startEmitter();
                openEmitter.addAction(Actions.delay(0.7f, Actions.removeActor()));
            }
        })));
        AudioManager.getInstance().playSound(SoundEffects.prop);
    }

    /**
     * Each way out of the stage ends here; the two effects loaded their own textures, which go
     * with the chest.
     */
    @Override
    public boolean remove() {
        sparkleEffect.dispose();
        openEffect.dispose();
        return super.remove();
    }

    /**
     * True from the moment open() runs or the timer expires.
     */
    public boolean isCollected() {
        return collected;
    }

    /**
     * True only once the chest has left the stage by timeout or after its reward animation.
     */
    public boolean isOpened() {
        return opened;
    }

    /**
     * Only 2 and 4 credit coins, 21 and 32 respectively; any other count animates coins without
     * adding any. Each coin is a child of the chest, so positions are in chest coordinates.
     */
    private void giveReward(int coinCount) {
        if (coinCount == 2) {
            LevelStage.openBoxCoins += 21;
            prefs.putInteger("coins", prefs.getInteger("coins", 0) + 21).flush();
        }
        if (coinCount == 4) {
            LevelStage.openBoxCoins += 32;
            prefs.putInteger("coins", prefs.getInteger("coins", 0) + 32).flush();
        }
        final TreasureChest chest = this;
        for (int i = 0; i < coinCount; i++) {
            AnimatedSprite coin = new AnimatedSprite("jingbi-donghua", 0.1f, 43, 43);
            coin.setPlayMode(Animation.PlayMode.LOOP);
            coin.setPosition(getWidth() / 2, getHeight(), Align.center);
            addActor(coin);
            coin.setScale(0);
            // Coins alternate between 200 pixels right and left of the top center, and each lands
            // 300 pixels lower. With 4 coins, the third and fourth start 0.2s after the first two.
            int flipX = 200;
            if (i % 2 == 1) {
                flipX *= -1;
            }
            // Every coin's sequence ends by marking the chest opened and removing it, so the first
            // coin to finish ends the chest.
            coin.addAction(Actions.sequence(
                    Actions.delay(i >= 2 ? 0.2f : 0),
                    Actions.scaleTo(1, 1, 0.2f, Interpolation.pow3),
                    BounceActions.bounceTo(
                            coin.getX(Align.center) + flipX,
                            coin.getY(Align.center) - 300f,
                            6f,
                            1f
                    ),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            chest.opened = true;
                            chest.remove();
                        }
                    })
            ));
        }
    }
}
