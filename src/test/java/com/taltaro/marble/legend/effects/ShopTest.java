/*
 * Opens the shop from the empty bomb slot on level 1 with 1000 coins and checks purchases through
 * the saved preferences. A bomb costs 800 and adds one tool, while a second buy with 200 left is
 * refused with one "Need more coins!" tip. A coin pack changes neither the coins nor the buyer
 * flag, and the TV button adds 100 coins and hides. Closing the shop resumes play, and the slot
 * then shows 1.
 */
package com.taltaro.marble.legend.effects;

import static com.taltaro.marble.legend.GameHarness.onGame;
import static com.taltaro.marble.legend.GameHarness.tap;
import static com.taltaro.marble.legend.Play.button;
import static com.taltaro.marble.legend.Play.prefInt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.mivinia.common.MarbleGame;
import com.mivinia.common.ui.Button2;
import com.taltaro.marble.legend.GameHarness;
import com.taltaro.marble.legend.Play;
import com.taltaro.marble.legend.menu.LevelStage;

import org.junit.Test;

/** The in-game shop sells tools for coins, leaves coin packs unpaid, pays the TV offer. */
public class ShopTest {
    private ShopScreen shop;

    /**
     * Every child of itemsGroup is cast to ShopItemView; the row whose item id matches supplies
     * its buyBtn.
     */
    private Button2 buy(String itemId) throws Exception {
        return onGame(() -> {
            for (Actor a : Play.<Group>get(shop, "itemsGroup").getChildren()) {
                if (itemId.equals(((ShopItemView) a).item.itemId)) return button((ShopItemView) a, "buyBtn");
            }
            throw new AssertionError("no item " + itemId);
        });
    }

    /**
     * Counts FloatingText children of the shop whose private text equals the given string.
     */
    private int tips(String text) throws Exception {
        return onGame(() -> {
            int n = 0;
            for (Actor a : shop.getChildren()) {
                if (a instanceof FloatingText && text.equals(Play.get(a, "text"))) n++;
            }
            return n;
        });
    }

    @Test
    public void toolsCostCoinsPacksStayUnpaidAndTheTvPays() throws Exception {
        LevelStage s = Play.ready(1);
        Play.putInt("coins", 1000);
        Actor slot = onGame(() -> s.getRoot().findActor("ItemActor_bomb"));
        tap(slot);
        shop = onGame(() -> GameHarness.find(s, ShopScreen.class));
        assertTrue("an empty tool opens the shop", onGame(() -> shop.isVisible() && s.isPaused()));

        tap(buy("bomb"));
        // 1000 minus 800 for one bomb leaves 200.
        assertEquals(200, prefInt("coins"));
        assertEquals(1, prefInt("tools_bomb"));
        tap(buy("bomb"));
        assertEquals(200, prefInt("coins"));
        assertEquals(1, prefInt("tools_bomb"));
        // The refused buy leaves coins and tools unchanged and shows exactly one tip.
        assertEquals(1, tips("Need more coins!"));

        tap(button(shop, "coinBtn"));
        tap(buy("1100"));
        assertEquals(200, prefInt("coins"));
        assertFalse(onGame(() -> MarbleGame.instance.isBuyer()));

        Button2 tv = button(shop, "watchTvBtn");
        tap(tv);
        // 200 plus the TV reward of 100.
        assertEquals(300, prefInt("coins"));
        assertFalse(onGame(tv::isVisible));

        tap(button(shop, "close"));
        assertFalse(onGame(() -> shop.isVisible() || s.isPaused()));
        // The slot's countLabel value must now read the one bought bomb.
        assertEquals(Integer.valueOf(1), onGame(() -> Play.get(Play.get(slot, "countLabel"), "value")));
    }
}
