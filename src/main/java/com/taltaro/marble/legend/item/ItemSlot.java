/*
 * Runs a rotating launcher that holds the prop about to be fired and, behind it, the next one,
 * both drawn between a base image and a top image. activate fills both places, and takeCurrentProp
 * hands out the current prop and then either promotes the next one or issues a queued arrow.
 * loadItem swaps a marble for a special item that flies in from a given point. Per-index flags
 * limit which marble colours are drawn, and aimAt turns the group toward a touch. The ready flag,
 * read through isReady, is cleared while an item is loading or when no type is allowed.
 */
package com.taltaro.marble.legend.item;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.taltaro.marble.legend.marbles.ItemMarble;
import com.taltaro.marble.legend.marbles.ItemType;
import com.taltaro.marble.legend.marbles.MarbleGroup;
import com.taltaro.marble.legend.menu.LevelStage;
import com.taltaro.marble.legend.sound.SoundEffects;
import com.mivinia.common.GameUtils;
import com.mivinia.common.assets.AudioManager;
import com.mivinia.common.assets.TextureCache;

public final class ItemSlot extends Group {
	/**
	 * True when the current prop is none of the four special item actors, so it is true for an
	 * ordinary ItemMarble and also for a null current prop before activate.
	 */
	public boolean isPlainProp() {
		return !(currentProp instanceof ArrowActor) && !(currentProp instanceof BombActor) && 
				!(currentProp instanceof BallActor) && !(currentProp instanceof LaserBallActor);
	}

	private LevelStage screen;
	private Image backImage;
	private Image frontImage;

	/**
	 * Prop shown at x -30 for firing; it is replaced by takeCurrentProp, loadItem and disableType.
	 */
	private MarbleGroup currentProp;
	/**
	 * Queued prop shown at x 80; it becomes currentProp when the current one is taken and no
	 * arrows remain.
	 */
	private MarbleGroup nextProp;

	/**
	 * Group centre in parent coordinates, written only by setBounds and used by aimAt as the
	 * pivot.
	 */
	private float centerX = 0;
	private float centerY = 0;

	private boolean ready = false;
	private TextureCache textureCache = TextureCache.getInstance();

	/**
	 * One flag per ball index 0 to 5; createRandomProp draws only marbles whose flag is set, and
	 * with all false it falls back to ball 0.
	 */
	private boolean allowType0 = false;
	private boolean allowType1 = false;;
	private boolean allowType2 = false;;
	private boolean allowType3 = false;;
	private boolean allowType4 = false;;
	private boolean allowType5 = false;

	/**
	 * Arrows still owed after the current one; loadItem sets it to 4, so one arrow item gives five
	 * shots in total.
	 */
	private int arrowsLeft = 0;

	/**
	 * Scratch vector reused by aimAt across calls.
	 */
	private Vector2 touchPoint = new Vector2();
	
	private int spawnMode = 5; // 1: bombs, 2: colour balls, 3: arrows, 4: laser balls, otherwise coloured marbles

	/**
	 * Builds only the two layer images; props are inserted between them later by activate.
	 */
	public ItemSlot(LevelStage screen) {
		this.screen = screen;

		// Both layer images are keyed by the level's world, so the level must be set before the slot
		// is built.
		backImage = GameUtils.newImage("paotaidi" + screen.level.getWorld());
		addActor(backImage);

		frontImage = new Image(textureCache.getRegion("paotai" + screen.level.getWorld()));
		frontImage.setOrigin(Align.center);
		addActor(frontImage);

		// Fixed size 158 by 118 with the origin at its centre, so the rotation set by aimAt turns
		// the launcher about its middle.
		this.setSize(158, 118);
		this.setOrigin(Align.center);
	}

	/**
	 * The next prop is created first because showProp(true) inserts the current prop right after
	 * backImage, leaving the draw order back, current, next, front.
	 */
	public void activate() {
		nextProp = createRandomProp();
		// Vertically centred: for a prop 48 high in this 118 high group, y is (118 - 48) / 2 = 35.
		nextProp.setPosition(80, (this.getHeight() - nextProp.getHeight()) / 2);
		this.addActorBefore(frontImage, nextProp);
		
		showProp(true); 
		ready = true;
	}

	/**
	 * Removes only the two props; the images and the ready flag are left as they are.
	 */
	public void deactivate() {
		this.removeActor(currentProp);
        this.removeActor(nextProp);
	}
	
	/**
	 * With true, a fresh random prop is created and inserted after backImage; with false, nextProp
	 * is already a child, so it is only moved to x -30. Either way, it grows from scale 0 to 1
	 * over 0.3 seconds.
	 */
	private void showProp(boolean toAddToContainer) {
		if (toAddToContainer) {
			currentProp = createRandomProp();
		} else {
			currentProp = nextProp;
		}
		
		currentProp.setPosition(-30, (this.getHeight() - currentProp.getHeight()) / 2);
		currentProp.setScale(0f);
		currentProp.addAction(Actions.sequence(Actions.scaleTo(1f, 1f, 0.3f)));

		if (toAddToContainer) {
			this.addActorAfter(backImage, currentProp);
		}
	}

	/**
	 * Exchanges only the ball numbers of the two marbles, not the actors, so positions and draw
	 * order stay put; a special current item is left alone.
	 */
	public void swapProps() {
		if (currentProp instanceof ItemMarble) {
			int number = ((ItemMarble) nextProp).getBallNumber();
			((ItemMarble) nextProp).setBallNumber(((ItemMarble) currentProp).getBallNumber());
			((ItemMarble) currentProp).setBallNumber(number);
			currentProp.setScale(0f);
			currentProp.addAction(Actions.sequence(Actions.scaleTo(1f, 1f, 0.3f)));
			AudioManager.getInstance().playSound(SoundEffects.change);
		}
	}

	/**
	 * With every flag cleared, createRandomProp falls back to ball 0 until enableType is called
	 * again.
	 */
	public void resetAllowed() {
		allowType0 = false;
		allowType1 = false;
		allowType2 = false;
		allowType3 = false;
		allowType4 = false;
		allowType5 = false;
	}

	/**
	 * Values outside 0 to 5 are ignored, and props already created are not changed.
	 */
	public void enableType(int type) {
		if (type == 0) {
			allowType0 = true;
		}
		if (type == 1) {
			allowType1 = true;
		}
		if (type == 2) {
			allowType2 = true;
		}
		if (type == 3) {
			allowType3 = true;
		}
		if (type == 4) {
			allowType4 = true;
		}
		if (type == 5) {
			allowType5 = true;
		}
	}

	/**
	 * Sets each field directly and also caches the centre for aimAt; for example, bounds (100, 40,
	 * 158, 118) give a centre of (179, 99).
	 */
	@Override
	public void setBounds(float x, float y, float width, float height) {
		this.setX(x);
		this.setY(y);
		this.setWidth(width);
		this.setHeight(height);

		centerX = width / 2 + x;
		centerY = height / 2 + y;
	}

	/**
	 * The returned actor is still a child of this group; this method does not detach it.
	 */
	public MarbleGroup takeCurrentProp() {
		MarbleGroup taken = this.currentProp;
		
		// While arrows remain, each take makes a fresh arrow the current prop and leaves nextProp
		// untouched.
		if (arrowsLeft > 0) {
			this.currentProp = new ArrowActor();
			this.currentProp.setPosition(-40, (this.getHeight() - this.currentProp.getHeight()) / 2);
			arrowsLeft--;
			this.addActorAfter(backImage, this.currentProp);
		} else {
			// Otherwise the next prop becomes current, and a new next prop is drawn and placed at
			// x 80 below frontImage.
			showProp(false);
			nextProp = createRandomProp();
			nextProp.setPosition(80, (this.getHeight() - nextProp.getHeight()) / 2);		
			nextProp.toFront();
			this.addActorBefore(frontImage, nextProp);
		}
		
		return taken;
	}

	// Rotates the actor's centre around this group's origin and returns it in parent coordinates.
	public Vector2 actorCenterInParent(Actor actor) {
		float localX = actor.getX() + actor.getWidth() / 2;
		float localY = actor.getY() + actor.getHeight() / 2;
		float cos = MathUtils.cosDeg(getRotation());
		float sin = MathUtils.sinDeg(getRotation());

		float ox = this.getOriginX();
		float oy = this.getOriginY();
		// 2D rotation about the origin: with rotation 90 (cos 0, sin 1), origin (79, 59) and local
		// centre (20, 59), the point becomes (79, 0) before the group's position is added.
		float rotatedX = ox + ((localX - ox) * cos - (localY - oy) * sin);
		float rotatedY = oy + (localY- oy) * cos + (localX - ox) * sin;

		return new Vector2(rotatedX + this.getX(), rotatedY + this.getY());
	}

	/**
	 * An animated copy starts at (toX, toY) on the screen, grows, flies to where the hidden real
	 * prop sits, then reveals that prop and removes itself.
	 */
	public void loadItem(final float toX, final float toY, ItemType type) {
		if (type == ItemType.NOMARL || type == ItemType.STOP || type == ItemType.SLOWLYSPEED
				 || type == ItemType.BACK) {
			// Never Trigger those skill here.
			return;
		}
		// Only a plain marble can be replaced, so a call while a special item is already loaded
		// does nothing.
		if (!(this.currentProp instanceof ItemMarble)) {
			return;
		}
		// ready stays false until the item is in place: at once for arrows, and after the fly-in
		// for the other three.
		ready = false;
		if(this.currentProp != null) {
			this.currentProp.remove();
		}
		if (type == ItemType.ARROW) {
			this.currentProp = new ArrowActor();
			this.currentProp.setPosition(-40, (this.getHeight() - this.currentProp.getHeight()) / 2);
			ready = true;

			// The four further arrows are issued one per take by takeCurrentProp.
			this.arrowsLeft = 4;
		}
		if (type == ItemType.LASER) {
			this.currentProp = new LaserBallActor();
			this.currentProp.setVisible(false);
			this.currentProp.setPosition(-40, (this.getHeight() - this.currentProp.getHeight()) / 2);

			// The target is computed from the real prop's position and size before it is added, so
			// the copy lands on the spot the prop will occupy.
			final Vector2 center = this.actorCenterInParent(this.currentProp);
			final ItemSlot slot = this;

			final LaserBallActor copy = new LaserBallActor();
			copy.setScale(1f);
			copy.setPosition(toX, toY, Align.center);
			// Matching the launcher's rotation keeps the copy aligned with the real prop when it
			// arrives.
			copy.setRotation(getRotation());

			screen.addActor(copy);

			// A 0.2 s swell to 1.5x, then a 0.7 s eased move alongside a 0.4 s shrink back, so the
			// run step fires about 0.9 s after the call.
			copy.addAction(Actions.sequence(
					Actions.scaleTo(1.5f, 1.5f, 0.2f),
					Actions.parallel(Actions.moveToAligned(center.x, center.y, Align.center, 0.7f, Interpolation.pow3), Actions.scaleTo(1f, 1f, 0.4f)),
					Actions.run(new Runnable() {
	                    @Override
	                    public void run() {
	                    	// Reveals the real prop, marks the slot ready and starts an endless
	                    	// spin of 30 degrees every 0.2 seconds, or 150 degrees per second.
	                    	slot.currentProp.setVisible(true);
	                    	slot.screen.showSkillAura();
	                    	slot.ready = true;
	                    	slot.currentProp.addAction(Actions.forever(Actions.rotateBy(30, 0.2f)));
	                    }
	                }),
	                Actions.removeActor())
	        );
		}

		// Same fly-in as the laser ball, but the prop rests at x -30 rather than -40.
		if (type == ItemType.BOOM) {
			this.currentProp = new BombActor();
			this.currentProp.setVisible(false);
			this.currentProp.setPosition(-30, (this.getHeight() - this.currentProp.getHeight()) / 2);

			final Vector2 center = this.actorCenterInParent(this.currentProp);
			final ItemSlot slot = this;

			final BombActor copy = new BombActor();
			copy.setScale(1f);
			copy.setPosition(toX, toY, Align.center);
			copy.setRotation(getRotation());

			screen.addActor(copy);

			copy.addAction(Actions.sequence(
					Actions.scaleTo(1.5f, 1.5f, 0.2f),
					Actions.parallel(Actions.moveToAligned(center.x, center.y, Align.center, 0.7f, Interpolation.pow3), Actions.scaleTo(1f, 1f, 0.4f)),
					Actions.run(new Runnable() {
	                    @Override
	                    public void run() {
	                    	slot.currentProp.setVisible(true);
	                    	slot.screen.showSkillAura();
	                    	slot.ready = true;
	                    	slot.currentProp.addAction(Actions.forever(Actions.rotateBy(30, 0.2f)));
	                    }
	                }),
	                Actions.removeActor())
	        );
		}
		
		// Same fly-in sequence again, this time for a BallActor.
		if (type == ItemType.CAIQIU) {
			this.currentProp = new BallActor();
			this.currentProp.setVisible(false);
			this.currentProp.setPosition(-30, (this.getHeight() - this.currentProp.getHeight()) / 2);

			final Vector2 center = this.actorCenterInParent(this.currentProp);
			final ItemSlot slot = this;

			final BallActor copy = new BallActor();
			copy.setScale(1f);
			copy.setPosition(toX, toY, Align.center);
			copy.setRotation(getRotation());

			screen.addActor(copy);

			copy.addAction(Actions.sequence(
					Actions.scaleTo(1.5f, 1.5f, 0.2f),
					Actions.parallel(Actions.moveToAligned(center.x, center.y, Align.center, 0.7f, Interpolation.pow3), Actions.scaleTo(1f, 1f, 0.4f)),
					Actions.run(new Runnable() {
	                    @Override
	                    public void run() {
	                    	slot.currentProp.setVisible(true);
	                    	slot.screen.showSkillAura();
	                    	slot.ready = true;
	                    	slot.currentProp.addAction(Actions.forever(Actions.rotateBy(30, 0.2f)));
	                    }
	                }),
	                Actions.removeActor())
	        );
		}
		// Inserts whichever prop was built; an arrow is visible at once, while the other items
		// stay hidden here until their copy arrives.
		this.addActorAfter(backImage, this.currentProp);
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Converts the touch to stage coordinates and sets the rotation. Adding 180 turns the left
	 * side, where the current prop sits, toward the touch: a touch straight right of the centre
	 * gives atan2 0 and a rotation of 180.
	 */
	public void aimAt(int screenX, int screenY) {
		touchPoint.set(screenX, screenY);
		touchPoint.set(screen.screenToStageCoordinates(touchPoint));

		float targetX = touchPoint.x;
		float targetY = touchPoint.y;

		float dx = targetX - centerX;
		float dy = targetY - centerY;
		float angle = MathUtils.atan2(dy, dx) * MathUtils.radiansToDegrees + 180;

		this.setRotation(angle);
	}

	/**
	 * A spawnMode of 1 to 4 returns that special actor without looking at the flags.
	 */
	private MarbleGroup createRandomProp() {
		MarbleGroup prop = null;
		if(spawnMode == 1) {
			prop = new BombActor();
			return prop;
		}else if(spawnMode == 2){
			prop = new BallActor();
			return prop;
		}else if(spawnMode == 3) {
			prop = new ArrowActor();
			return prop;
		}
		else if(spawnMode == 4) {
			prop = new LaserBallActor();
			return prop;
		}else {
			// With no type allowed, ball 0 is returned so a prop always exists.
			if ((allowType0 | allowType1 | allowType2 | allowType3 | allowType4 | allowType5) == false) {
				prop = new ItemMarble(0);
				return prop;
			}
			// Draw random ball indices until one of an allowed type comes up.
			while (prop == null) {
				// At least one flag is set here, so the loop ends once an allowed index comes up;
				// indices outside 0 to 5 also just lead to another draw.
				int i = screen.randomBallIndex();
				switch (i) {
				case 0:
					if (allowType0) {
						prop = new ItemMarble(i);
					}
					break;
				case 1:
					if (allowType1) {
						prop = new ItemMarble(i);
					}
					break;
				case 2:
					if (allowType2) {
						prop = new ItemMarble(i);
					}
					break;
				case 3:
					if (allowType3) {
						prop = new ItemMarble(i);
					}
					break;
				case 4:
					if (allowType4) {
						prop = new ItemMarble(i);
					}
					break;
				case 5:
					if (allowType5) {
						prop = new ItemMarble(i);
					}
					break;
				}
			}

			return prop;
		}
	}

	/**
	 * Clears one flag, then either marks the slot not ready when nothing is left, or replaces any
	 * shown marble of the removed type.
	 */
	public void disableType(int type) {
		switch (type) {
		case 0:
			allowType0 = false;
			break;
		case 1:
			allowType1 = false;
			break;
		case 2:
			allowType2 = false;
			break;
		case 3:
			allowType3 = false;
			break;
		case 4:
			allowType4 = false;
			break;
		case 5:
			allowType5 = false;
			break;
		}
		
		// When no type is left, the props stay as they are and only ready is cleared.
		if (allowType0 == false && allowType1 == false && allowType2 == false && allowType3 == false
				&& allowType4 == false && allowType5 == false) {
			ready = false;
		} else {
			// A current or next marble of the disabled type is removed and redrawn from the
			// remaining types; special items are left as they are.
			if (currentProp instanceof ItemMarble) {
				if(((ItemMarble) currentProp).getBallNumber() == type) {
					removeActor(currentProp);
					showProp(true);
				}
			}
			if (nextProp instanceof ItemMarble) {
				if(((ItemMarble) nextProp).getBallNumber() == type) {
					removeActor(nextProp);
					nextProp = createRandomProp();
					nextProp.setPosition(80, (this.getHeight() - 48) / 2);
					
					this.addActorBefore(frontImage, nextProp);
				}
			}
		}
	}
}
