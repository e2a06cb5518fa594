/*
 * Runs the shop panel. It shows a scrollable row of cards, with coin packs bought for real money
 * and tools bought with coins. It also shows a fixed row of eight tool slots with owned counts, a
 * coin counter, an ad-reward button and a remove-ads tip. The coin balance, tool counts and buyer
 * flag are kept in the game's Preferences under "coins", "tools_" plus the item id, and "isBuyer",
 * and each change is flushed at once. refreshMode shows the panel and picks a tab. switchTab swaps
 * the tab looks and refills the row through fillItems. onClick receives every button's click and
 * acts on its id string.
 */
package com.taltaro.marble.legend.effects;

import static com.mivinia.common.GameUtils.newImage;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.taltaro.marble.legend.sound.SoundEffects;
import com.mivinia.common.AdConfig;
import com.mivinia.common.MarbleGame;
import com.mivinia.common.assets.AudioManager;
import com.mivinia.common.assets.TextureCache;
import com.mivinia.common.callback.Callback;
import com.mivinia.common.callback.ValueCallback;
import com.mivinia.common.listener.ItemClickListener;
import com.mivinia.common.ui.Button2;
import com.mivinia.common.ui.Named;
import com.mivinia.common.ui.PanelGroup;

public final class ShopScreen extends PanelGroup implements ItemClickListener {
    /** Notified when the shop is hidden. */
    private Callback listener;
    private TextureCache assets = TextureCache.getInstance();
    /**
     * In coin packs the item id is the coin amount, the price is in cents and the product id names
     * the store product.
     */
    private Array<ShopItem> coinItems = new Array<ShopItem>();
    /**
     * Order matters here: the constructor binds the slots to indices 0 to 7 of this list.
     */
    private Array<ShopItem> toolItems = new Array<ShopItem>();
    Preferences prefs = MarbleGame.instance.getPreferences();
    private TextureRegion shadowBg = assets.getRegion("shadowbg");
    private TextureRegion coinTabOff = assets.getRegion("coin-fenyianniu");
    private TextureRegion coinTabOn = assets.getRegion("coin-fenyianniu1");
    private TextureRegion toolsTabOn = assets.getRegion("tools-fenyeanniu");
    private TextureRegion toolsTabOff = assets.getRegion("tools-fenyeanniu1");
    /**
     * Each slot shows one tool, in toolItems order, and all of them are refreshed together after
     * each tool purchase.
     */
    private ItemActor meteoriteSlot, bombSlot, lightningSlot, rainbowSlot,
            arrowSlot, backSlot, slowSlot, stopSlot;
    private Button2 coinBtn, toolsBtn;
    private Group itemsGroup;
    private ScrollPane itemsScroll;
    CoinCounter coinCounter;
    private Image glowImage;
    private Button2 watchTvBtn;
    /** Purchase tips */
    FloatingText tipLabel;

    public ShopScreen() {
        setSize(AdConfig.width, AdConfig.height );
        setOrigin(Align.center);
        // Initialize
        coinItems.add(new ShopItem("1100", "jml_buyitem099",99, "coin-icon1", null, false));
        coinItems.add(new ShopItem("3500", "jml_buyitem199",199, "coin-icon2", "ZK-15", false));
        coinItems.add(new ShopItem("6500", "jml_buyitem499",499, "coin-icon3", "ZK-30", true));
        coinItems.add(new ShopItem("15000", "jml_buyitem999",999, "coin-icon4", "ZK-50", false));

        toolItems.add(new ShopItem("meteorite", 2000, "JNmeteorite", true));
        toolItems.add(new ShopItem("bomb", 800, "JNbomb", true));
        toolItems.add(new ShopItem("lightning", 800, "JNlightning", false));
        toolItems.add(new ShopItem("rainbowball", 800, "JNrainbowball", false));
        toolItems.add(new ShopItem("arrow", 400, "JNarrow", false));
        toolItems.add(new ShopItem("back", 800, "JNback", false));
        toolItems.add(new ShopItem("slow", 600, "JNslow", false));
        toolItems.add(new ShopItem("stop", 600, "JNstop", false));
        // Shop box
        Image shopBg = newImage("shangcheng-di");
        shopBg.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        addActor(shopBg);
        Image toolsBg = newImage("daoju-di2");
        toolsBg.setPosition(AdConfig.width / 2, 170, Align.center);
        addActor(toolsBg);
        meteoriteSlot = new ItemActor(toolItems.get(0));
        // Slots run left to right from x 320, each center 92 units after the one before, so the
        // eighth center lands at 320 + 7 × 92 = 964. The slots only display counts, so they take
        // no touches.
        meteoriteSlot.setPosition(320, 170, Align.center);
        meteoriteSlot.setTouchable(Touchable.disabled);
        addActor(meteoriteSlot);
        bombSlot = new ItemActor(toolItems.get(1));
        bombSlot.setPosition(meteoriteSlot.getX(Align.center) + 92, meteoriteSlot.getY(Align.center), Align.center);
        bombSlot.setTouchable(Touchable.disabled);
        addActor(bombSlot);
        lightningSlot = new ItemActor(toolItems.get(2));
        lightningSlot.setPosition(bombSlot.getX(Align.center) + 92, bombSlot.getY(Align.center), Align.center);
        lightningSlot.setTouchable(Touchable.disabled);
        addActor(lightningSlot);
        rainbowSlot = new ItemActor(toolItems.get(3));
        rainbowSlot.setPosition(lightningSlot.getX(Align.center) + 92, lightningSlot.getY(Align.center), Align.center);
        rainbowSlot.setTouchable(Touchable.disabled);
        addActor(rainbowSlot);
        arrowSlot = new ItemActor(toolItems.get(4));
        arrowSlot.setPosition(rainbowSlot.getX(Align.center) + 92, rainbowSlot.getY(Align.center), Align.center);
        arrowSlot.setTouchable(Touchable.disabled);
        addActor(arrowSlot);
        backSlot = new ItemActor(toolItems.get(5));
        backSlot.setPosition(arrowSlot.getX(Align.center) + 92, arrowSlot.getY(Align.center), Align.center);
        backSlot.setTouchable(Touchable.disabled);
        addActor(backSlot);
        slowSlot = new ItemActor(toolItems.get(6));
        slowSlot.setPosition(backSlot.getX(Align.center) + 92, backSlot.getY(Align.center), Align.center);
        slowSlot.setTouchable(Touchable.disabled);
        addActor(slowSlot);
        stopSlot = new ItemActor(toolItems.get(7));
        stopSlot.setPosition(slowSlot.getX(Align.center) + 92, slowSlot.getY(Align.center), Align.center);
        stopSlot.setTouchable(Touchable.disabled);
        addActor(stopSlot);

        Button2 closeButton = new Button2(assets.getRegion("guanbi-anniu"), "close", SoundEffects.button);
        // Its "close" id makes onClick hide the panel.
        closeButton.setClickListener(this);
        closeButton.setPosition(1115, 575);
        addActor(closeButton);

        // Tab buttons
        coinBtn = new Button2(coinTabOn, "coinBtn");
        coinBtn.setClickListener(this);
        coinBtn.setPosition(240, 520);
        addActor(coinBtn);
        // The coin page is shown first, so its tab starts disabled. switchTab keeps this rule: the
        // tab of the page on screen can't be pressed.
        coinBtn.setTouchable(Touchable.disabled);

        toolsBtn = new Button2(toolsTabOn, "toolsBtn");
        toolsBtn.setClickListener(this);
        toolsBtn.setPosition(coinBtn.getRight() + 30, coinBtn.getY(Align.center), Align.left);
        addActor(toolsBtn);

        // Item list
        itemsGroup = new Group();
        itemsGroup.setTransform(false);// Direct coordinates
        itemsGroup.setHeight(300);
        itemsScroll = new ScrollPane(itemsGroup);
        itemsScroll.setSize(840, 300);
        itemsScroll.setPosition(220, 230);
        itemsScroll.layout();
        addActor(itemsScroll);

        // Default coin page
        fillItems(coinItems, itemsGroup);

        // Current coin
        coinCounter = new CoinCounter(null, false);
        coinCounter.setPosition(coinCounter.getWidth() / 2 + 60, getHeight() - coinCounter.getHeight(), Align.center);
        addActor(coinCounter);

        // Watch ad for click
        glowImage = newImage("guanggao-guang");
        glowImage.setPosition(980, 635, Align.center);
        addActor(glowImage);
        // Turns the glow 20 degrees every tenth of a second, which is 200 degrees per second, with
        // no end.
        glowImage.addAction(Actions.forever(Actions.rotateBy(20, 0.1f)));

        watchTvBtn = new Button2(assets.getRegion("guanggao"), "watchTvBtn");
        watchTvBtn.setOrigin(Align.center);
        watchTvBtn.setClickListener(this);
        watchTvBtn.setPosition(980, 635, Align.center);
        addActor(watchTvBtn);

        // Hide offline
        if(!MarbleGame.instance.isOnline()) {
            // The constructor checks this only once. refreshMode checks the online state again
            // each time the panel is shown.
            glowImage.setVisible(false);
            watchTvBtn.setVisible(false);
        }
        // Purchase tips
        tipLabel = new FloatingText(false);
        // onClick uses this name to find the tip and remove it after a coin purchase.
        tipLabel.setName("tishiBm");
        tipLabel.setText("Buy any coins will remove AD forever!");
        tipLabel.setPosition(getWidth() / 2, 25, Align.center);
        addActor(tipLabel);

    }

    /** Sets the callback run when the shop is hidden. */
    public void setListener(Callback listener) {
        // May be left null, in which case hide skips the call.
        this.listener = listener;
    }

    public Array<ShopItem> getToolItems() {
        return toolItems;
    }

    /**
     * @param coinMode True to switch to coin buying mode, false means tools
     *                 buying mode.
     */
    public void refreshMode(boolean coinMode) {
        // Each showing reads the coin balance again, applies the tab again and checks the online
        // state again. This is what brings the ad button back after a redeemed reward.
        super.show();

        MarbleGame.instance.rateApp();
        coinCounter.refreshCoins();

        // Toggle menu
        switchTab(coinMode);

        if (!MarbleGame.instance.isOnline()) {
            glowImage.setVisible(false);
            watchTvBtn.setVisible(false);
        } else {
            glowImage.setVisible(true);
            watchTvBtn.setVisible(true);
        }

        // The tip appears only on the coin tab and only for players who have not bought coins.
        // switchTab never hides it for buyers on the coin tab, so this branch does.
        if (coinMode && !MarbleGame.instance.isBuyer())
            tipLabel.setVisible(true);
        else
            tipLabel.setVisible(false);

    }

    @Override
    public void hide() {
        super.hide();

        // Runs after the panel's own hide, and only when a listener is set.
        if (listener != null)
            listener.call();
    }

    /**
     * The tab for the page on screen is disabled and the other tab enabled, each with the region
     * that goes with that state. Tools mode also hides the tip.
     */
    private void switchTab(boolean coinMode) {

        if (!coinMode) {
            coinBtn.setRegion(coinTabOff);
            coinBtn.setTouchable(Touchable.enabled);
            toolsBtn.setRegion(toolsTabOff);
            toolsBtn.setTouchable(Touchable.disabled);
            tipLabel.setVisible(false);
        } else {
            if (!MarbleGame.instance.isBuyer())
                tipLabel.setVisible(true);
            coinBtn.setRegion(coinTabOn);
            coinBtn.setTouchable(Touchable.disabled);
            toolsBtn.setRegion(toolsTabOn);
            toolsBtn.setTouchable(Touchable.enabled);
        }

        // Every switch rebuilds the card row from scratch.
        fillItems(coinMode ? coinItems : toolItems, itemsGroup);
    }

    private void fillItems(Array<ShopItem> items, Group itemsGroup) {
        // Jumps straight back to the left edge, without the pane's smooth scrolling, so the new
        // list opens at its first card.
        itemsScroll.setScrollX(0);
        itemsScroll.updateVisualScroll();
        // Clear item list
        itemsGroup.clear();
        itemsGroup.setWidth(0);
        float nextX = 20;
        float width = 0;
        for (int i = 0; i < items.size; i++) {
            ShopItemView view = new ShopItemView(items.get(i), this);
            view.setPosition(nextX, 0);
            // Cards start 20 units from the left, and each next card starts after this card's
            // width plus a 50-unit gap.
            nextX = view.getX() + view.getWidth() + 50;
            width += (view.getWidth() + 50);
            itemsGroup.addActor(view);
        }
        // The width is the card widths plus the gaps, with the last gap left out and the leading
        // 20 not counted. Four 180-wide cards give 4 × 230 − 50 = 870. The pane is laid out again
        // afterwards so its scroll range follows this width.
        itemsGroup.setWidth(width - 50);
        if (items.size > 4) {
            // With more than four cards only 10 is taken off. Eight 180-wide cards give 1840 − 10
            // = 1830.
            itemsGroup.setWidth(width - 10); // Hack
        }
        ((ScrollPane) itemsGroup.getParent()).layout();
    }

    @Override
    protected void drawContent(Batch batch, float parentAlpha) {
        super.drawContent(batch, parentAlpha);

        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        // Tinted by the actor's color and the parent alpha, and stretched over the full design
        // size whatever the panel's position.
        batch.draw(shadowBg, 0, 0, AdConfig.width, AdConfig.height);
    }

    @Override
    public void onClick(Named btn) {

        // Watch ad to rewarding 100 coins
        if ("watchTvBtn".equals(btn.getId())) {
            // Kept for the callback, where this would refer to the callback object.
            final ShopScreen shop = this;
            MarbleGame.instance.checkFlag("shop", new ValueCallback() {
                @Override
                public void call(Object object) {
                    // The result is unboxed, so checkFlag must pass a non-null Boolean. True
                    // credits the reward.
                    if ((Boolean) object) {
                        // Reads the balance with 0 as the default, adds 100 and flushes at once.
                        prefs.putInteger("coins", prefs.getInteger("coins", 0) + 100).flush();
                        FloatingText.showTip("Reward 100 Coins!", shop);
                        coinCounter.refreshCoins();
                        // A CoinCounter named "coinsGroup" elsewhere on the stage, if there is
                        // one, is refreshed too so both displays agree.
                        Actor actor = getStage().getRoot().findActor("coinsGroup");
                        if (actor != null && actor instanceof CoinCounter) {
                            ((CoinCounter)actor).refreshCoins();
                        }
                        // Sound effects
                        AudioManager.getInstance().playSound(SoundEffects.rewardCoin);
                    }
                    // Redeem once in one screen
                    glowImage.setVisible(false);
                    // Hidden whether or not the reward came through. refreshMode shows it again at
                    // the next showing while online.
                    watchTvBtn.setVisible(false);
                }
            });

        }

        if ("close".equals(btn.getId())) {
            this.hide();
        }
        // The ids are different strings, so at most one of these branches runs per click. The
        // active tab is disabled, so this fires only from the other page.
        if ("coinBtn".equals(btn.getId())) {
            switchTab(true);
        }
        if ("toolsBtn".equals(btn.getId())) {
            switchTab(false);
        }
        // Buy buttons
        if ("buyBtn".equals(btn.getId())) {
            // ShopItemView stores itself as its buy button's user object, which is how the card
            // and its item are found here.
            final ShopItemView itemView = (ShopItemView) ((Button2) btn).getUserObject();
            final ShopItem item = itemView.item;

            // Buy real-money coins
            if (item != null && item.isRealMoney) {
                // All of the purchase work runs in this callback, whose argument is not read.
                MarbleGame.instance.fetchValue(item.productId, new ValueCallback() {
                    @Override
                    public void call(Object obj) {
                        // Both points are mapped into this panel's coordinates, the space the
                        // flying coins are added to.
                        Vector2 src = itemView.getIconCenter(ShopScreen.this);
                        Vector2 dest = coinCounter.coinCenterIn(ShopScreen.this);
                        // Ten coin images fly from the card to the counter, starting 0.1 s apart
                        // and taking 0.8 s each. They start hidden, so none shows at the card
                        // before its delay ends.
                        for (int i = 0; i < 10; i++) {

                            Image ico = newImage("jinbi-xianshi");
                            ico.setPosition(src.x, src.y, Align.center);
                            ico.setVisible(false);
                            addActor(ico);

                            ico.addAction(Actions.sequence(
                                    Actions.delay(i * 0.1f),
                                    Actions.visible(true),
                                    Actions.moveToAligned(dest.x, dest.y, Align.center, 0.8f, Interpolation.pow5),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Each arriving coin credits a tenth of the pack, so
                                            // the ten add up to the full amount: "1100" gives 110
                                            // per coin and 1100 in all. Integer division drops any
                                            // remainder below 10.
                                            prefs.putInteger("coins", prefs.getInteger("coins") + Integer.parseInt(item.itemId) / 10).flush();
                                            // Update coin display
                                            coinCounter.refreshCoins();
                                            Actor actor = getStage().getRoot().findActor("coinsGroup");
                                            if (actor != null && actor instanceof CoinCounter) {
                                                ((CoinCounter) actor).refreshCoins();
                                            }
                                        }
                                    }),
                                    Actions.removeActor()
                            ));
                        }

                        // Buyers no longer see the remove-ads tip
                        tipLabel.setVisible(false);
                        // Remember that the player has bought coins
                        prefs.putBoolean("isBuyer", true).flush();
                        FloatingText.showTip("Buy " + Integer.parseInt(item.itemId) + " coins succss!", ShopScreen.this);

                        MarbleGame.instance.rateApp();

                        MarbleGame.instance.showBanner();

                        // Takes the tip off this panel for good, so later setVisible calls on
                        // tipLabel no longer show it.
                        Actor actor = findActor("tishiBm");
                        if (actor != null) {
                            actor.remove();
                        }
                        // Also removes an actor named "noads" from the whole stage, if one exists.
                        actor = getStage().getRoot().findActor("noads");
                        if (actor != null) {
                            actor.remove();
                        }

                        // Sound effects
                        AudioManager.getInstance().playSound(SoundEffects.rewardCoin);
                    }
                });
            }

            // Buying in-game items
            if (item != null && !item.isRealMoney) {
                // A balance equal to the price is enough, and a missing balance counts as 0.
                if (prefs.getInteger("coins", 0) < item.price) {
                    FloatingText.showTip("Need more coins!", ShopScreen.this);
                } else {
                    // Log event
                    MarbleGame.instance.logEvent("buytools" + item.itemId);
                    // A copy of the tool icon flies from the card to its slot. The state change
                    // itself is written further down, not inside the animation.
                    final Image icon = newImage(item.iconName);
                    Vector2 pos = itemView.getIconCenter(ShopScreen.this);
                    icon.setPosition(pos.x, pos.y, Align.center);

                    addActor(icon);

                    // Needs a descendant named "ItemActor_" plus the item id, such as
                    // "ItemActor_bomb". Without one, findActor returns null and this line throws.
                    float x = findActor("ItemActor_" + item.itemId).getX(Align.center);
                    float y = findActor("ItemActor_" + item.itemId).getY(Align.center);

                    // Captured because inside the Runnable, this refers to the Runnable.
                    final ShopScreen shop = this;
                    // The icon grows to 1.3 over 0.3 s. It then moves for 0.8 s while shrinking to
                    // 0.7 over 0.6 s, refreshes the displays and removes itself.
                    icon.addAction(Actions.sequence(
                            Actions.scaleTo(1.3f, 1.3f, 0.3f, Interpolation.pow5),
                            Actions.parallel(
                                    Actions.moveToAligned(x, y, Align.center, 0.8f, Interpolation.pow5),
                                    Actions.scaleTo(0.7f, 0.7f, 0.6f)
                            ),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // Every slot reads its count again, so the bought one shows
                                    // the total written below.
                                    meteoriteSlot.refreshCount();
                                    bombSlot.refreshCount();
                                    lightningSlot.refreshCount();
                                    rainbowSlot.refreshCount();
                                    arrowSlot.refreshCount();
                                    backSlot.refreshCount();
                                    slowSlot.refreshCount();
                                    stopSlot.refreshCount();
                                    // Refresh Coin display
                                    coinCounter.refreshCoins();
                                    Actor actor = shop.getStage().getRoot().findActor("coinsGroup");
                                    if (actor != null && actor instanceof CoinCounter) {
                                        ((CoinCounter) actor).refreshCoins();
                                    }
                                }
                            }),
                            Actions.removeActor()
                    ));
                    FloatingText.showTip("Buy " + item.itemId + " succss!", ShopScreen.this);

                    // The balance and the tool count are written as soon as the animation starts,
                    // so the refresh at its end already sees them. For example, 1000 coins buying
                    // a bomb at 800 leaves 200 and raises tools_bomb by 1.
                    prefs.putInteger("coins", prefs.getInteger("coins") - item.price).flush();

                    prefs.putInteger("tools_" + item.itemId, prefs.getInteger("tools_" + item.itemId, 0) + 1).flush();

                    AudioManager.getInstance().playSound(SoundEffects.prop);
                }
            }
        }
    }
}
