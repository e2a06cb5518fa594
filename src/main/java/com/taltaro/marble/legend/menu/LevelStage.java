/*
 * Runs one level as a scene2d stage. It lays out the HUD, builds one or two TrackBoard players
 * from the LevelData rails, and drives them with libGDX Timer tasks whose callbacks call into the
 * boards. The sequence is move, then idle, then advance, with shoot, finish, freeze, magnet, slow
 * and spawn tasks on the side. When it finds the stage paused, each task cancels itself and sets a
 * pending flag, and resume() reschedules it at its usual interval. The callbacks
 * onShooterFinished, onAllReady, onPlayersReleased, finishLevel and endShot each count their calls
 * and act only once the count equals the number of boards. act() steps fired shots and lets boards
 * catch them, while the touch handlers aim, move and fire the cannon.
 */
package com.taltaro.marble.legend.menu;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.taltaro.marble.legend.board.TrackBoard;
import com.taltaro.marble.legend.effects.DigitLabel;
import com.taltaro.marble.legend.effects.FailDialog;
import com.taltaro.marble.legend.effects.PauseDialog;
import com.taltaro.marble.legend.effects.RegionWipe;
import com.taltaro.marble.legend.effects.ResultDialog;
import com.taltaro.marble.legend.effects.ReviveDialog;
import com.taltaro.marble.legend.effects.TreasureChest;
import com.taltaro.marble.legend.effects.WormholeActor;
import com.taltaro.marble.legend.effects.WorldBadge;
import com.taltaro.marble.legend.item.ArrowActor;
import com.taltaro.marble.legend.item.BallActor;
import com.taltaro.marble.legend.item.BombActor;
import com.taltaro.marble.legend.item.ItemSlot;
import com.taltaro.marble.legend.item.LaserBallActor;
import com.taltaro.marble.legend.marbles.ItemMarble;
import com.taltaro.marble.legend.marbles.MarbleGroup;
import com.taltaro.marble.legend.effects2.CloudActor;
import com.taltaro.marble.legend.effects2.ExplosionParticleActor;
import com.taltaro.marble.legend.effects2.LaserGlowActor;
import com.taltaro.marble.legend.effects2.OneShotAnimationActor;
import com.taltaro.marble.legend.level.LevelData;
import com.taltaro.marble.legend.level.LevelManager;
import com.taltaro.marble.legend.sound.SoundEffects;
import com.mivinia.common.AdConfig;
import com.mivinia.common.GameUtils;
import com.mivinia.common.MarbleGame;
import com.mivinia.common.Point;
import com.mivinia.common.actors.IntegerLabel;
import com.mivinia.common.adimage.AdImageLoader;
import com.mivinia.common.assets.AudioManager;
import com.mivinia.common.assets.TextureCache;
import com.mivinia.common.ui.GameStage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LevelStage extends GameStage {
    /**
     * Static, so it outlives a stage. The constructor zeroes it, finishLevel adds it to the win
     * reward shown, and it is sent with the level stats.
     */
    public static int openBoxCoins = 0;
    /**
     * Set per level from GameUtils.pointsPerShot before targetScore is computed. Each shot at
     * start and each fire adds this much to targetScore.
     */
    private static int pointsPerShot = 30;
    /**
     * Starts at shotsLeft × pointsPerShot and grows by pointsPerShot on every fire. For example,
     * 20 shots at 30 points starts it at 600, and 25 fires later it is 1350. finishLevel compares
     * score against 70% and 90% of it.
     */
    public static int targetScore = 0;
    private Timer.Task idleTask;
    /**
     * Package-private because WaitReadyAction reschedules it. It stays null until onAllReady, so
     * freeze, magnetize, slowDown, beginShot and onPlayersReleased must not run before then.
     */
    Timer.Task advanceTask;
    private Timer.Task shootTask;
    private Timer.Task finishTask;
    private Timer.Task freezeTask;
    private Timer.Task magnetTask;
    private Timer.Task slowTask;
    private Timer.Task spawnTask;
    private Image slowEffectImage;
    public TreasureChest bonus;
    private Timer.Task moveTask;
    /**
     * Starts at level.getNum() and is lowered by createBall. It drives the progress bar in draw
     * and the colour check in handleHit.
     */
    private int shotsLeft = 0;
    private int maxCombo = 0;
    private int comboCount = 0;
    public boolean inputEnabled = false;
    /**
     * Maps each fired shot to the cannon rotation it was fired at. act() reads the rotation for
     * the heading and drops the entry once the shot leaves the area or a board takes it.
     */
    private HashMap<MarbleGroup, Float> flyingObjects = new HashMap<>();
    private TextureCache assets = TextureCache.getInstance();
    public int score = 0;
    private boolean paused = false;
    /**
     * This and the other pending flags are set by a task that cancelled itself on pause. resume()
     * reschedules each flagged task and clears its flag.
     */
    private boolean pendingMoveTask = false;
    private int finishedShooters = 0;
    private float freezeTimeLeft = 0.0f;
    private float magnetTimeLeft = 0.0f;
    private float slowTimeLeft = 0.0f;
    private boolean pendingSlowTask = false;
    private boolean pendingMagnetTask = false;
    private boolean pendingFreezeTask = false;
    private boolean pendingIdleTask = false;
    private boolean pendingAdvanceTask = false;
    private boolean pendingShootTask = false;
    private boolean pendingFinishTask = false;
    private boolean shootScheduled = false;
    /**
     * Package-private so SpawnTask can set it when it cancels itself on pause.
     */
    boolean pendingSpawnTask = false;
    /**
     * Seconds until SpawnTask may randomize a marble. SpawnTask lowers it by 0.2 per run and
     * refills it with a whole number from 10 to 30.
     */
    float spawnCooldown = (float) MathUtils.random(10, 30);
    /**
     * Seconds until SpawnTask may place a new TreasureChest, refilled from 15 to 30 after each
     * one.
     */
    float bonusCooldown = (float) MathUtils.random(15, 30);
    /**
     * readyCount, resultCount, finishCount and releaseCount each count reports from the boards and
     * are compared to players.length.
     */
    private int readyCount = 0;
    private int resultCount = 0;
    private Preferences preferences = MarbleGame.instance.getPreferences();
    private int finishCount = 0;
    private int releaseCount = 0;
    /**
     * Filled lazily by spawnEffects with a 4 × 4 grid of burst points.
     */
    Array<Vector2> cellCenters;
    /**
     * A float counter of finished bursts. It holds whole numbers, so comparing it with
     * cellCenters.size (16) is exact.
     */
    float finishedAnimations;
    public LevelData level;
    private Image startMarkerA;
    private Image startMarkerB;
    private WormholeActor launcher;
    private WorldBadge playerActor;
    private RegionWipe progressFill;
    private DigitLabel levelNumberLabel;
    private DigitLabel scoreNumberLabel;
    public ItemSlot cannon;
    /**
     * One or two cannon positions. With two, a tap near either point moves the cannon there.
     */
    private Point[] spawnPoints;
    /**
     * Has two boards when the level has a second rail, otherwise one. Many loops and checks treat
     * index 1 as optional.
     */
    TrackBoard[] players;

    /**
     * Builds the HUD and the boards and resets the per-level counters. After 2.7 s on the root it
     * starts the Timer and then either shuttles the cannon between the two spawn points or calls
     * startMoving directly.
     */
    public LevelStage(final LevelData levelData) {
        new ShapeRenderer();
        cellCenters = new Array<>();
        finishedAnimations = 0.0f;
        final LevelStage self = this;
        level = levelData;
        startMarkerA = new Image(assets.getRegion("shooter-di" + level.getWorld()));
        startMarkerB = new Image(assets.getRegion("shooter-di" + level.getWorld()));
        startMarkerA.setVisible(false);
        startMarkerB.setVisible(false);
        addActor(startMarkerA);
        addActor(startMarkerB);
        launcher = new WormholeActor(level.getWorld());
        addActor(launcher);
        playerActor = new WorldBadge(level.getWorld());
        playerActor.setName("stActor");
        addActor(playerActor);
        addNamedImage("lvbg", 150.0f, 673.0f);
        addNamedImage("scorebg", 925.0f, 673.0f);
        addNamedImage("probg", 345.0f, 655.0f);
        progressFill = new RegionWipe(assets.getRegion("pro1"));
        progressFill.setPosition(377.0f, 655.0f);
        addActor(progressFill);
        addNamedImage("pro2", 345.0f, 655.0f);
        levelNumberLabel = new DigitLabel("scorenum");
        levelNumberLabel.setName("lvNumber");
        levelNumberLabel.setPosition(286.0f, 673.0f);
        addActor(levelNumberLabel);
        scoreNumberLabel = new DigitLabel("scorenum");
        scoreNumberLabel.setName("scoreNumber");
        scoreNumberLabel.setPosition(1061.0f, 673.0f);
        addActor(scoreNumberLabel);
        cannon = new ItemSlot(this);
        addActor(cannon);
        pointsPerShot = GameUtils.pointsPerShot(level.getWorld(), level.getLevelNum());
        score = 0;
        targetScore = 0;
        releaseCount = 0;
        finishCount = 0;
        readyCount = 0;
        resultCount = 0;
        finishedShooters = 0;
        comboCount = 0;
        // These statics are shared across stages, so each new level zeroes them here.
        openBoxCoins = 0;
        inputEnabled = false;
        spawnPoints = level.getPos();
        cannon.deactivate();
        // Centres the cannon on the first spawn point by subtracting half its size. The start
        // markers are placed the same way.
        cannon.setBounds(spawnPoints[0].x - cannon.getWidth() / 2.0f,
                spawnPoints[0].y - cannon.getHeight() / 2.0f, cannon.getWidth(), cannon.getHeight());
        startMarkerA.setVisible(true);
        startMarkerA.setPosition(spawnPoints[0].x - startMarkerA.getWidth() / 2.0f,
                spawnPoints[0].y - startMarkerA.getHeight() / 2.0f);
        startMarkerB.setVisible(false);
        if (spawnPoints.length == 2) {
            startMarkerB.setVisible(true);
            startMarkerB.setPosition(spawnPoints[1].x - startMarkerB.getWidth() / 2.0f,
                    spawnPoints[1].y - startMarkerB.getHeight() / 2.0f);
        }
        // Shoot type 1 points the cannon straight down the screen's -90 rotation and hides the
        // markers. In the touch handlers this type only slides the cannon sideways and fires, and
        // never aims.
        if (level.getShootType() == 1) {
            cannon.setRotation(-90.0f);
            startMarkerA.setVisible(false);
            startMarkerB.setVisible(false);
        }
        paused = false;
        shotsLeft = level.getNum();
        // For example, 20 shots at 30 points per shot gives a starting target of 600.
        targetScore += shotsLeft * pointsPerShot;
        // With a second rail, the badge and the launcher each take both boards' points, primary
        // and start from board 0 and secondary and end from board 1.
        if (level.getRail2() != null) {
            players = new TrackBoard[2];
            players[0] = new TrackBoard(this, level.getPopNum(), level.getRail1());
            players[1] = new TrackBoard(this, level.getPopNum(), level.getRail2());
            playerActor.setPrimary(players[0].getStartPoint().get(0),
                    players[0].getStartPoint().get(1), players[0].getStartPoint().get(2));
            launcher.setStart(players[0].getEndPoint().get(0),
                    players[0].getEndPoint().get(1), players[0].getEndPoint().get(2));
            playerActor.setSecondary(players[1].getStartPoint().get(0),
                    players[1].getStartPoint().get(1), players[1].getStartPoint().get(2));
            launcher.setEnd(players[1].getEndPoint().get(0),
                    players[1].getEndPoint().get(1), players[1].getEndPoint().get(2));
        } else {
            players = new TrackBoard[1];
            players[0] = new TrackBoard(this, level.getPopNum(), level.getRail1());
            playerActor.setPrimary(players[0].getStartPoint().get(0),
                    players[0].getStartPoint().get(1), players[0].getStartPoint().get(2));
            launcher.setStart(players[0].getEndPoint().get(0),
                    players[0].getEndPoint().get(1), players[0].getEndPoint().get(2));
        }
        // The 2.7 s delay is counted by the root's actions, not by the Timer. Timer.instance() is
        // started inside it so that the scheduled tasks begin running.
        getRoot().addAction(Actions.delay(2.7f, Actions.run(new Runnable() {
            @Override
            public final void run() {
                Timer.instance().start();
                if (spawnPoints.length > 1) {
                    // With two spawn points the cannon hops to the second point and back three
                    // times, with a 0.3 s wait before each hop, which takes about 1.8 s.
                    // StartMovingAction then calls startMoving.
                    cannon.addAction(Actions.sequence(Actions.repeat(3,
                            Actions.sequence(Actions.delay(0.3f),
                                    Actions.moveTo(spawnPoints[1].x - cannon.getWidth() / 2.0f,
                                            spawnPoints[1].y - cannon.getHeight() / 2.0f),
                            Actions.delay(0.3f),
                                    Actions.moveTo(spawnPoints[0].x - cannon.getWidth() / 2.0f,
                                            spawnPoints[0].y - cannon.getHeight() / 2.0f))),
                            new StartMovingAction(self)));
                } else {
                    startMoving();
                }
            }
        })));
    }

    private Image addNamedImage(String name, float x, float y) {
        Image image = new Image(assets.getRegion(name));
        image.setName(name);
        image.setPosition(x, y);
        addActor(image);
        return image;
    }

    @Override
    public void draw() {
        // The labels and the progress bar are refreshed every frame just before drawing, so game
        // logic only has to change score and shotsLeft.
        levelNumberLabel.setValue(level.getLevelNum());
        scoreNumberLabel.setValue(score);
        // Uses integer percent, so level.getNum() must be above zero. For example, 40 shots with
        // 30 left gives (10 × 100) / 40 = 25.
        progressFill.setRange(0, ((level.getNum() - shotsLeft) * 100) / level.getNum());
        super.draw();
    }

    public final boolean isPaused() {
        return paused;
    }

    /**
     * Only sets the flags. Each running task sees paused on its next run, cancels itself and marks
     * itself pending. When silent is true the analytics event is skipped.
     */
    public final void pause(boolean silent) {
        paused = true;
        inputEnabled = false;
        GameScreen.instance.setToolsTouchable(Touchable.disabled);
        if (!silent) {
            MarbleGame.instance.logEvent("pauseGame");
        }
    }

    /**
     * Each pending task is rescheduled with no delay at the same interval it first used. The slow
     * task uses twice the level speed, and the spawn task skips its original 5 s start delay.
     */
    public final void resume() {
        paused = false;
        inputEnabled = true;
        GameScreen.instance.setToolsTouchable(Touchable.enabled);
        PauseDialog.instance.hide();
        if (pendingIdleTask) {
            Timer.schedule(idleTask, 0.0f, 0.01f);
            pendingIdleTask = false;
        }
        if (pendingAdvanceTask) {
            Timer.schedule(advanceTask, 0.0f, level.getSpeed());
            pendingAdvanceTask = false;
        }
        if (pendingShootTask) {
            Timer.schedule(shootTask, 0.0f, 0.015f);
            pendingShootTask = false;
        }
        if (pendingFinishTask) {
            Timer.schedule(finishTask, 0.0f, 0.06f);
            pendingFinishTask = false;
        }
        if (pendingFreezeTask) {
            Timer.schedule(freezeTask, 0.0f, 0.1f);
            pendingFreezeTask = false;
        }
        if (pendingMagnetTask) {
            Timer.schedule(magnetTask, 0.0f, 0.03f);
            pendingMagnetTask = false;
        }
        if (pendingSlowTask) {
            Timer.schedule(slowTask, 0.0f, level.getSpeed() * 2.0f);
            pendingSlowTask = false;
        }
        if (pendingSpawnTask) {
            Timer.schedule(spawnTask, 0.0f, 0.2f);
            pendingSpawnTask = false;
        }
        if (pendingMoveTask) {
            Timer.schedule(moveTask, 0.0f, 0.02f);
            pendingMoveTask = false;
        }
    }

    /**
     * Creates moveTask once and reuses it. The task calls advanceProjectiles on every board every
     * 0.02 s, while the path sound loops until onShooterFinished stops it.
     */
    final void startMoving() {
        final LevelStage self = this;
        if (moveTask == null) {
            moveTask = new Timer.Task() {
                @Override
                public final void run() {
                    if (paused) {
                        cancel();
                        pendingMoveTask = true;
                        return;
                    }
                    for (int i = 0; i < self.players.length; i++) {
                        self.players[i].advanceProjectiles();
                    }
                }
            };
        }
        AudioManager.getInstance().loopSound(SoundEffects.path);
        Timer.schedule(moveTask, 0.0f, 0.02f);
    }

    /**
     * Acts only when every board has reported. It then stops moveTask, which startMoving must
     * already have created, and resets each board's marbles. Next it starts idleTask every 0.01 s
     * and, unless it is already scheduled, spawnTask after 5 s at 0.2 s intervals.
     */
    public final void onShooterFinished() {
        finishedShooters++;
        if (finishedShooters == players.length) {
            final LevelStage self = this;
            moveTask.cancel();
            AudioManager.getInstance().stopSound(SoundEffects.path);
            for (int i = 0; i < players.length; i++) {
                players[i].resetMarbles();
            }
            if (idleTask == null) {
                idleTask = new Timer.Task() {
                    @Override
                    public final void run() {
                        if (paused) {
                            cancel();
                            pendingIdleTask = true;
                        } else {
                            for (int i = 0; i < self.players.length; i++) {
                                // Runs until onAllReady cancels it once every board has reported
                                // ready.
                                self.players[i].addMarbleAtHead();
                            }
                        }
                    }
                };
            }
            AudioManager.getInstance().loopSound(SoundEffects.rolling);
            Timer.schedule(idleTask, 0.0f, 0.01f);
            if (spawnTask == null) {
                spawnTask = new SpawnTask(self);
            }
            if (!spawnTask.isScheduled()) {
                Timer.schedule(spawnTask, 5.0f, 0.2f);
            }
        }
    }

    public final boolean isFreezeActive() {
        return freezeTask != null && freezeTask.isScheduled();
    }

    /**
     * Stops the normal advance for 5 s; advanceTask is rescheduled when the time runs out or
     * marbles pass the start.
     */
    public final void freeze() {
        // Calling this again while the freeze runs resets the 5 s and plays a new effect, but the
        // already scheduled task is not scheduled a second time.
        final LevelStage self = this;
        // advanceTask is created in onAllReady, so this must not be called before then.
        advanceTask.cancel();
        freezeTimeLeft = 5.0f;
        // The seven regions e1 to e7 are stacked at the stage origin and start hidden, and
        // FrozenAnimation reveals them one at a time.
        final Image[] images = new Image[7];
        for (int i = 1; i <= 7; i++) {
            images[i - 1] = new Image(assets.getRegion("e" + i));
            images[i - 1].setOrigin(Align.center);
            images[i - 1].setPosition(0.0f, 0.0f);
            images[i - 1].setVisible(false);
            addActor(images[i - 1]);
        }
        images[0].addAction(new FrozenAnimation(self, images));
        Image image = wrapImage("frozen").origin(Align.center)
                .position(AdConfig.screenWidth / 2, AdConfig.screenHeight / 2, Align.center).build();
        // The banner starts almost invisible at five times its size. After 0.4 s it shrinks to
        // normal over 1 s while fading in over 0.5 s. It then waits 0.2 s, fades out over 0.2 s
        // and removes itself, 1.8 s in all.
        image.getColor().a = 0.001f;
        image.setScale(5.0f);
        image.addAction(Actions.sequence(Actions.delay(0.4f),
                Actions.parallel(Actions.scaleTo(1.0f, 1.0f, 1.0f, Interpolation.pow5),
                        Actions.alpha(1.0f, 0.5f)),
                Actions.delay(0.2f), Actions.alpha(0.0f, 0.2f), Actions.removeActor()));
        if (freezeTask == null) {
            freezeTask = new Timer.Task() {
                @Override
                public final void run() {
                    if (self.paused) {
                        cancel();
                        self.pendingFreezeTask = true;
                        return;
                    }
                    // One 0.1 s interval is subtracted per run, so 50 runs use up the 5 s.
                    self.freezeTimeLeft -= 0.1f;
                    // The non-short-circuit | calls hasMarblesPastStart on both boards every run.
                    // Either board reporting marbles past the start ends the freeze early.
                    if (self.freezeTimeLeft <= 0.0f || (self.players.length >= 2 ? self.players[1].hasMarblesPastStart() : false) | self.players[0].hasMarblesPastStart()) {
                        cancel();
                        // Ending hands motion back to the normal advance at the level speed,
                        // unless something has already rescheduled it.
                        if (!self.advanceTask.isScheduled()) {
                            Timer.schedule(self.advanceTask, 0.0f, self.level.getSpeed());
                            return;
                        }
                        return;
                    }
                    // Guards against advanceTask being scheduled again elsewhere while the freeze
                    // is active.
                    if (self.advanceTask.isScheduled()) {
                        self.advanceTask.cancel();
                    }
                }
            };
        }
        if (!freezeTask.isScheduled()) {
            Timer.schedule(freezeTask, 0.0f, 0.1f);
        }
    }

    public final boolean isMagnetActive() {
        return magnetTask != null && magnetTask.isScheduled();
    }

    /**
     * Works like freeze, but instead of only holding the advance it calls pullBack on each board
     * every 0.03 s for up to 5 s.
     */
    public final void magnetize() {
        final LevelStage self = this;
        advanceTask.cancel();
        magnetTimeLeft = 5.0f;
        if (magnetTask == null) {
            magnetTask = new Timer.Task() {
                @Override
                public final void run() {
                    if (self.paused) {
                        cancel();
                        self.pendingMagnetTask = true;
                        return;
                    }
                    // At 0.03 s per run, about 167 runs use up the 5 s.
                    self.magnetTimeLeft -= 0.03f;
                    // As in freeze, marbles past the start on either board end the magnet early.
                    if (self.magnetTimeLeft <= 0.0f || (self.players.length >= 2 ? self.players[1].hasMarblesPastStart() : false) | self.players[0].hasMarblesPastStart()) {
                        cancel();
                        if (!self.advanceTask.isScheduled()) {
                            Timer.schedule(self.advanceTask, 0.0f, self.level.getSpeed());
                            return;
                        }
                        return;
                    }
                    if (self.advanceTask.isScheduled()) {
                        self.advanceTask.cancel();
                    }
                    for (int i = 0; i < self.players.length; i++) {
                        self.players[i].pullBack();
                    }
                }
            };
        }
        if (!magnetTask.isScheduled()) {
            Timer.schedule(magnetTask, 0.0f, 0.03f);
        }
    }

    public final boolean isSlowActive() {
        return slowTask != null && slowTask.isScheduled();
    }

    /**
     * Shows the slow effect. Boards advance every 2× level speed instead of every 1× for about
     * 5 s.
     */
    public final void slowDown() {
        final LevelStage self = this;
        // The slow effect takes the place of the normal advance. It is cancelled here and slowTask
        // reschedules it when the time runs out.
        advanceTask.cancel();
        slowTimeLeft = 5.0f;
        Image image = new Image(assets.getRegion("Slow-zi"));
        image.setOrigin(Align.center);
        image.setVisible(false);
        image.setPosition(AdConfig.screenWidth / 2, AdConfig.screenHeight / 2, Align.center);
        image.addAction(Actions.sequence(Actions.visible(true), Actions.alpha(0.0f, 2.0f), Actions.removeActor()));
        addActor(image);
        slowEffectImage = new Image(assets.getRegion("jiansu-texiao2"));
        slowEffectImage.setOrigin(Align.center);
        // The overlay starts at 20% opacity and pulses up to 70% and back.
        slowEffectImage.getColor().a = 0.2f;
        // 5 pulses of 1 s each, which lines up with the 5 s slow.
        slowEffectImage.addAction(Actions.sequence(Actions.repeat(5,
                Actions.sequence(Actions.alpha(0.7f, 0.5f), Actions.alpha(0.2f, 0.5f))),
                Actions.removeActor()));
        addActor(slowEffectImage);
        if (slowTask == null) {
            slowTask = new Timer.Task() {
                @Override
                public final void run() {
                    if (self.paused) {
                        cancel();
                        self.pendingSlowTask = true;
                        return;
                    }
                    // One interval is subtracted per run. With a level speed of 0.05 s the
                    // interval is 0.1 s, so the 5 s lasts 50 runs.
                    self.slowTimeLeft -= self.level.getSpeed() * 2.0f;
                    if (self.slowTimeLeft <= 0.0f || (self.players.length >= 2 ? self.players[1].hasMarblesPastStart() : false) | self.players[0].hasMarblesPastStart()) {
                        cancel();
                        if (!self.advanceTask.isScheduled()) {
                            Timer.schedule(self.advanceTask, 0.0f, self.level.getSpeed());
                            return;
                        }
                        return;
                    }
                    if (self.advanceTask.isScheduled()) {
                        self.advanceTask.cancel();
                    }
                    for (int i = 0; i < self.players.length; i++) {
                        // Advances once per two level-speed intervals, which is half the normal
                        // rate.
                        self.players[i].advanceMarbles();
                    }
                }
            };
        }
        if (!slowTask.isScheduled()) {
            // A second call while running only resets slowTimeLeft and adds new overlays.
            Timer.schedule(slowTask, 0.0f, level.getSpeed() * 2.0f);
        }
    }

    /**
     * Once all boards are ready, enables the cannon and starts the main advance task at the level
     * speed. Before this point advanceTask is null.
     */
    public final void onAllReady(float delta) {
        readyCount++;
        if (readyCount == players.length) {
            final LevelStage self = this;
            // idleTask was started by onShooterFinished, so that must have run first.
            idleTask.cancel();
            cannon.activate();
            GameScreen.instance.setToolsTouchable(Touchable.enabled);
            // A new advanceTask is built here every time, replacing any earlier one.
            advanceTask = new Timer.Task() {
                @Override
                public final void run() {
                    if (paused) {
                        cancel();
                        pendingAdvanceTask = true;
                        return;
                    }
                    for (int i = 0; i < self.players.length; i++) {
                        self.players[i].advanceMarbles();
                    }
                    // This is set on every tick, so while this task is scheduled, input is turned
                    // back on within one level-speed interval.
                    inputEnabled = true;
                }
            };
            AudioManager.getInstance().stopSound(SoundEffects.rolling);
            Timer.schedule(advanceTask, 0.0f, level.getSpeed());
        }
    }

    @Override
    public void act() {
        // The actors act first, then each board resolves collisions with board 1 before board 0,
        // then the flying shots move, and finally each board does its per-frame upkeep.
        super.act();
        if (players.length >= 2) {
            players[1].collideProjectiles();
        }
        players[0].collideProjectiles();
        if (players.length >= 2) {
            players[1].collideMarbles();
        }
        players[0].collideMarbles();
        if (!flyingObjects.isEmpty()) {
            // Entries are removed only through the iterator, because removing from a HashMap
            // directly while iterating it throws ConcurrentModificationException.
            Iterator<Map.Entry<MarbleGroup, Float>> it = flyingObjects.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<MarbleGroup, Float> entry = it.next();
                MarbleGroup actor = entry.getKey();
                // shots travel opposite to the recorded cannon rotation
                float heading = entry.getValue() - 180.0f;
                // A shot is dropped once it is more than 500 px beyond any edge of the stage. A
                // lost marble shows -100 at the cannon's centre.
                if (actor.getX() <= -500.0f || actor.getX() >= getWidth() + 500.0f || actor.getY() <= -500.0f || actor.getY() >= getHeight() + 500.0f) {
                    if (actor instanceof ItemMarble) {
                        showScoreText(-100, cannon.getX() + cannon.getOriginX(), cannon.getY() + cannon.getOriginY());
                    }
                    actor.remove();
                    it.remove();
                } else {
                    if (actor instanceof ItemMarble) {
                        boolean hit;
                        // Board 1 gets the first chance to catch the marble, and board 0 is asked
                        // only if board 1 declines.
                        if (players.length >= 2) {
                            hit = players[1].snapMarbleToTrack((ItemMarble) actor, heading);
                        } else {
                            hit = false;
                        }
                        if (!hit) {
                            hit = players[0].snapMarbleToTrack((ItemMarble) actor, heading);
                        }
                        if (!hit) {
                            // Moves 16 px per frame along the heading. For example, rotation 270
                            // gives heading 90, so x is unchanged and y rises by 16.
                            actor.setX(actor.getX() + (MathUtils.cosDeg(heading) * 16.0f));
                            actor.setY((16.0f * MathUtils.sinDeg(heading)) + actor.getY());
                        } else {
                            it.remove();
                        }
                    }
                    if ((actor instanceof ArrowActor) || (actor instanceof BallActor) || (actor instanceof BombActor) || (actor instanceof LaserBallActor)) {
                        boolean hit;
                        if (players.length >= 2) {
                            hit = players[1].collideActor(actor);
                        } else {
                            hit = false;
                        }
                        if (!hit) {
                            hit = players[0].collideActor(actor);
                        }
                        if (!hit) {
                            float step = 16.0f;
                            // Laser balls move twice as far per frame as the other items.
                            if (actor instanceof LaserBallActor) {
                                step = 32.0f;
                            }
                            actor.setX(actor.getX() + (MathUtils.cosDeg(heading) * step));
                            actor.setY((step * MathUtils.sinDeg(heading)) + actor.getY());
                        } else {
                            it.remove();
                        }
                    }
                }
            }
        }
        for (int i = 0; i < players.length; i++) {
            players[i].followTargets();
            players[i].settlePushedMarbles();
            players[i].decayBonuses();
        }
    }

    /**
     * Locks input and tools while the cannon slides to the spawn point over 0.4 s. The trailing
     * action then unlocks them and snaps the bounds to the exact spot. The index must be 0 or 1.
     */
    private void moveCannonTo(int index) {
        inputEnabled = false;
        GameScreen.instance.setToolsTouchable(Touchable.disabled);
        cannon.addAction(Actions.sequence(
                Actions.moveTo(spawnPoints[index].x - cannon.getWidth() / 2.0f, spawnPoints[index].y - cannon.getHeight() / 2.0f, 0.4f),
                new Action() {
                    @Override
                    public final boolean act(float delta) {
                        inputEnabled = true;
                        GameScreen.instance.setToolsTouchable(Touchable.enabled);
                        cannon.setBounds(spawnPoints[index].x - cannon.getWidth() / 2.0f, spawnPoints[index].y - cannon.getHeight() / 2.0f, cannon.getWidth(), cannon.getHeight());
                        return true;
                    }
                }));
    }

    /**
     * Converts the screen touch to stage coordinates and tests it against a 120 px box around the
     * cannon centre, with open bounds. The tap only counts while the cannon is ready. Only when
     * consume is true does a hit swap the cannon's props.
     */
    private boolean tryCannonTap(float x, float y, boolean consume) {
        Vector2 touch = new Vector2();
        touch.set(x, y);
        touch.set(screenToStageCoordinates(touch));
        float cannonX = cannon.getX() + cannon.getOriginX();
        float cannonY = cannon.getY() + cannon.getOriginY();
        if (touch.x <= cannonX - 60.0f || touch.x >= cannonX + 60.0f || touch.y <= cannonY - 60.0f || touch.y >= cannonY + 60.0f
                || !cannon.isReady()) {
            return false;
        }
        if (consume) {
            cannon.swapProps();
        }
        return true;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        if (inputEnabled && !ResultDialog.instance.isVisible() && !FailDialog.instance.isVisible()
                && !PauseDialog.instance.isVisible() && !GameScreen.instance.toolPanel.isVisible()) {
            // The order matters: a stage actor under the touch takes it first, then the cannon
            // box, and shoot type 1 never aims. Only after those does the cannon turn toward the
            // touch.
            if (super.touchDown(x, y, pointer, button) || tryCannonTap(x, y, false) || level.getShootType() == 1) {
                return true;
            }
            cannon.aimAt(x, y);
            return true;
        }
        return super.touchDown(x, y, pointer, button);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (inputEnabled && !ResultDialog.instance.isVisible() && !FailDialog.instance.isVisible()
                && !PauseDialog.instance.isVisible() && !GameScreen.instance.toolPanel.isVisible()) {
            // Passes false, so dragging over the cannon never swaps props. Only touchUp swaps
            // them.
            if (super.touchDragged(screenX, screenY, pointer) || tryCannonTap(screenX, screenY, false)) {
                return true;
            }
            if (level.getShootType() == 1) {
                return true;
            }
            cannon.aimAt(screenX, screenY);
            return true;
        }
        return super.touchDragged(screenX, screenY, pointer);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (inputEnabled && !ResultDialog.instance.isVisible() && !FailDialog.instance.isVisible()
                && !PauseDialog.instance.isVisible() && !GameScreen.instance.toolPanel.isVisible()) {
            if (super.touchUp(screenX, screenY, pointer, button)) {
                return true;
            }
            Vector2 touch = new Vector2();
            touch.set(screenX, screenY);
            touch.set(screenToStageCoordinates(touch));
            // This converts the raw screen coordinates again inside tryCannonTap and does not use
            // the touch computed just above.
            if (tryCannonTap(screenX, screenY, true)) {
                return true;
            }
            if (level.getShootType() == 1) {
                // With the fixed -90 rotation, act() uses a heading of -270 degrees, so each shot
                // rises 16 px per frame from wherever the cannon slid to.
                cannon.setPosition(touch.x - cannon.getOriginX(), cannon.getY());
                fire();
                return true;
            }
            if (spawnPoints.length > 1) {
                float touchX = touch.x;
                float touchY = touch.y;
                float firstX = spawnPoints[0].x;
                float firstY = spawnPoints[0].y;
                float secondX = spawnPoints[1].x;
                float secondY = spawnPoints[1].y;
                boolean moved = false;
                // Touches within 70 px of a spawn point move the cannon instead of firing. The
                // first point is tested first, so if the two boxes overlap, index 0 wins.
                if (touchX > firstX - 70.0f && touchX < firstX + 70.0f && touchY > firstY - 70.0f && touchY < firstY + 70.0f && inputEnabled) {
                    moveCannonTo(0);
                    moved = true;
                } else if (touchX > secondX - 70.0f && touchX < secondX + 70.0f && touchY > secondY - 70.0f && touchY < secondY + 70.0f && inputEnabled) {
                    moveCannonTo(1);
                    moved = true;
                }
                if (moved) {
                    return true;
                }
            }
            cannon.aimAt(screenX, screenY);
            fire();
            return true;
        }
        return super.touchUp(screenX, screenY, pointer, button);
    }

    /**
     * Does nothing unless input is on and the cannon is ready. The rotation is read before the
     * prop is taken so the shot and the recoil use the same angle.
     */
    private void fire() {
        if (!inputEnabled || !cannon.isReady()) {
            return;
        }
        float rotation = cannon.getRotation();
        MarbleGroup actor = cannon.takeCurrentProp();
        if (actor instanceof LaserBallActor) {
            ((LaserBallActor) actor).activate();
            LaserGlowActor laserGlow = new LaserGlowActor();
            // The glow is laid out in the cannon's own coordinates, offset along it and centred
            // vertically, and is then placed at the point cannon.actorCenterInParent returns for
            // it.
            laserGlow.setPosition(-1020.0f, (cannon.getHeight() - laserGlow.getHeight()) / 2.0f);
            laserGlow.setRotation(rotation);
            Vector2 glowCenter = cannon.actorCenterInParent(laserGlow);
            laserGlow.setPosition(glowCenter.x, glowCenter.y, Align.center);
            addActor(laserGlow);
            laserGlow.addAction(Actions.delay(0.5f, Actions.removeActor()));
            AudioManager.getInstance().playSound(SoundEffects.lighting);
        } else if (actor instanceof ArrowActor) {
            AudioManager.getInstance().playSound(SoundEffects.arrow);
        } else {
            AudioManager.getInstance().playSound(SoundEffects.shoot);
        }
        // Every fire raises the target, so shots added during play also raise the score needed for
        // stars.
        targetScore += pointsPerShot;
        Vector2 shotCenter = cannon.actorCenterInParent(actor);
        actor.setPosition(shotCenter.x, shotCenter.y, Align.center);
        actor.setRotation(rotation);
        addActor(actor);
        // act() moves the shot along rotation - 180.
        flyingObjects.put(actor, rotation);
        // The recoil moves 20 px along the rotation and back over 0.2 s, the opposite way from the
        // shot. For example, rotation 0 recoils +20 x while the shot travels toward -x.
        float recoilX = MathUtils.cosDeg(rotation) * 20.0f;
        float recoilY = MathUtils.sinDeg(rotation) * 20.0f;
        cannon.addAction(Actions.sequence(Actions.moveBy(recoilX, recoilY, 0.1f), Actions.moveBy(-recoilX, -recoilY, 0.1f)));
    }

    public final boolean hasShotsLeft() {
        return shotsLeft > 0;
    }

    /**
     * Both ends are inclusive, so getBallNum() 4 yields 0 to 3. It needs getBallNum() of at least
     * 1.
     */
    public final int randomBallIndex() {
        return MathUtils.random(0, level.getBallNum() - 1);
    }

    /**
     * Each call uses up one shot and makes sure the cannon allows the new marble's type.
     */
    public final ItemMarble createBall() {
        shotsLeft--;
        int type = randomBallIndex();
        ItemMarble marble = new ItemMarble(type);
        cannon.enableType(type);
        return marble;
    }

    /**
     * Inserts the actor just below the badge in the root's order, so it is drawn before the badge
     * and appears beneath it.
     */
    public final void addBeforePlayer(Actor actor) {
        getRoot().addActorBefore(playerActor, actor);
    }

    /**
     * Only runs once the shots are used up and only for a colour of 0 or more. The colour is
     * turned off on the cannon when no board still holds it and no flying marble carries it.
     */
    public final void handleHit(int color) {
        if (hasShotsLeft() || color < 0) {
            return;
        }
        boolean absent = false;
        // With one board, board 0 decides. With two, the colour must be absent from both.
        if (players.length == 1) {
            absent = players[0].isColorAbsent(color);
        }
        if (players.length == 2) {
            if (players[0].isColorAbsent(color)) {
                if (players[1].isColorAbsent(color)) {
                    absent = true;
                }
            }
        }
        if (absent) {
            Iterator<Map.Entry<MarbleGroup, Float>> it = flyingObjects.entrySet().iterator();
            while (it.hasNext()) {
                MarbleGroup actor = it.next().getKey();
                if (actor instanceof ItemMarble) {
                    if (((ItemMarble) actor).getBallNumber() == color) {
                        return;
                    }
                }
            }
            cannon.disableType(color);
        }
    }

    /**
     * When every board has reported, it stops the advance, locks input and tools, and runs
     * finishTask every 0.06 s, which calls rewardProgress on each board until finishLevel cancels
     * it.
     */
    public final void onPlayersReleased() {
        resultCount++;
        if (resultCount == players.length) {
            finishCount = 0;
            final LevelStage self = this;
            finishTask = new Timer.Task() {
                @Override
                public final void run() {
                    if (paused) {
                        cancel();
                        pendingFinishTask = true;
                        return;
                    }
                    for (int i = 0; i < self.players.length; i++) {
                        self.players[i].rewardProgress();
                    }
                }
            };
            cannon.resetAllowed();
            advanceTask.cancel();
            inputEnabled = false;
            GameScreen.instance.setToolsTouchable(Touchable.disabled);
            Timer.schedule(finishTask, 0.0f, 0.06f);
        }
    }

    /**
     * Runs once every board has finished. It records the best score, combo counts and stars, adds
     * the coin reward to the saved coins, unlocks progress and saves it, then shows the win dialog
     * 0.5 s later.
     */
    public final void finishLevel() {
        finishCount++;
        if (finishCount == players.length) {
            level.updateBestScore(score);
            for (int i = 0; i < players.length; i++) {
                // The combo events from all boards are added up, and the best combo is the higher
                // of the boards' best combos.
                comboCount += players[i].getComboEvents();
            }
            maxCombo = players[0].getBestCombo();
            if (players.length >= 2 && players[1].getBestCombo() > maxCombo) {
                maxCombo = players[1].getBestCombo();
            }
            int stars;
            // Target 1000 gives 3 stars from 900, 2 stars from 700 to 899, and 1 star below 700.
            if (score >= targetScore * 0.7f) {
                stars = 2;
            } else {
                stars = 1;
            }
            if (score >= targetScore * 0.9f) {
                stars = 3;
            }
            final int reward = GameUtils.winCoins(stars);
            // Adds to the stored total under the key "coins", which starts from 0 if the key is
            // missing.
            preferences.putInteger("coins", preferences.getInteger("coins", 0) + reward);
            level.setStars(stars);
            level.updateMaxStars(maxCombo);
            level.setCompleted(true);
            ResultDialog.instance.setLevel(level);
            MarbleGame.instance.logEvent("world" + level.getWorld() + "_level" + level.getLevelNum());
            // Sends the world, level, combo counts, score, stars, target, reward and box coins as
            // query parameters.
            AdImageLoader.reportAdStats("http://stats.example/stst.jsp?app=marbleblast"
                    + "&wd="
                    + level.getWorld()
                    + "&lv="
                    + level.getLevelNum()
                    + "&comboTimes="
                    + comboCount
                    + "&maxCobom="
                    + maxCombo
                    + "&score="
                    + score
                    + "&star="
                    + stars
                    + "&targetScore=" + targetScore + "&rewardcoins=" + reward + "&openboxcoins=" + openBoxCoins);
            LevelManager.getInstance().unlockLevel(level.getWorld(), level.getLevelNum());
            LevelManager.saveProgress();
            finishTask.cancel();
            Action showWin = new Action() {
                @Override
                public final boolean act(float delta) {
                    AudioManager.getInstance().playSound(SoundEffects.gamePass);
                    ResultDialog.instance.showWinResult(reward + openBoxCoins);
                    // Removes every task scheduled on the global Timer once the win dialog is up.
                    Timer.instance().clear();
                    return true;
                }
            };
            addAction(Actions.sequence(Actions.delay(0.5f), showWin));
        }
    }

    /**
     * shootScheduled stops a second overlapping release task from starting, or its count from
     * restarting; endShot clears it.
     */
    public final void beginShot() {
        // Input is locked and the advance stopped on every call, even while the release task is
        // already running.
        inputEnabled = false;
        GameScreen.instance.setToolsTouchable(Touchable.disabled);
        advanceTask.cancel();
        if (!shootScheduled) {
            // releaseCount is zeroed here so that endShot counts this release's reports afresh.
            releaseCount = 0;
            for (int i = 0; i < players.length; i++) {
                players[i].saveMarbles();
            }
            final LevelStage self = this;
            shootTask = new Timer.Task() {
                @Override
                public final void run() {
                    if (paused) {
                        cancel();
                        pendingShootTask = true;
                        return;
                    }
                    for (int i = 0; i < self.players.length; i++) {
                        // Calls removeFinishedMarbles on each board every 0.015 s until endShot
                        // cancels it.
                        self.players[i].removeFinishedMarbles();
                    }
                }
            };
            Timer.schedule(shootTask, 0.0f, 0.015f);
            shootScheduled = true;
        }
    }

    /**
     * When every board has reported, the release task stops, input stays locked, and the revive
     * dialog opens for this level number.
     */
    public final void endShot() {
        releaseCount++;
        if (releaseCount == players.length) {
            shootTask.cancel();
            shootScheduled = false;
            inputEnabled = false;
            GameScreen.instance.setToolsTouchable(Touchable.disabled);
            ReviveDialog.instance.setLevelId(level.getLevelNum());
            ReviveDialog.instance.show();
        }
    }

    public final void showScoreText(int amount, float x, float y) {
        TextureRegion textureRegion = TextureCache.getInstance().getRegion("plus");
        // Negative amounts use a different sign region. The label rises 100 px while fading to 20%
        // opacity over 2 s and then removes itself.
        if (amount < 0) {
            textureRegion = TextureCache.getInstance().getRegion("jian");
        }
        IntegerLabel integerLabel = new IntegerLabel(TextureCache.getInstance().getRegion("fnum"), textureRegion);
        integerLabel.setCentered(true);
        integerLabel.setValue(amount);
        integerLabel.setPosition(x, y);
        integerLabel.setScale(0.5f);
        addActor(integerLabel);
        integerLabel.getColor().a = 1.0f;
        AlphaAction alpha = Actions.alpha(0.2f, 2.0f);
        integerLabel.addAction(Actions.sequence(
                Actions.parallel(Actions.moveTo(x, 100.0f + y, 2.0f), alpha),
                Actions.removeActor()));
    }

    /**
     * Adds an explosion at the point and runs four repeating offsets on the root at once, two
     * horizontal and two vertical with opposite signs. Each pair nets zero, so the root ends where
     * it started after 0.6 s.
     */
    public final void shake(float x, float y) {
        ExplosionParticleActor explosionParticleActor = new ExplosionParticleActor();
        explosionParticleActor.setPosition(x, y);
        addActor(explosionParticleActor);
        getRoot().addAction(Actions.repeat(3, Actions.sequence(Actions.moveBy(10.0f, 0.0f, 0.1f), Actions.moveBy(-10.0f, 0.0f, 0.1f))));
        getRoot().addAction(Actions.repeat(3, Actions.sequence(Actions.moveBy(-10.0f, 0.0f, 0.05f), Actions.moveBy(10.0f, 0.0f, 0.05f))));
        getRoot().addAction(Actions.repeat(3, Actions.sequence(Actions.moveBy(0.0f, -10.0f, 0.1f), Actions.moveBy(0.0f, 10.0f, 0.1f))));
        getRoot().addAction(Actions.repeat(3, Actions.sequence(Actions.moveBy(0.0f, 10.0f, 0.05f), Actions.moveBy(0.0f, -10.0f, 0.05f))));
    }

    public final void spawnEffects() {
        inputEnabled = false;
        GameScreen.instance.setToolsTouchable(Touchable.disabled);
        // Builds the grid only once. The inner loop runs over k, so index 0 is (256, 144), index 1
        // is (256, 288), index 4 is (512, 144) and index 15 is (1024, 576).
        if (cellCenters.size == 0) {
            for (int i = 1; i <= 4; i++) {
                for (int k = 1; k <= 4; k++) {
                    cellCenters.add(new Vector2(i * 256, k * 144));
                }
            }
        }
        // Input and tools stay off until all 16 bursts have counted in. The longest delay is 2.6
        // s, so that happens about 3.5 s after this call.
        finishedAnimations = 0.0f;
        spawnBurst(cellCenters.get(0).x, cellCenters.get(0).y, 0.1f);
        spawnBurst(cellCenters.get(1).x, cellCenters.get(1).y, 2.1f);
        spawnBurst(cellCenters.get(2).x, cellCenters.get(2).y, 0.6f);
        spawnBurst(cellCenters.get(3).x, cellCenters.get(3).y, 0.3f);
        spawnBurst(cellCenters.get(4).x, cellCenters.get(4).y, 1.0f);
        spawnBurst(cellCenters.get(5).x, cellCenters.get(5).y, 0.5f);
        spawnBurst(cellCenters.get(6).x, cellCenters.get(6).y, 1.4f);
        spawnBurst(cellCenters.get(7).x, cellCenters.get(7).y, 2.5f);
        spawnBurst(cellCenters.get(8).x, cellCenters.get(8).y, 0.4f);
        spawnBurst(cellCenters.get(9).x, cellCenters.get(9).y, 2.3f);
        spawnBurst(cellCenters.get(10).x, cellCenters.get(10).y, 0.8f);
        spawnBurst(cellCenters.get(11).x, cellCenters.get(11).y, 2.0f);
        spawnBurst(cellCenters.get(12).x, cellCenters.get(12).y, 1.2f);
        spawnBurst(cellCenters.get(13).x, cellCenters.get(13).y, 1.5f);
        spawnBurst(cellCenters.get(14).x, cellCenters.get(14).y, 1.6f);
        spawnBurst(cellCenters.get(15).x, cellCenters.get(15).y, 2.6f);
    }

    /**
     * Drops one cloud from 1000 px up and to the right onto an offset near the point over 1 s. At
     * 0.9 s into the fall it counts itself, explodes both boards at the point and removes the
     * cloud.
     */
    private void spawnBurst(float x, float y, float delay) {
        final LevelStage self = this;
        final CloudActor cloudActorSingle = new CloudActor();
        cloudActorSingle.setPosition(x + 1000.0f, 1000.0f + y, Align.center);
        cloudActorSingle.setRotation(45.0f);
        // The scale is 0.5, 0.6 or 0.7, and the landing offset grows with it.
        cloudActorSingle.setScale(0.5f + (MathUtils.random(0, 2) * 0.1f));
        addActor(cloudActorSingle);
        Vector2 target = new Vector2(
                x + (cloudActorSingle.getScaleX() * 95.47383f),
                y + (cloudActorSingle.getScaleY() * 95.47383f));
        cloudActorSingle.addAction(Actions.sequence(Actions.delay(delay), Actions.parallel(
                Actions.moveToAligned(target.x, target.y, Align.center, 1.0f, Interpolation.pow5),
                Actions.delay(0.9f, Actions.run(new Runnable() {
                    @Override
                    public final void run() {
                        self.finishedAnimations += 1.0f;
                        self.players[0].explodeAt(x, y);
                        if (self.players.length >= 2) {
                            self.players[1].explodeAt(x, y);
                        }
                        // Only the last burst to land turns input and tools back on.
                        if (self.finishedAnimations == self.cellCenters.size) {
                            self.inputEnabled = true;
                            GameScreen.instance.setToolsTouchable(Touchable.enabled);
                        }
                        cloudActorSingle.remove();
                    }
                })))));
    }

    public final void showSplash(float x, float y) {
        OneShotAnimationActor oneShotAnimationActor = new OneShotAnimationActor();
        oneShotAnimationActor.setPosition(x, y, Align.center);
        addActor(oneShotAnimationActor);
        AudioManager.getInstance().playSound(SoundEffects.bomb);
    }

    /**
     * Shows an aura at the cannon's centre that grows from nothing to 0.8 while turning opaque,
     * then to 1.5 while fading out, 0.6 s in all.
     */
    public final void showSkillAura() {
        Image image = new Image(assets.getRegion("jinengguanghuan"));
        image.getColor().a = 0.5f;
        image.setScale(0.0f);
        image.setOrigin(Align.center);
        image.setPosition(cannon.getX() + cannon.getOriginX(), cannon.getY() + cannon.getOriginY(), Align.center);
        image.addAction(Actions.sequence(
                Actions.parallel(Actions.scaleTo(0.8f, 0.8f, 0.3f),
                        Actions.alpha(1.0f, 0.3f)),
                Actions.parallel(Actions.scaleTo(1.5f, 1.5f, 0.3f),
                        Actions.alpha(0.0f, 0.3f)),
                Actions.removeActor()));
        addActor(image);
    }
}
