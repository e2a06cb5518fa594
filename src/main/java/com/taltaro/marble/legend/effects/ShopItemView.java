/*
 * Builds one shop card: a background box with the item icon centered on it, a buy button along the
 * bottom holding a price label, and optional badge and hot markers. The card takes the box's size,
 * and the shop row uses that size to space its cards. The buy button carries the card as its user
 * object. This lets the shared click listener read the item back and use getIconCenter as the
 * starting point of purchase animations.
 */
package com.taltaro.marble.legend.effects;

import static com.mivinia.common.GameUtils.newImage;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.actors.DecimalLabel;
import com.mivinia.common.actors.IntegerLabel;
import com.mivinia.common.assets.TextureCache;
import com.mivinia.common.listener.ItemClickListener;
import com.mivinia.common.ui.Button2;

public final class ShopItemView extends Group {
	private TextureCache assets = TextureCache.getInstance();
	private Image icon;
	public ShopItem item;

	public ShopItemView(ShopItem item, ItemClickListener listener) {
		this.item = item;

		Image box = newImage("daoju-di");

		addActor(box);

		icon = newImage(item.iconName);

		icon.setPosition(box.getWidth() / 2, box.getHeight() / 2, Align.center);

		addActor(icon);

		Button2 buyBtn = new Button2(assets.getRegion("goumai-anniu"), "buyBtn");
		buyBtn.setClickListener(listener);
		buyBtn.setPosition(box.getWidth() / 2, 0, Align.bottom);
		// The click listener reads this back to find which card's item was bought.
		buyBtn.setUserObject(this);
		addActor(buyBtn);

		if (item.isRealMoney) {
			// Coin quantity
			IntegerLabel coinCountLabel = new IntegerLabel("Z-");
			// For real-money items the id is the coin amount written as a number, so "3500" shows
			// 3500. An id that is not a number makes parseInt throw.
			coinCountLabel.setValue(Integer.parseInt(item.itemId));
			coinCountLabel.setCentered(true);
			coinCountLabel.setPosition(box.getWidth() / 2,
					box.getHeight() - 60);
			addActor(coinCountLabel);

			// Price
			DecimalLabel priceLabel = new DecimalLabel("Z-",
					assets.getRegion("Z-meiyuan"));
			priceLabel.setCentered(true);
			// The price is stored in cents, so 199 shows as 1.99.
			priceLabel.setValue(item.price / 100f);
			priceLabel
					.setPosition(buyBtn.getWidth() / 2, 21);
			// With touch disabled on the label, a tap on it hits the button instead.
			priceLabel.setTouchable(Touchable.disabled);
			buyBtn.addActor(priceLabel);

		} else {
			// Item icon
			Image itemIcon = newImage(item.itemId);
			itemIcon.setPosition(box.getWidth() / 2,
					box.getHeight() - itemIcon.getHeight() + 5, Align.top);
			addActor(itemIcon);

			// Item price
			IntegerLabel priceLabel = new IntegerLabel("Z-",
					assets.getRegion("buycoin"));
			priceLabel.setCentered(true);
			priceLabel.setValue(item.price);
			priceLabel
					.setPosition(buyBtn.getWidth() / 2, 21);
			priceLabel.setTouchable(Touchable.disabled);
			buyBtn.addActor(priceLabel);
		}

		// A null or empty badge name means the card gets no badge.
		if (item.badgeIcon != null && item.badgeIcon.length() > 0) {
			// Badge sticker
			Image badge = newImage(item.badgeIcon);
			badge.setPosition(0, box.getHeight(), Align.topLeft);
			addActor(badge);
		}
		if (item.hot) {
			Image hot = newImage("Zk-hot");
			hot.setPosition(box.getWidth() - 20, box.getHeight() / 2 + 40,
					Align.right);
			addActor(hot);
		}
		setSize(box.getWidth(), box.getHeight());
		setOrigin(Align.center);
	}

	/**
	 * Locate item icon's center coordinate inside ancestor's coordinate system.
	 * 
	 * @param ascendant
	 */
	public Vector2 getIconCenter(Actor ascendant) {
		// The ancestor must contain this card. The icon's local center is mapped up through each
		// parent's position and transform.
		return icon.localToAscendantCoordinates(ascendant, new Vector2(
				icon.getWidth() / 2, icon.getHeight() / 2));
	}
}
