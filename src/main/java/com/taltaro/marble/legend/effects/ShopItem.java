package com.taltaro.marble.legend.effects;

/** Data class for shop items. */
public final class ShopItem {
	/**
	 * For real-money items this holds the coin count as a decimal string and is parsed as an
	 * integer.
	 */
	public String itemId;
	public String iconName;
	public String badgeIcon;
	public boolean hot = false;
	public boolean isRealMoney;
	/**
	 * Real-money prices are in cents (99 shows as 0.99); in-game prices are in coins.
	 */
	public int price;
	public String productId;

	/** Constructor for coins of real money. */
	public ShopItem(String itemId, String productId, int price, String iconName,
			String badgeIcon, boolean hot) {
		this.itemId = itemId;
		this.productId = productId;
		this.price = price;
		this.iconName = iconName;
		this.badgeIcon = badgeIcon;
		this.hot = hot;

		this.isRealMoney = true;
	}

	/** Constructor for game inner items. */
	public ShopItem(String itemId, int price, String iconName, boolean hot) {
		this.itemId = itemId;
		this.price = price;
		this.iconName = iconName;
		this.hot = hot;

		this.isRealMoney = false;
	}

}
