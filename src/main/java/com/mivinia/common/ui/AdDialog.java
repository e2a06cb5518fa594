/*
 * Full-screen ad panel. When its texture loads, the ad image is stretched to the stage size, with
 * an overlay image above it and a close button at the top-left. Every clickable part reports back
 * to this dialog. Clicking the ad reports an event and clears a flag for the ad id before closing.
 * Closing by either route runs onClose and removes the dialog from its parent.
 */
package com.mivinia.common.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.mivinia.common.GameUtils;
import com.mivinia.common.MarbleGame;
import com.mivinia.common.adimage.AdImageLoader;
import com.mivinia.common.adimage.AdLoader2;
import com.mivinia.common.adimage.AdType;
import com.mivinia.common.callback.Callback;
import com.mivinia.common.listener.ItemClickListener;

public final class AdDialog extends PanelGroup implements ItemClickListener {
	
	private String adTag = "";
	/**
	 * The creator assigns this after construction. PanelGroup's constructor calls hide before
	 * then, so it is still null on that first call.
	 */
	Callback onClose;
	private TextureRegion adRegion;
	private Button2 adImage;
	private Button2 closeButton;

	public AdDialog(Stage stage, String adTag, String adId) {
		this.adTag = adTag;
		
		adRegion = AdImageLoader.loadFullAdTexture(adId);
		if (adRegion != null) {
			adImage = new Button2(adRegion, adId);
			adImage.setPosition(0, 0);
			adImage.setClickListener(this);
			adImage.setSize(stage.getWidth(), stage.getHeight());
			addActor(adImage);
		}
		
		Image adMask = GameUtils.newImage("images/ad.png");
		addActor(adMask);
		
		closeButton = new Button2(AdImageLoader.loadAssetTexture("images/adclose.png"), "adclose");
		closeButton.setPosition(0, stage.getHeight() - closeButton.getHeight());
		closeButton.setClickListener(this);
		addActor(closeButton);
		
		
	}
	
	@Override
	public final void show() {
		super.show();
	}
	
	@Override
	public final void hide() {
		super.hide();
		if (onClose != null) onClose.call();
		remove();
	}
	
	@Override
	protected final void drawContent(Batch batch, float parentAlpha) {
		super.drawContent(batch, parentAlpha);
	}
	
	@Override
	public final void onClick(Named item) {
		if (item == closeButton) hide();
		if (item == adImage) {
			// The reported id is the ad id followed by whatever AdLoader2 returns for that id,
			// sent with this dialog's tag.
			AdImageLoader.reportAdEvent(item.getId() + AdLoader2.getIosAppId(item.getId()), AdType.fullAd, adTag);
			MarbleGame.instance.clearFlag(item.getId());
			hide();
		}
	}

}
