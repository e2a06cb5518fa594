/*
 * Runs one level of the marble game. The constructor loads the level, builds a LevelStage and adds
 * the shop, the dialogs, eight tool slots, a pause button and six opening images that slide away.
 * render draws the world background and the level's path texture beneath the stage, then draws and
 * advances the stage. Clicks on the pause button and the tool slots arrive in onClick, which
 * spends a tool count kept in preferences, or opens the shop when the count is zero. The static
 * instance points at the newest screen, and restartLevel and nextLevel each build a new
 * GameScreen.
 */
package com.taltaro.marble.legend.menu;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.taltaro.marble.legend.effects.FailDialog;
import com.taltaro.marble.legend.effects.ItemActor;
import com.taltaro.marble.legend.effects.PauseDialog;
import com.taltaro.marble.legend.effects.ResultDialog;
import com.taltaro.marble.legend.effects.ReviveDialog;
import com.taltaro.marble.legend.effects.ShopItem;
import com.taltaro.marble.legend.effects.ShopScreen;
import com.taltaro.marble.legend.marbles.ItemType;
import com.taltaro.marble.legend.level.LevelData;
import com.taltaro.marble.legend.level.LevelManager;
import com.taltaro.marble.legend.sound.SoundEffects;
import com.mivinia.common.AdConfig;
import com.mivinia.common.MarbleGame;
import com.mivinia.common.callback.Callback;
import com.mivinia.common.listener.ItemClickListener;
import com.mivinia.common.assets.AudioManager;
import com.mivinia.common.assets.TextureCache;
import com.mivinia.common.ui.BaseScreen;
import com.mivinia.common.ui.Button2;
import com.mivinia.common.ui.Named;

public final class GameScreen extends BaseScreen implements ItemClickListener {
    /**
     * Set near the end of the constructor, so it names the most recently built screen; the stage's
     * back handler and exitLevel reach the screen through it.
     */
    public static GameScreen instance;
    LevelStage stage;
    ShopScreen toolPanel;
    private TextureCache assets;
    private Preferences prefs;
    private LevelData level;
    private TextureRegion background;
    private TextureRegion pathRegion;
    /**
     * Eight slots built from the first eight shop items, in item order: slot 0 sits at the
     * bottom-left, and slots 1 to 7 form a column at the right edge.
     */
    private ItemActor toolSlot0;
    private ItemActor toolSlot1;
    private ItemActor toolSlot2;
    private ItemActor toolSlot3;
    private ItemActor toolSlot4;
    private ItemActor toolSlot5;
    private ItemActor toolSlot6;
    private ItemActor toolSlot7;
    private Button2 pauseButton;
    /**
     * Six images added last in the constructor, so they start above every other actor; each one
     * slides away and removes itself.
     */
    private Image houyouim;
    private Image houzuoim;
    private Image zhongyouim;
    private Image zhongzuoim;
    private Image qianyouim;
    private Image qianzuoim;

    public GameScreen(int world, int levelNum) {
        this.assets = TextureCache.getInstance();
        this.prefs = MarbleGame.instance.getPreferences();
        this.level = LevelManager.getInstance().getLevel(world, levelNum);
        // The stage is subclassed here so that the back action can see this screen's tool panel
        // and dialogs.
        this.stage = new LevelStage(this.level) {
            @Override
            public final void onBack() {
                // Back first closes an open tool panel. While the result or fail dialog shows,
                // Back does nothing; otherwise it toggles between pause and resume.
                if(GameScreen.this.toolPanel != null && GameScreen.this.toolPanel.isVisible()) {
                    GameScreen.this.toolPanel.hide();
                } else if(!ResultDialog.instance.isVisible() && !FailDialog.instance.isVisible()) {
                    if(this.isPaused()) {
                    	GameScreen.instance.stage.resume();
                    } else {
                    	GameScreen.instance.showPauseMenu();
                    }
                }

            }
        };
        this.background = this.assets.getRegion("world" + this.level.getWorld() + "bg");

        // Path images are numbered with 20 per world: world 2, level 3 gives (2 - 1) * 20 + 3 =
        // 23, so the file is paths/p23.png.
        String fileName = "p" + ((this.level.getWorld() - 1) * 20 + this.level.getLevelNum());
        FileHandle pathFile = TextureCache.resolveFile("paths/"+fileName+".png");
        // The texture is created here and owned by this screen; hide disposes it.
        this.pathRegion = new TextureRegion(new Texture(pathFile), 1280, 720);

        this.toolPanel = new ShopScreen();
        final GameScreen screen = this;
        // Closing or buying in the shop refreshes the tool counts and resumes play through
        // onShopUpdated.
        this.toolPanel.setListener(new Callback() {
            @Override
            public final void call() {
                screen.onShopUpdated();
            }
        });
        this.stage.addActor(this.toolPanel);
        this.stage.addActor(new PauseDialog());
        this.stage.addActor(new ResultDialog());
        this.stage.addActor(new FailDialog());
        this.stage.addActor(new ReviveDialog(this.toolPanel));
        // Except on iOS, a player who is not a buyer gets the three dialogs shifted 300 units
        // left; everyone else gets them at x 0. onShopUpdated moves them back to 0 once the player
        // becomes a buyer.
        if(Gdx.app.getType() != Application.ApplicationType.iOS && !MarbleGame.instance.isBuyer()) {
            PauseDialog.instance.setPosition(-300.0F, -50.0F);
            ResultDialog.instance.setPosition(-300.0F, -50.0F);
            FailDialog.instance.setPosition(-300.0F, -50.0F);
        } else {
            PauseDialog.instance.setPosition(0.0F, -50.0F);
            ResultDialog.instance.setPosition(0.0F, -50.0F);
            FailDialog.instance.setPosition(0.0F, -50.0F);
        }

        // getToolItems must return at least eight items, or the lookups below fail.
        Array<ShopItem> items = this.toolPanel.getToolItems();
        this.toolSlot0 = new ItemActor(items.get(0));
        // Slot 0 is scaled 1.4, so its center sits 10 units plus half its
        // scaled size from the bottom-left corner.
        this.toolSlot0.setPosition(10.0F + this.toolSlot0.getWidth() * 1.4F / 2.0F, 10.0F + this.toolSlot0.getHeight() * 1.4F / 2.0F, Align.center);
        this.toolSlot0.setScale(1.4F);
        this.toolSlot0.setClickListener(this);
        this.stage.addActor(this.toolSlot0);
        this.toolSlot1 = new ItemActor(items.get(1));
        // Each later slot sits 92 units above the one before, so slot 7 is centered at y 80 + 6 *
        // 92 = 632.
        this.toolSlot1.setPosition(1210.0F, 80.0F, Align.center);
        this.toolSlot1.setClickListener(this);
        this.stage.addActor(this.toolSlot1);
        this.toolSlot2 = new ItemActor(items.get(2));
        this.toolSlot2.setPosition(this.toolSlot1.getX(Align.center), this.toolSlot1.getY(Align.center) + 92.0F, Align.center);
        this.toolSlot2.setClickListener(this);
        this.stage.addActor(this.toolSlot2);
        this.toolSlot3 = new ItemActor(items.get(3));
        this.toolSlot3.setPosition(this.toolSlot2.getX(Align.center), this.toolSlot2.getY(Align.center) + 92.0F, Align.center);
        this.toolSlot3.setClickListener(this);
        this.stage.addActor(this.toolSlot3);
        this.toolSlot4 = new ItemActor(items.get(4));
        this.toolSlot4.setPosition(this.toolSlot3.getX(Align.center), this.toolSlot3.getY(Align.center) + 92.0F, Align.center);
        this.toolSlot4.setClickListener(this);
        this.stage.addActor(this.toolSlot4);
        this.toolSlot5 = new ItemActor(items.get(5));
        this.toolSlot5.setPosition(this.toolSlot4.getX(Align.center), this.toolSlot4.getY(Align.center) + 92.0F, Align.center);
        this.toolSlot5.setClickListener(this);
        this.stage.addActor(this.toolSlot5);
        this.toolSlot6 = new ItemActor(items.get(6));
        this.toolSlot6.setPosition(this.toolSlot5.getX(Align.center), this.toolSlot5.getY(Align.center) + 92.0F, Align.center);
        this.toolSlot6.setClickListener(this);
        this.stage.addActor(this.toolSlot6);
        this.toolSlot7 = new ItemActor(items.get(7));
        this.toolSlot7.setPosition(this.toolSlot6.getX(Align.center), this.toolSlot6.getY(Align.center) + 92.0F, Align.center);
        this.toolSlot7.setClickListener(this);
        this.stage.addActor(this.toolSlot7);
        
        // The tools start untouchable. Checking slot 0 in setToolsTouchable covers all eight,
        // because they are assigned together above.
        this.setToolsTouchable(Touchable.disabled);

        this.pauseButton = new Button2(this.assets.getRegion("pausebtn"), "btnPause", SoundEffects.button);
        this.pauseButton.setClickListener(this);
        this.pauseButton.setPosition(30.0F, 630.0F);
        this.stage.addActor(this.pauseButton);
        // These three HUD actors are brought in front of the slots and the pause button added
        // after them. lvbg goes last, so it ends frontmost.
        this.stage.getRoot().findActor("scoreNumber").toFront();
        this.stage.getRoot().findActor("lvNumber").toFront();
        this.stage.getRoot().findActor("lvbg").toFront();

        GameScreen.instance = this;

        // The right-hand images are anchored by their bottom-right corner at the right edge, and
        // the left-hand ones by their bottom-left corner at the origin.
        this.houyouim = this.stage.wrapImage("hou-you").position(AdConfig.WIDTH, 0.0F, Align.bottomRight).addToStage();
        this.houzuoim = this.stage.wrapImage("hou-zuo").position(0.0F, 0.0F).addToStage();
        this.zhongyouim = this.stage.wrapImage("zhong-you").position(AdConfig.WIDTH, 0.0F, Align.bottomRight).addToStage();
        this.zhongzuoim = this.stage.wrapImage("zhong-zuo").position(0.0F, 0.0F).addToStage();
        this.qianyouim = this.stage.wrapImage("qian-you").position(AdConfig.WIDTH, 0.0F, Align.bottomRight).addToStage();
        this.qianzuoim = this.stage.wrapImage("qian-zuo").position(0.0F, 0.0F).addToStage();
        
        // Each pair moves 900 units outward, right images to the right and left images to the
        // left. The qian pair waits 0.3 s and moves for 1.5 s, the zhong pair waits 0.3 s and
        // moves for 2.1 s, and the hou pair waits 0.6 s and moves for 3.0 s with a stronger ease;
        // each image then removes itself.
        this.qianyouim.addAction(Actions.sequence(new Action[]{
		        Actions.delay(0.3F), Actions.moveBy(900.0F, 0.0F, 1.5F, Interpolation.pow2), Actions.removeActor()
        }));
        this.qianzuoim.addAction(Actions.sequence(new Action[]{
    			Actions.delay(0.3F), Actions.moveBy(-900.0F, 0.0F, 1.5F, Interpolation.pow2), Actions.removeActor()
        }));
        this.zhongyouim.addAction(Actions.sequence(new Action[]{
		        Actions.delay(0.3F), Actions.delay(0.0F), Actions.moveBy(900.0F, 0.0F, 2.1F, Interpolation.pow2), Actions.removeActor()
        }));
        this.zhongzuoim.addAction(Actions.sequence(new Action[]{
    			Actions.delay(0.3F), Actions.delay(0.0F), Actions.moveBy(-900.0F, 0.0F, 2.1F, Interpolation.pow2), Actions.removeActor()
        }));
        this.houyouim.addAction(Actions.sequence(new Action[]{
			    Actions.delay(0.3F), Actions.delay(0.3F), Actions.moveBy(900.0F, 0.0F, 3.0F, Interpolation.pow3), Actions.removeActor()
        }));
        this.houzuoim.addAction(Actions.sequence(new Action[]{
        		Actions.delay(0.3F), Actions.delay(0.3F), Actions.moveBy(-900.0F, 0.0F, 3.0F, Interpolation.pow3), Actions.removeActor()
        }));
    }

    /**
     * Called after any change to the stored tool counts, so every slot redraws its number.
     */
    private void resetToolSlots() {
        this.toolSlot0.refreshCount();
        this.toolSlot1.refreshCount();
        this.toolSlot2.refreshCount();
        this.toolSlot3.refreshCount();
        this.toolSlot4.refreshCount();
        this.toolSlot5.refreshCount();
        this.toolSlot6.refreshCount();
        this.toolSlot7.refreshCount();
    }
    
    public final void setToolsTouchable(Touchable touchable) {
        if (this.toolSlot0!=null) {
        	this.toolSlot0.setTouchable(touchable);
        	this.toolSlot1.setTouchable(touchable);
        	this.toolSlot2.setTouchable(touchable);
        	this.toolSlot3.setTouchable(touchable);
        	this.toolSlot4.setTouchable(touchable);
        	this.toolSlot5.setTouchable(touchable);
        	this.toolSlot6.setTouchable(touchable);
        	this.toolSlot7.setTouchable(touchable);
        }
    }

    /**
     * Shows a full-screen ad on the stage with the given callback and element name.
     */
    public final void showFullAd(Callback callback, String elementName) {
        this.stage.showFullAd(callback, elementName);
    }

    @Override
    public final void show() {
        super.show();
        // The stage is the only input processor. Catching the back key keeps the platform from
        // handling Back itself, so the key reaches the stage's onBack.
        InputMultiplexer mux = new InputMultiplexer();
        mux.addProcessor(this.stage);
        Gdx.input.setInputProcessor(mux);
        Gdx.input.setCatchBackKey(true);
        // Every time the screen is shown, it asks the game to run its rate-app and progress-sync
        // hooks.
        MarbleGame.instance.rateApp();
        MarbleGame.instance.syncProgress();
    }

    /**
     * A screen is left for good (a restart or the next level builds a new one), so its own path
     * texture is released here.
     */
    @Override
    public final void hide() {
        this.pathRegion.getTexture().dispose();
    }

    public final void showPauseMenu() {
        // The dialog is brought to the front so it draws above actors that were added after it.
        PauseDialog.instance.toFront();
        PauseDialog.instance.show();
        this.stage.pause(false);
    }

    /**
     * Ends the level as a failure: it stops the cannon, stage input and the tools before showing
     * the fail dialog.
     */
    public final void exitLevel() {
        this.stage.cannon.deactivate();
        this.stage.inputEnabled = false;
        GameScreen.instance.setToolsTouchable(Touchable.disabled);
        AudioManager.getInstance().playSound(SoundEffects.gameOver);
        FailDialog.instance.show();
        // Clears every task on the shared libGDX Timer, not only tasks that this screen scheduled.
        Timer.instance().clear();
    }

    public final void reviveBall() {
        System.out.println("reviveBall");
        // The revive goes through a WaitReadyAction on the stage instead of resuming play at once.
        this.stage.addAction(new WaitReadyAction(this.stage));
    }

    public final void resetBall() {
        this.stage.resume();
    }

    public final void restartLevel() {
        // The new screen reloads the same world and level from LevelManager and builds fresh
        // actors.
        MarbleGame.instance.setScreen(new GameScreen(this.level.getWorld(), this.level.getLevelNum()));
    }

    public final void nextLevel() {
        // When LevelManager has no level after this one, the player returns to level select.
        if(!LevelManager.getInstance().hasLevel(this.level.getWorld(), this.level.getLevelNum() + 1)) {
        	MarbleGame.instance.setScreen(LevelSelectScreen.instance);
        } else {
            // Otherwise the level returned by peekLevel for the current world and number becomes
            // the level the new screen is built from.
            this.level = LevelManager.getInstance().peekLevel(this.level.getWorld(), this.level.getLevelNum());
            MarbleGame.instance.setScreen(new GameScreen(this.level.getWorld(), this.level.getLevelNum()));
        }

    }

    @Override
    public final void resize(int width, int height) {
        // The final true re-centers the camera on the viewport after each resize.
        this.stage.getViewport().update(width, height, true);
    }

    @Override
    public final void render(float delta) {
        super.render(delta);
        Batch batch = this.stage.getBatch();
        Color col = batch.getColor();
        // The tint is forced to opaque white so that the background and path draw unchanged, and
        // the caller's color is put back afterwards.
        batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        batch.begin();
        
        // Both images are stretched over the full stage size, the path on top of the background,
        // before the stage draws its actors over them.
        batch.draw(this.background, 0.0F, 0.0F, this.stage.getWidth(), this.stage.getHeight());
        batch.draw(this.pathRegion, 0.0F, 0.0F, this.stage.getWidth(), this.stage.getHeight());
        batch.end();
        batch.setColor(col);
        this.stage.draw();
        // The stage acts after it draws, so each frame shows the state from the previous act.
        this.stage.act();
    }

    @Override
    public final void onClick(Named source) {
        if(source == this.pauseButton) {
            AudioManager.getInstance().pauseSounds();
            this.showPauseMenu();
        }

        // Tool clicks count only while stage input is on; exitLevel turns it off.
        if(source instanceof ItemActor && this.stage.inputEnabled) {
            ItemActor tool = (ItemActor)source;
            // With no stored count under tools_<id>, the game pauses and the shop opens instead of
            // using the tool.
            if(this.prefs.getInteger("tools_" + tool.item.itemId, 0) <= 0) {
                this.stage.pause(true);
                this.toolPanel.refreshMode(false);
            } else {
                int used = 0;
                // The item id picks the effect. Cannon tools need a ready cannon holding a plain marble; timed tools need
                // their effect inactive. If the condition fails, nothing is used and the count
                // stays.
                if("meteorite".equals(tool.item.itemId)) {
                    this.stage.spawnEffects();
                    used = 1;
                    AudioManager.getInstance().playSound(SoundEffects.luck);
                }

                // A cannon tool makes the loaded item start at the center of a fixed slot: slot 1
                // for bomb, then slots 2, 3 and 4 for lightning, rainbowball and arrow.
                if("bomb".equals(tool.item.itemId) && this.stage.cannon.isReady() && this.stage.cannon.isPlainProp()) {
                    this.stage.cannon.loadItem(this.toolSlot1.getX(Align.center), this.toolSlot1.getY(Align.center), ItemType.BOOM);
                    used = 1;
                    AudioManager.getInstance().playSound(SoundEffects.prop);
                }

                if("lightning".equals(tool.item.itemId) && this.stage.cannon.isReady() && this.stage.cannon.isPlainProp()) {
                    this.stage.cannon.loadItem(this.toolSlot2.getX(Align.center), this.toolSlot2.getY(Align.center), ItemType.LASER);
                    used = 1;
                    AudioManager.getInstance().playSound(SoundEffects.prop);
                }

                if("rainbowball".equals(tool.item.itemId) && this.stage.cannon.isReady() && this.stage.cannon.isPlainProp()) {
                    this.stage.cannon.loadItem(this.toolSlot3.getX(Align.center), this.toolSlot3.getY(Align.center), ItemType.CAIQIU);
                    used = 1;
                    AudioManager.getInstance().playSound(SoundEffects.prop);
                }

                if("arrow".equals(tool.item.itemId) && this.stage.cannon.isReady() && this.stage.cannon.isPlainProp()) {
                    this.stage.cannon.loadItem(this.toolSlot4.getX(Align.center), this.toolSlot4.getY(Align.center), ItemType.ARROW);
                    used = 1;
                    AudioManager.getInstance().playSound(SoundEffects.prop);
                }

                if("back".equals(tool.item.itemId) && !this.stage.isMagnetActive()) {
                    this.stage.magnetize();
                    used = 1;
                    AudioManager.getInstance().playSound(SoundEffects.back);
                }

                if("slow".equals(tool.item.itemId) && !this.stage.isSlowActive()) {
                    this.stage.slowDown();
                    used = 1;
                    AudioManager.getInstance().playSound(SoundEffects.slow);
                }

                if("stop".equals(tool.item.itemId) && !this.stage.isFreezeActive()) {
                    this.stage.freeze();
                    used = 1;
                    AudioManager.getInstance().playSound(SoundEffects.slow);
                }

                // At most one branch above matches a given id, so a click spends at most one tool:
                // a stored count of 3 for tools_bomb becomes 2 and is flushed at once.
                if(used != 0) {
                    MarbleGame.instance.logEvent("usetools" + tool.item.itemId);
                    this.prefs.putInteger("tools_" + tool.item.itemId, this.prefs.getInteger("tools_" + tool.item.itemId, 0) - 1).flush();
                    this.resetToolSlots();
                }

            }
        }
    }

    /**
     * Runs when the shop panel calls back. Play resumes even if the shop was opened from the pause
     * path.
     */
    public final void onShopUpdated() {
        this.resetToolSlots();
        this.stage.resume();
        if(MarbleGame.instance.isBuyer()) {
            PauseDialog.instance.setPosition(0.0F, -50.0F);
            ResultDialog.instance.setPosition(0.0F, -50.0F);
            FailDialog.instance.setPosition(0.0F, -50.0F);
        }

    }
}
