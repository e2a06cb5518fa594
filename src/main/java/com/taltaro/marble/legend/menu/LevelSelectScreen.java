/*
 * Shows the level map: 60 level buttons and their star ratings sit on a 4960-unit-wide group
 * inside a ScrollPane, over six tiled background images. Each button's lock state and star count
 * come from LevelManager, and only unlocked buttons get a listener that starts a GameScreen. A
 * coin counter, a shop button, a back button and a rewarded-ad button sit above the map. The ad
 * button and its glow are shown or hidden by the game's online state in three places:
 * construction, show, and the shop callback. Escape and Back close the shop, or else return to the
 * main menu.
 */
package com.taltaro.marble.legend.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.taltaro.marble.legend.effects.CoinCounter;
import com.taltaro.marble.legend.effects.FloatingText;
import com.taltaro.marble.legend.effects.ShopScreen;
import com.taltaro.marble.legend.effects.StarRating;
import com.taltaro.marble.legend.level.LevelManager;
import com.taltaro.marble.legend.sound.SoundEffects;
import com.mivinia.common.GameUtils;
import com.mivinia.common.MarbleGame;
import com.mivinia.common.actors.IntegerLabel;
import com.mivinia.common.callback.Callback;
import com.mivinia.common.callback.ValueCallback;
import com.mivinia.common.listener.ItemClickListener;
import com.mivinia.common.assets.TextureCache;
import com.mivinia.common.ui.BaseScreen;
import com.mivinia.common.ui.Button2;
import com.mivinia.common.ui.GameStage;
import com.mivinia.common.ui.Named;

public final class LevelSelectScreen extends BaseScreen implements ItemClickListener {
    /**
     * Assigned as the last step of the constructor; GameScreen returns here through it when no
     * next level exists.
     */
    public static LevelSelectScreen instance;
    GameStage stage;
    private TextureCache assets = TextureCache.getInstance();
    Preferences prefs = MarbleGame.instance.getPreferences();
    /**
     * Centers of the level buttons in map coordinates, in play order: entry i belongs to level i +
     * 1, so the 60 entries give levels 1 to 60.
     */
    private int[][] levelPositions = new int[][]{{100, 243}, {235, 289}, {295, 384}, {415, 440}, {548, 374}, {561, 244}, {718, 220}, {750, 316}, {881, 408}, {1018, 366}, {1024, 244}, {1181, 247}, {1227, 362}, {1349, 331}, {1487, 256}, {1636, 265}, {1638, 364}, {1664, 460}, {1808, 450}, {1909, 361}, {1844, 263}, {1756, 179}, {1894, 141}, {2032, 179}, {2094, 284}, {2051, 380}, {2182, 388}, {2239, 286}, {2271, 167}, {2415, 176}, {2456, 293}, {2584, 249}, {2681, 154}, {2824, 154}, {2930, 223}, {2880, 338}, {2988, 394}, {3090, 325}, {3091, 203}, {3235, 189}, {3350, 211}, {3277, 312}, {3400, 401}, {3535, 384}, {3521, 271}, {3658, 236}, {3796, 253}, {3935, 258}, {3977, 349}, {3936, 444}, {4082, 461}, {4211, 395}, {4193, 279}, {4079, 205}, {4200, 142}, {4354, 179}, {4413, 284}, {4364, 378}, {4512, 387}, {4537, 266}};
    /**
     * Used for every LevelManager lookup here; the click handler opens world 1 directly, which
     * matches this value.
     */
    private int chapter = 1;
    private Array<Button> levelButtons = new Array<>();
    private Array<IntegerLabel> levelLabels = new Array<>();
    private Array<StarRating> levelStars = new Array<>();
    private Group mapGroup;
    private ScrollPane scrollPane;
    ShopScreen shopPanel;
    CoinCounter coinsGroup;
    Image adGlow;
    Button2 watchTvButton;

    public LevelSelectScreen() {
    	final LevelSelectScreen screen=this;
    
        this.stage = new GameStage() {
        	
            @Override
            public boolean keyDown(int keyCode) {
                boolean handled = true;
                // Escape and Back close an open shop first,
                // otherwise return to the main menu. Other keys go to the stage.
                if(keyCode != Input.Keys.ESCAPE && keyCode != Input.Keys.BACK) {
                    handled = super.keyDown(keyCode);
                } else if(shopPanel != null && shopPanel.isVisible()) {
                    shopPanel.hide();
                } else {
                    MarbleGame.instance.setScreen(MainMenuScreen.instance);
                }

                return handled;
            }
        };
        

        this.mapGroup = new Group();
        this.mapGroup.setSize(4960.0F, this.stage.getHeight());
        
        for(int i = 0; i < 6; ++i) {
            // The backgrounds start at x -60 and are 1000 units apart, at -60, 940 and so on up to
            // 4940, named p1 to p6.
            this.stage.wrapImage("images/p" + (i % 6 + 1) + ".png").untouchable().x((float)(i * 1000 - 60)).addTo(this.mapGroup);
        }

        // The image named yun is placed 170 units left of the last level's x: 4537 - 170 = 4367.
        this.stage.wrapImage("yun").position((float)(this.levelPositions[this.levelPositions.length - 1][0] - 170), 0.0F).addTo(this.mapGroup);
        this.scrollPane = new ScrollPane(this.mapGroup);
        this.stage.wrapActor(this.scrollPane).size(this.stage.getWidth(), this.stage.getHeight()).align(Align.center);
        // The pane is laid out before the level buttons are added to the map group.
        this.scrollPane.layout();

        for(int i = 0; i < this.levelPositions.length; ++i) {

            final int levelNum = i + 1;

            boolean unlocked = !LevelManager.getInstance().getLevel(this.chapter, levelNum).isLocked();

            String imageName = unlocked ? "levelon" : "leveloff";
            // Every button starts with the locked or unlocked image and no click handling;
            // unlocked buttons are rewired in the branch below.
            Button button = this.stage.wrapActor(new Button(GameStage.imageDrawable(imageName))).name("" + levelNum).position(this.levelPositions[i][0], this.levelPositions[i][1], Align.center).addTo(this.mapGroup);
            this.levelButtons.add(button);

            IntegerLabel label = new IntegerLabel("lv");
            label.setScale(0.7F);
            label.setValue(i + 1);
            this.levelLabels.add(label);
            // The number label is a child of the button, 20 units above its center, and stays
            // hidden for locked levels.
            this.stage.wrapActor(label).untouchable().visible(false).position(button.getWidth() / 2.0F, button.getHeight() / 2.0F + 20.0F, Align.center).addTo(button);
            int numStars = LevelManager.getInstance().getLevel(this.chapter, levelNum).getStars();
            StarRating starGroup = new StarRating();
            // Stars sit 15 units below the button's center and show only when the level has at
            // least one star.
            this.stage.wrapActor(starGroup).untouchable().visible(numStars > 0).position(this.levelPositions[i][0], this.levelPositions[i][1] - 15, Align.center).addTo(this.mapGroup);
            starGroup.setStars(numStars);
            this.levelStars.add(starGroup);

            if(unlocked) {
                int stars = LevelManager.getInstance().getLevel(this.chapter, levelNum).getStars();
                label.setVisible(true);
                button.getStyle().up = GameStage.imageDrawable("levelon");
                starGroup.setVisible(stars > 0);
                starGroup.setStars(stars);
                // Existing listeners are removed before the pressed-color wrapper and the click
                // listener are added.
                button.clearListeners();
                this.stage.wrapActor(button).pressedColor(Color.GRAY);
                button.addListener(new ClickListener() {
                    @Override
                    public final void clicked(InputEvent event, float x, float y) {
                        // levelNum is a final copy of i + 1, so each listener opens its own level.
                        MarbleGame.instance.setScreen(new GameScreen(1, levelNum));
                    }
                });
            }
        }

        Button2 backButton = new Button2(this.assets.getRegion("backbtn"), "backBtn", SoundEffects.button);
        backButton.setPosition(50.0F, 50.0F);
        backButton.setClickListener(this);
        this.stage.addActor(backButton);
        this.shopPanel = new ShopScreen();
        // After a shop change, the coin display is refreshed, an ad is requested, and the ad
        // button follows the online state.
        this.shopPanel.setListener(new Callback() {
            @Override
            public final void call() {
            	screen.coinsGroup.refreshCoins();
            	MarbleGame.instance.showAd();
                if(!MarbleGame.instance.isOnline()) {
                	screen.adGlow.setVisible(false);
                	screen.watchTvButton.setVisible(false);
                } else {
                	screen.adGlow.setVisible(true);
                	screen.watchTvButton.setVisible(true);
                }
            }
        });

        this.stage.addActor(this.shopPanel);
        this.coinsGroup = new CoinCounter(this.shopPanel, true);
        this.coinsGroup.setName("coinsGroup");
        // The counter's center is 60 units right of half its width, and its center y sits one
        // counter height below the top of the stage.
        this.coinsGroup.setPosition(this.coinsGroup.getWidth() / 2.0F + 60.0F, this.stage.getHeight() - this.coinsGroup.getHeight(), Align.center);
        this.stage.addActor(this.coinsGroup);
        Button2 shopButton = new Button2(this.assets.getRegion("shop-icon"), "shopBtn", SoundEffects.button);
        shopButton.setOrigin(Align.center);
        shopButton.setClickListener(this);
        // The shop button sits 100 units right of the counter's right edge, at the same center
        // height.
        shopButton.setPosition(this.coinsGroup.getRight() + 100.0F, this.coinsGroup.getY(Align.center), Align.center);
        this.stage.addActor(shopButton);
        this.adGlow = GameUtils.newImage("guanggao-guang");
        this.adGlow.setPosition(980.0F, 635.0F, Align.center);
        this.stage.addActor(this.adGlow);
        // The glow turns 20 degrees every 0.1 s, which is 200 degrees a second, for as long as it
        // exists.
        this.adGlow.addAction(Actions.forever(Actions.rotateBy(20.0F, 0.1F)));
        this.watchTvButton = new Button2(this.assets.getRegion("guanggao"), "watchTvBtn");
        this.watchTvButton.setOrigin(Align.center);
        this.watchTvButton.setClickListener(this);
        // The button shares the glow's center and is added after it, so the glow spins behind it.
        this.watchTvButton.setPosition(980.0F, 635.0F, Align.center);
        this.stage.addActor(this.watchTvButton);
        if(!MarbleGame.instance.isOnline()) {
            this.adGlow.setVisible(false);
            this.watchTvButton.setVisible(false);
        }

        LevelSelectScreen.instance = this;
    }

    @Override
    public final void show() {
        super.show();
        InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(this.stage);
        Gdx.input.setInputProcessor(multiplexer);
        Gdx.input.setCatchBackKey(true);
        // Each time the screen is shown, it asks for a banner and a full ad, reloads the coin
        // count, and resets ad-button visibility from the online state.
        MarbleGame.instance.showBanner();
        MarbleGame.instance.showAd();
        this.coinsGroup.refreshCoins();
        if(!MarbleGame.instance.isOnline()) {
            this.adGlow.setVisible(false);
            this.watchTvButton.setVisible(false);
        } else {
            this.adGlow.setVisible(true);
            this.watchTvButton.setVisible(true);
        }

        MarbleGame.instance.syncProgress();
    }

    @Override
    public final void resize(int width, int height) {
        this.stage.getViewport().update(width, height, true);
    }

    @Override
    public final void render(float delta) {
        super.render(delta);
        // Unlike GameScreen, this screen advances its actors before drawing them.
        this.stage.act();
        this.stage.draw();
    }

    @Override
    public final void onClick(Named source) {
    	final LevelSelectScreen screen=this;
        if("watchTvBtn".equals(source.getId())) {
            // The reward is granted only when the callback reports true. The ad button is hidden
            // either way until the next show or shop close.
            MarbleGame.instance.checkFlag("shop", new ValueCallback() {
                @Override
                public final void call(Object watched) {
                    if(((Boolean)watched).booleanValue()) {
                    	// The reward adds 100 to the stored coins and flushes at once, so 250
                    	// coins become 350.
                    	screen.prefs.putInteger("coins", screen.prefs.getInteger("coins", 0) + 100).flush();
                        FloatingText.showTip("Reward 100 Coins!", screen.stage.getRoot());
                        screen.coinsGroup.refreshCoins();
                    }

                    screen.adGlow.setVisible(false);
                    screen.watchTvButton.setVisible(false);
                }
            });
        } else if("shopBtn".equals(source.getId())) {
            // Opens the shop panel with the same refreshMode(false) call that GameScreen uses when
            // a tool runs out.
            this.shopPanel.refreshMode(false);
        } else if("backBtn".equals(source.getId())) {
            MarbleGame.instance.setScreen(MainMenuScreen.instance);
        }

    }
}
