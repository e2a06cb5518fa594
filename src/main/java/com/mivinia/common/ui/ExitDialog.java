/*
 * Exit confirmation panel that fills the virtual screen. It has a black background, a title image
 * at the top, and a row of exit, more and cancel buttons near the bottom. If the next full ad is
 * already cached, that ad is scaled into the space between, with an overlay on it. Clicks branch
 * on the item id: cancel hides the dialog, exit runs onExit then tears down the asset singletons
 * and quits, more returns to the menu, and any other id counts as an ad click.
 */
package com.mivinia.common.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.AdConfig;
import com.mivinia.common.GameUtils;
import com.mivinia.common.MarbleGame;
import com.mivinia.common.adimage.AdImageLoader;
import com.mivinia.common.adimage.AdLoader2;
import com.mivinia.common.adimage.AdType;
import com.mivinia.common.callback.Callback;
import com.mivinia.common.listener.ItemClickListener;
import com.mivinia.common.assets.AudioManager;
import com.mivinia.common.assets.FontCache;
import com.mivinia.common.assets.TextureCache;

public final class ExitDialog extends PanelGroup implements ItemClickListener {
	
	Callback onExit;
	Callback onCancel;

	public ExitDialog() {
		setSize(AdConfig.width, AdConfig.height);
		setOrigin(Align.center);
		Actor bg = GameUtils.newRect(getWidth(), getHeight(), Color.BLACK);
		addActor(bg);
		
		Image img = GameUtils.newImage("images/exit.png");
		img.setPosition(getWidth() / 2.0f, getHeight(), Align.top);
		addActor(img);
		
		final Button2 moreButton = new Button2("images/more-anniu.png", "more");
		moreButton.setPosition(getWidth() / 2.0f, 15, Align.bottom);
		moreButton.setClickListener(this);
		addActor(moreButton);
		
		final Button2 okButton = new Button2("images/yes-anniu.png", "exit");
		// Align.left puts the left edge at x and the vertical center at y. This places the button
		// 30 units left of the more button and centered on its height. For example, more at x 200
		// and an 80-wide button gives x 90.
		okButton.setPosition(moreButton.getX() - okButton.getWidth() - 30, moreButton.getY() + moreButton.getHeight() / 2.0f, Align.left);
		okButton.setClickListener(this);
		addActor(okButton);
		
		final Button2 cancelButton = new Button2("images/cancel-anniu.png", "cancel");
		cancelButton.setPosition(moreButton.getX() + moreButton.getWidth() + 30, moreButton.getY() + moreButton.getHeight() / 2.0f, Align.left);
		cancelButton.setClickListener(this);
		addActor(cancelButton);
		
		String adName = AdImageLoader.getNextFullAd(true);
		if (AdImageLoader.isImageCached(adName, AdType.fullAd)) {
			
			TextureRegion adRegion = AdImageLoader.loadFullAdTexture(adName);
			Button2 adImage = new Button2(adRegion, adName);
			// A bottom-center origin keeps that point fixed while scaling, and it is the same
			// point setPosition with Align.bottom places. So the scaled ad sits centered just
			// above the buttons.
			adImage.setOrigin(Align.bottom);
			adImage.setClickListener(this);
			if (AdConfig.orientation == 1) {
				// When AdConfig.orientation is 1, the ad is fitted to the width minus 80, so a
				// width of 480 gives a 400-wide ad. Otherwise it is fitted to the height left
				// after the title, the buttons and a gap of 10.
				adImage.setScale((getWidth() - 80) / adImage.getWidth());
				adImage.setPosition(getWidth() / 2.0f, moreButton.getY() + moreButton.getHeight() + 25, Align.bottom);
			} else {
				adImage.setScale((getHeight() - img.getHeight() - moreButton.getHeight() - moreButton.getY() - 10) / adImage.getHeight());
				adImage.setPosition(getWidth() / 2.0f, moreButton.getY() + moreButton.getHeight() + 10, Align.bottom);
			}
			addActor(adImage);
			
			Image adMask = GameUtils.newImage("images/ad.png");
			Vector2 pos = new Vector2(0, 0);
			// The ad's local corner is converted up through its parents, so the mask lands on the
			// scaled ad's lower-left corner rather than the unscaled one.
			pos = adImage.localToStageCoordinates(pos);
			adMask.setPosition(pos.x, pos.y);
			addActor(adMask);
		}
	}
	
	@Override
	public final void show() {
		super.show();
		MarbleGame.instance.rateApp();
	}
	
	@Override
	public final void hide() {
		super.hide();
		// PanelGroup's constructor calls this before onCancel is assigned, so nothing runs then.
		// Later it runs for cancel clicks and for a second back press.
		if (onCancel != null) onCancel.call();
	}

	@Override
	public final void onClick(Named item) {
		if ("cancel".equals(item.getId())) {
			hide();
		} else if ("exit".equals(item.getId())) {
			if (onExit != null) onExit.call();
			TextureCache.reset();
			FontCache.getInstance().dispose();
			AudioManager.getInstance().dispose();
			Gdx.app.exit();
		} else if ("more".equals(item.getId())) {
			MarbleGame.instance.returnToMenu();
		} else {
			AdImageLoader.reportAdEvent(item.getId() + AdLoader2.getIosAppId(item.getId()), AdType.fullAd, "exit");
			MarbleGame.instance.clearFlag(item.getId());
		}
	}

}
