/*
 * Stage with a stretching viewport at the virtual size from AdConfig. It can counter-scale and
 * offset its root group so content keeps its aspect ratio on the real screen. It also owns the ad
 * and exit dialogs. The back or escape key first closes a visible ad, then toggles the exit dialog
 * once setupExitDialog has been called, and otherwise calls onBack. Extra actors are drawn in
 * their own pass before the stage content.
 */
package com.mivinia.common.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.mivinia.common.AdConfig;
import com.mivinia.common.MarbleGame;
import com.mivinia.common.adimage.AdImageLoader;
import com.mivinia.common.adimage.AdLoader2;
import com.mivinia.common.adimage.AdType;
import com.mivinia.common.callback.Callback;
import com.mivinia.common.assets.TextureCache;

import java.util.ArrayList;

public class GameStage extends Stage {
	
	private float offsetX;
	private float offsetY;
	private float scale;
	
	public GameStage() {
		super(new ScalingViewport(Scaling.stretch, AdConfig.width, AdConfig.height), new SpriteBatch());
		if (AdConfig.fitScreen) applyLayout();
	}
	
	// Scales and centers the root group so the virtual size keeps its aspect ratio on the real screen.
	private void applyLayout() {
		getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
		// scale is the virtual aspect ratio divided by the screen's. For example, 800x480 on a
		// 1920x1080 screen gives 1.667/1.778 = 0.9375, so x is shrunk and offsetX = 0.0625*800/2 =
		// 25 centers the content. Above 1 the screen is relatively taller and y is squeezed
		// instead. Exactly 1 changes nothing.
		this.scale = getWidth() / getHeight() * Gdx.graphics.getHeight() / Gdx.graphics.getWidth();
		if (this.scale < 1.0f) {
			this.offsetX = (1.0f - scale) * getWidth() / 2.0f;
			this.offsetY = 0;
			getRoot().setScale(this.scale, 1.0f);
			getRoot().setPosition(this.offsetX, 0.0f);
			// Extra actors get the same x:y correction as the root, applied on the other axis. The
			// list is already initialized here because field initializers run before the
			// constructor body.
			for (Actor a : extraActors) {
				a.setScale(1.0f, 1.0f / this.scale);
			}
		} else if (this.scale > 1.0f) {
			this.offsetX = 0;
			this.offsetY = (1.0f - 1.0f / scale) * getHeight() / 2.0f;
			getRoot().setScale(1.0f, 1.0f / this.scale);
			getRoot().setPosition(0.0f, this.offsetY);
			for (Actor a : extraActors) {
				a.setScale(this.scale, 1.0f);
			}
		}
	}
	
	public final void showFullAd(final Callback callback, final String adTag) {
		// Buyers, and players with in-game ads disabled, get the callback at once. Logged-in
		// players pass it to requestAd. Everyone else sees the ad after a 0.3 second delay.
		if (MarbleGame.instance.isBuyer()) {
			if (callback != null) callback.call();
			System.out.println("isBuyer not showFullAd!");
		} else if (MarbleGame.instance.isLoggedIn()) {
			MarbleGame.instance.requestAd("game", callback);
		} else if (!AdLoader2.isInGameFullAdEnabled()) {
			if (callback != null) callback.call();
		} else {
			final GameStage self = this;
			addAction(Actions.delay(0.3f, Actions.run(new Runnable() {
				@Override
				public void run() {
					self.showAdNow(callback, adTag);
				}
			})));
		}
	}
	
	public final void showAdNow(Callback callback, String adTag) {
		String adName = AdImageLoader.getNextFullAd(true);
		if (AdImageLoader.isImageCached(adName, AdType.fullAd)) {
			MarbleGame.instance.showBanner();
			MarbleGame.instance.rateApp();
			
			adDialog = new AdDialog(this, adTag, adName);
			// Assigned after construction, so the hide triggered by PanelGroup's constructor
			// cannot fire the callback. The callback then runs when the dialog closes, or at once
			// if no ad is cached.
			adDialog.onClose = callback;
			addActor(adDialog);
			adDialog.show();
			
		} else {
			if (callback != null) callback.call();
		}
	}
	
	private ArrayList<Actor> extraActors = new ArrayList<Actor>();
	private ExitDialog exitDialog;
	private AdDialog adDialog;
	private Callback exitCallback, cancelCallback;
	private boolean exitEnabled = false;
	
	public final void setupExitDialog(boolean adExitEnabled, Callback exitCallback, Callback cancelCallback) {
		this.exitEnabled = true;
		this.exitCallback = exitCallback;
		this.cancelCallback = cancelCallback;
	}
	
	public void onBack() {}
	
	public final boolean isAdVisible() {
		return (adDialog != null && adDialog.isVisible());
	}

	@Override
	public boolean keyDown(int keyCode) {
		boolean result = true;
		if (keyCode == Keys.BACK || keyCode == Keys.ESCAPE) {
			if (adDialog != null && adDialog.isVisible()) {
				adDialog.hide();
			} else if (exitEnabled) {
				// A new ExitDialog is built each time it opens. A second back press hides it,
				// which runs the cancel callback, and then removes it.
				if (exitDialog == null || !exitDialog.isVisible()) {
					exitDialog = new ExitDialog();
					exitDialog.onExit = exitCallback;
					exitDialog.onCancel = cancelCallback;
					addActor(exitDialog);
					exitDialog.show();
				} else {
					exitDialog.hide();
					exitDialog.remove();
				}
			} else {
				onBack();
			}
		} else {
			result = super.keyDown(keyCode);
		}
		return result;
	}
	
	public final float getOffsetX() {
		// Offsets are returned in root-local units. For example, offsetX 25 with root scaleX
		// 0.9375 gives 26.67, and getWorldWidth adds twice that, turning 800 into 853.3, the width
		// visible on screen.
		return offsetX / getRoot().getScaleX();
	}
	
	public final float getOffsetY() {
		return offsetY / getRoot().getScaleY();
	}
	
	public final float getWorldWidth() {
		return getWidth() + (offsetX / getRoot().getScaleX() * 2.0f);
	}
	
	public final float getWorldHeight() {
		return getHeight() + (offsetY / getRoot().getScaleY() * 2.0f);
	}
	
	@Override
	public void draw() {
		if (extraActors.size() != 0) {
			Batch batch = getBatch();
			batch.begin();
			batch.setColor(1, 1, 1, 1);
			for (Actor a : extraActors) {
				float ox = a.getX(), oy = a.getY();
				// Each extra actor is shifted by how far the root has moved from its layout offset
				// and drawn with the root's alpha. Its position is then restored, so its stored
				// coordinates stay unchanged.
				a.setPosition(a.getX() + getRoot().getX() - offsetX, a.getY() + getRoot().getY() - offsetY);
				a.draw(batch, getRoot().getColor().a);
				a.setPosition(ox, oy);
			}
			batch.end();
		}
		super.draw();
	}
	
	public final <T extends Actor> ButtonBuilder<T> wrapActor(T actor) {
		ButtonBuilder<T> wrapper = new ButtonBuilder<T>(this);
		wrapper.setActor(actor);
		return wrapper;
	}
	
	public final ButtonBuilder<Image> wrapImage(String path) {
		ButtonBuilder<Image> wrapper = new ButtonBuilder<Image>(this);
		
		TextureRegionDrawable drawable = new TextureRegionDrawable(TextureCache.getInstance().getRegion(path));
		Image image = new Image(drawable);
		wrapper.setActor(image);
		return wrapper;
	}
	
	public static TextureRegionDrawable imageDrawable(String path) {
		// A null path gives a null drawable instead of a cache lookup.
		if (path == null) return null;
		return new TextureRegionDrawable(TextureCache.getInstance().getRegion(path));
	}
}
