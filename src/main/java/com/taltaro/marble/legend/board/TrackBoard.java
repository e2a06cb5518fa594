/*
 * Moves a chain of marbles along a track that is sampled from control points, and resolves the
 * shots that land on it. Each marble's place is an integer index into path; touching marbles sit
 * 24 steps apart, and a step of more than 25 splits the chain into groups. A hit lands through
 * snapMarbleToTrack or collideActor, then collectChain removes runs of three or more same-coloured
 * marbles. It also marks the marbles on either side of the new gap in reactingMarbles. About 0.4 s
 * later hitPending lets settlePushedMarbles pull those marbles back, and decayBonuses adds further
 * pull-back afterwards. The marbles list, movingTargets and reactingMarbles are shared across
 * these calls, and saveMarbles must run before canSpawnReserve or releaseReserve.
 */
package com.taltaro.marble.legend.board;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.taltaro.marble.legend.effects.ComboCounter;
import com.taltaro.marble.legend.effects.GateActor;
import com.taltaro.marble.legend.effects2.BallBombActor;
import com.taltaro.marble.legend.item.ArrowActor;
import com.taltaro.marble.legend.item.BallActor;
import com.taltaro.marble.legend.item.BombActor;
import com.taltaro.marble.legend.item.LaserBallActor;
import com.taltaro.marble.legend.marbles.ItemMarble;
import com.taltaro.marble.legend.marbles.ItemType;
import com.taltaro.marble.legend.marbles.MarbleGroup;
import com.taltaro.marble.legend.marbles.TrackMarker;
import com.taltaro.marble.legend.menu.LevelStage;
import com.taltaro.marble.legend.sound.SoundEffects;
import com.mivinia.common.GameUtils;
import com.mivinia.common.Point;
import com.mivinia.common.assets.AudioManager;
import com.mivinia.common.assets.TextureCache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class TrackBoard {
    /**
     * Snapshot taken by saveMarbles and fed back onto the track by releaseReserve; it stays null
     * until saveMarbles runs.
     */
    private Array<ItemMarble> pendingMarbles;
    /**
     * Passed to GameUtils.setupCurve for every path segment.
     */
    private int curveDepth = 2;
    /**
     * Cap on chain length; addMarbleAtHead stops adding at this size.
     */
    private int maxMarbles = 10;
    /**
     * Counts how many runs in a row have cleared during the current reaction sequence; 0 means no
     * combo, and awardMarble then uses a multiplier of 1.
     */
    private int comboCount = 0;
    private int maxCombo = 0;
    /**
     * Grows by one each time a combo reaches its second link.
     */
    private int comboEvents = 0;
    /**
     * Track index of the front marble, as recorded by advanceMarbles; rewardProgress then steps it
     * forward toward the end of the path.
     */
    private int tailPosition = 0;
    /**
     * Path index where new marbles enter; getStartPoint also reads path[startIndex + 8], so the
     * path needs at least 14 samples.
     */
    private int startIndex = 5;
    /**
     * Kept in ascending track-index order, with the rearmost marble at slot 0: new marbles go in
     * at slot 0 at startIndex, snapped marbles go before the first marble with a higher index, and
     * reserve marbles are appended at the front end.
     */
    Array<ItemMarble> marbles = new Array<>();
    /**
     * Marbles that must be pulled back against the marble behind them; each appears at most once.
     */
    private Array<ItemMarble> reactingMarbles = new Array<>();
    /**
     * Maps a marble that is still flying into its slot to the chain marble that followTargets
     * pushes forward to make room.
     */
    HashMap<ItemMarble, ItemMarble> movingTargets = new HashMap<>();
    /**
     * Total steps settlePushedMarbles has pulled each reacting marble back; two thirds of it
     * becomes a pendingBonuses entry.
     */
    private HashMap<ItemMarble, Integer> pushCounts = new HashMap<>();
    /**
     * Keyed by a list slot in marbles, not a track index; the value is the number of steps still
     * to pull back, used up 3 per decayBonuses call.
     */
    private HashMap<Integer, Integer> pendingBonuses = new HashMap<>();
    /**
     * Each entry holds x, y and a third value at index 2; marble, marker and gate positions are
     * all indices into this list.
     */
    Array<Array<Float>> path = new Array<>();
    private Array<GateActor> obstacles = new Array<>();
    private Array<TrackMarker> markers = new Array<>();
    private boolean finished = false;
    private boolean released = false;
    /**
     * Set by saveMarbles when the chain was empty, so removeFinishedMarbles can still call endShot
     * once.
     */
    private boolean emptyAtShot = false;
    /**
     * Set only by the delayed action from scheduleReaction; settlePushedMarbles does nothing until
     * it is true.
     */
    private boolean hitPending = false;
    /**
     * How many marbles have scored in the current burst; each one is worth (scoreStep + 1) * 10
     * before the combo multiplier.
     */
    private int scoreStep = 0;
    LevelStage game;

    /**
     * Builds the path first, because every gate is tested against it, then loads the level's
     * gates. A gate is kept and drawn only if crossesBounds accepts it.
     */
    public TrackBoard(LevelStage gameStage, int queueSize, Point[] marks) {
        this.game = gameStage;
        this.maxMarbles = queueSize;
        buildPath(marks);
        for (int i = 0; i < this.obstacles.size; i++) {
            this.obstacles.get(i).remove();
        }
        obstacles.clear();
        // The layout number runs 20 per world, so world 2, level 3 reads paths/layout23.
        FileHandle file = TextureCache.resolveFile("paths/layout" + ((gameStage.level.getWorld() - 1) * 20 + gameStage.level.getLevelNum()));
        if (file.exists()) {
            Actor actor = gameStage.getRoot().findActor("stActor");
            // Each line reads name,x,y,rotation and then any number of ;a,b,c ranges; a missing or
            // unparsable field falls back to 0, or to 1 for a range's third value.
            String[] obstacleLines = file.readString().replace("\r", "").split("\n");
            for (int i = 0; i < obstacleLines.length; i++) {
                String[] obstacleParts = obstacleLines[i].split(";");
                String[] obstacleHead = obstacleParts[0].split(",");
                GateActor gate = new GateActor(obstacleHead[0]);
                gate.setRotation(GameUtils.parseFloat(obstacleHead[3], 0.0f));
                gate.setPosition(GameUtils.parseFloat(obstacleHead[1], 0.0f), GameUtils.parseFloat(obstacleHead[2], 0.0f), Align.center);
                // Inserting before the actor named stActor keeps gates below it in draw order.
                gameStage.getRoot().addActorBefore(actor, gate);
                for (int j = 1; j < obstacleParts.length; j++) {
                    String[] range = obstacleParts[j].split(",");
                    gate.addRange(GameUtils.parseInt(range[0], 0), GameUtils.parseInt(range[1], 0), GameUtils.parseInt(range[2], 1));
                }
                gate.logEdgeCrossings(this.path);
                if (gate.crossesBounds(this.path)) {
                    this.obstacles.add(gate);
                } else {
                    gate.remove();
                }
            }
        }
    }

    /**
     * Walks guide markers along the track, 16 steps per call. When none exist, the first call only
     * places one at index 0.
     */
    public final void advanceProjectiles() {
        if (this.markers.size == 0) {
            TrackMarker marker = new TrackMarker();
            marker.placeOnTrack(0, this.path);
            this.markers.add(marker);
            this.game.addBeforePlayer(marker);
            return;
        }
        for (int i = this.markers.size - 1; i >= 0; i--) {
            TrackMarker marker = this.markers.get(i);
            marker.placeOnTrack(marker.getIndex() + 16, this.path);
        }
        // A new marker enters at the rear once the rearmost reaches index 32, two calls after it
        // entered, so markers end up 32 steps apart; at most 8 are ever made.
        if (this.markers.get(0).getIndex() == 32 && this.markers.size < 8) {
            TrackMarker marker = new TrackMarker();
            marker.placeOnTrack(0, this.path);
            this.markers.insert(0, marker);
            this.game.addBeforePlayer(marker);
        }
        // markers.get(0) is the rearmost marker, so this fires only when every marker has passed
        // the end of the path; finished makes onShooterFinished run once.
        if (this.markers.get(0).getIndex() > this.path.size && !this.finished) {
            for (int i = 0; i < this.markers.size; i++) {
                this.markers.get(i).remove();
            }
            this.finished = true;
            this.game.onShooterFinished();
        }
    }

    // Gives a random normal marble a special type that no marble on the track has yet.
    public final void randomizeMarble() {
        while (this.marbles.size > 0) {
            // random(size) gives 0..size inclusive, so r ranges over -1..size-1; an r of -1 is
            // rejected and the outer loop draws again, as it does when the marble it picks is not
            // plain.
            int r = MathUtils.random(this.marbles.size) - 1;
            if (r >= 0 && r < this.marbles.size) {
                ItemMarble marble = this.marbles.get(r);
                if (marble.getItemType() == ItemType.NOMARL) {
                    int newType = -1;
                    pick:
                    while (this.marbles.size > 0) {
                        // MathUtils.random(6) is inclusive, so candidate values are 0 to 6; a
                        // value already on the track restarts the pick.
                        newType = MathUtils.random(6);
                        for (int k = 0; k < this.marbles.size; k++) {
                            if (this.marbles.get(k).getItemType() == ItemType.fromValue(newType)) {
                                continue pick;
                            }
                        }
                        break;
                    }
                    marble.setItemType(ItemType.fromValue(newType));
                    return;
                }
            }
        }
    }

    public final int countSpecialMarbles() {
        int count = 0;
        for (int i = 0; i < this.marbles.size; i++) {
            if (this.marbles.get(i).getItemType() != ItemType.NOMARL) {
                count++;
            }
        }
        return count;
    }

    /**
     * Chains one curve per consecutive triple of marks, joining neighbouring curves at the
     * midpoints between marks. For four marks, segment 0 runs from m0 toward mid(m1, m2) guided by
     * m1, and segment 1 runs from mid(m1, m2) to m3 guided by m2. Fewer than three marks leave the
     * path empty.
     */
    private void buildPath(Point[] marks) {
        this.path.clear();
        for (int i = 0; i < marks.length - 2; i++) {
            // Only the first segment starts exactly at the first mark; later ones start where the
            // previous segment ended.
            Point anchor = i == 0 ? new Point(marks[0].x, marks[0].y) : new Point((marks[i].x + marks[i + 1].x) / 2, (marks[i].y + marks[i + 1].y) / 2);
            Point guide = new Point(marks[i + 1].x, marks[i + 1].y);
            // Only the last segment, where i equals marks.length - 3, ends exactly at the final
            // mark.
            Point tail = i <= marks.length - 4 ? new Point((marks[i + 1].x + marks[i + 2].x) / 2, (marks[i + 1].y + marks[i + 2].y) / 2) : new Point(marks[i + 2].x, marks[i + 2].y);
            // A zero cross product means the three points are collinear; nudging the guide by (1,
            // 1) keeps the curve from collapsing.
            if ((((tail.x - anchor.x) * (guide.y - anchor.y)) - ((tail.y - anchor.y) * (guide.x - anchor.x))) == 0) {
                guide.x++;
                guide.y++;
            }
            int steps = GameUtils.setupCurve(anchor, guide, tail, this.curveDepth);
            if (steps == 0) {
                System.out.println("steps:" + steps + " " + anchor + guide + tail);
            }
            // Sampling starts at 1, so a segment's start point is not added a second time where it
            // meets the previous segment; null samples are skipped.
            for (int s = 1; s <= steps; s++) {
                Array<Float> point = GameUtils.curveSample((float) s);
                if (point != null) {
                    this.path.add(point);
                }
            }
        }
        // Adds one per path sample to a static total, so every board built raises
        // LevelStage.targetScore.
        LevelStage.targetScore += this.path.size;
    }

    /**
     * Takes x and y from the entry sample, but the third value from 8 samples further on.
     */
    public final Array<Float> getStartPoint() {
        Array<Float> entry = new Array<>();
        entry.add(this.path.get(this.startIndex).get(0));
        entry.add(this.path.get(this.startIndex).get(1));
        entry.add(this.path.get(this.startIndex + 8).get(2));
        return entry;
    }

    /**
     * Takes x and y from the sixth-to-last sample and the third value from the last one; the path
     * needs at least 6 samples.
     */
    public final Array<Float> getEndPoint() {
        Array<Float> exit = new Array<>();
        exit.add(this.path.get(this.path.size - 6).get(0));
        exit.add(this.path.get(this.path.size - 6).get(1));
        exit.add(this.path.get(this.path.size - 1).get(2));
        return exit;
    }

    private void spawnMarble() {
        ItemMarble marble = this.game.createBall();
        marble.placeOnTrack(this.startIndex, this.path);
        this.marbles.add(marble);
        this.game.addBeforePlayer(marble);
    }

    /**
     * Empties the track and starts a new chain with one marble at startIndex.
     */
    public final void resetMarbles() {
        for (int i = 0; i < this.marbles.size; i++) {
            this.marbles.get(i).remove();
        }
        this.marbles.clear();
        spawnMarble();
    }

    /**
     * Feeds the chain in 3 steps per call until maxMarbles is reached or no shots remain; at that
     * point every call reports onAllReady(1.0f) instead.
     */
    public final void addMarbleAtHead() {
        if (this.marbles.size >= this.maxMarbles || !this.game.hasShotsLeft()) {
            this.game.onAllReady(1.0f);
            return;
        }
        if (this.marbles.size == 0) {
            spawnMarble();
        }
        shiftMarbles(0, 3);
        // Exact equality works because a marble entering at 5 moves 3 per call, reaching 29 after
        // 8 calls; a new marble then enters one marble width behind.
        if (this.marbles.get(0).getIndex() == this.startIndex + 24) {
            ItemMarble marble = this.game.createBall();
            this.marbles.insert(0, marble);
            this.game.addBeforePlayer(marble);
            marble.placeOnTrack(this.startIndex, this.path);
        }
    }

    /**
     * Moves the chain forward one tick, adding marbles from the rear while shots remain.
     */
    public final void advanceMarbles() {
        if (this.marbles.size == 0 && this.game.hasShotsLeft()) {
            spawnMarble();
        } else if (this.marbles.size != 0) {
            // findGapAfter(0) finds the front marble of the rear group; while it is in the first
            // quarter of the path, that group moves 2 steps per call, and 1 after that.
            if (this.marbles.get(findGapAfter(0)).getIndex() < this.path.size / 4) {
                shiftMarbles(0, 2);
            } else {
                shiftMarbles(0, 1);
            }
            // Here the test is >= rather than ==, since steps of 1 or 2 plus gap closing can carry
            // the rear marble past startIndex + 24.
            if (this.marbles.first().getIndex() >= this.startIndex + 24 && this.game.hasShotsLeft()) {
                ItemMarble next = this.game.createBall();
                this.marbles.insert(0, next);
                next.placeOnTrack(this.startIndex, this.path);
                this.game.addBeforePlayer(next);
            }
            // The last list slot holds the frontmost marble.
            this.tailPosition = this.marbles.get(this.marbles.size - 1).getIndex();
        } else {
            // An empty board that gets no marble is never hit again, so it reports here.
            checkLevelEnd();
        }
    }

    /**
     * Returns the slot of the last marble before the first step of more than 25 at or after start,
     * or the last slot when the group runs to the end of the list. An empty list gives -1.
     */
    private int findGapAfter(int start) {
        for (int i = start + 1; i < this.marbles.size; i++) {
            if (this.marbles.get(i).getIndex() - this.marbles.get(i - 1).getIndex() > 25) {
                return i - 1;
            }
        }
        return this.marbles.size - 1;
    }

    /**
     * Moves every marble back 2 steps per call until even the front marble is behind index 0.
     */
    public final void pullBack() {
        if (!hasMarblesPastStart()) {
            for (int i = 0; i < this.marbles.size; i++) {
                ItemMarble m = this.marbles.get(i);
                m.placeOnTrack(m.getIndex() - 2, this.path);
            }
        }
    }

    /**
     * new Array(marbles) copies the references, so later changes to marbles leave the snapshot as
     * it was.
     */
    public final void saveMarbles() {
        this.pendingMarbles = new Array<>(this.marbles);
        this.emptyAtShot = this.marbles.size == 0;
    }

    /**
     * Throws if saveMarbles has not been called. An empty chain with nothing saved is ready.
     */
    public final boolean canSpawnReserve() {
        return this.pendingMarbles.size == 0 && (this.marbles.size == 0 || this.marbles.peek().getIndex() < this.path.size / 2);
    }

    /**
     * Rolls saved marbles back in from path.size - 5, then moves the whole chain back 12 steps per
     * call. The next saved marble enters once the last marble is one marble width or more behind
     * the entry.
     */
    public final void releaseReserve() {
        if (this.pendingMarbles.size > 0) {
            if (this.marbles.size == 0) {
                ItemMarble m = this.pendingMarbles.first();
                m.placeOnTrack(this.path.size - 5, this.path);
                this.game.addBeforePlayer(m);
                this.pendingMarbles.removeIndex(0);
                this.marbles.add(m);
            }
            // Spacing example, with E = path.size - 5: a marble enters at E and drops to E - 12,
            // then to E - 24 on the next call, and on the call after that the next one enters at
            // E, so entries stay 24 apart. Right after the first block has run, this test is
            // false, so at most one marble enters per call.
            if (this.marbles.peek().getIndex() <= (this.path.size - 5) - 24) {
                ItemMarble m = this.pendingMarbles.first();
                m.placeOnTrack(this.path.size - 5, this.path);
                this.game.addBeforePlayer(m);
                this.pendingMarbles.removeIndex(0);
                this.marbles.add(m);
            }
        }
        // Every marble moves back, the one that just entered included.
        for (int i = 0; i < this.marbles.size; i++) {
            ItemMarble m = this.marbles.get(i);
            m.placeOnTrack(m.getIndex() - 12, this.path);
        }
    }

    /**
     * Tests only the last, frontmost marble; given the list order, a negative index there means
     * the whole chain is behind index 0.
     */
    public final boolean hasMarblesPastStart() {
        return this.marbles.size > 0 && this.marbles.get(this.marbles.size - 1).getIndex() < 0;
    }

    /**
     * Collects the group starting at slot pos, walking forward while each step is at most 24. Any
     * marble closer than 24 is snapped to exactly 24 ahead. The whole group then moves by delta,
     * which is negative when pulling back. Marbles past a step larger than 24 do not move.
     */
    private void shiftMarbles(int pos, int delta) {
        Array<ItemMarble> cluster = new Array<>();
        cluster.add(this.marbles.get(pos));
        while (pos < this.marbles.size - 1 && this.marbles.get(pos + 1).getIndex() - this.marbles.get(pos).getIndex() <= 24) {
            if (this.marbles.get(pos + 1).getIndex() - this.marbles.get(pos).getIndex() < 24) {
                this.marbles.get(pos + 1).placeOnTrack(this.marbles.get(pos).getIndex() + 24, this.path);
            }
            cluster.add(this.marbles.get(pos + 1));
            pos++;
        }
        for (int i = 0; i < cluster.size; i++) {
            cluster.get(i).placeOnTrack(cluster.get(i).getIndex() + delta, this.path);
        }
        // Any shift that brings the front marble within 27 steps of the path end starts beginShot.
        if (this.marbles.get(this.marbles.size - 1).getIndex() >= this.path.size - 27) {
            this.game.beginShot();
        }
    }

    public final boolean isColorAbsent(int n) {
        for (int i = 0; i < this.marbles.size; i++) {
            if (this.marbles.get(i).getBallNumber() == n) {
                return false;
            }
        }
        return true;
    }

    /**
     * Queues a marble for pull-back at most once. The 0.4 s delay sets hitPending, which lets
     * settlePushedMarbles start working; the action runs even if the marble is dropped from the
     * list before then.
     */
    private void scheduleReaction(ItemMarble marble) {
        if (!this.reactingMarbles.contains(marble, true)) {
            this.reactingMarbles.add(marble);
            DelayAction wait = new DelayAction();
            wait.setTime(0.4f);
            this.game.addAction(Actions.sequence(wait, new Action() {
                @Override
                public final boolean act(float delta) {
                    TrackBoard.this.hitPending = true;
                    return true;
                }
            }));
        }
    }

    /**
     * Scores one cleared marble and raises scoreStep. With comboCount 2 and scoreStep 3, the award
     * is (3 + 1) * 10 * 2 = 80. Text and splash appear only for marbles at index 0 or beyond.
     */
    private void awardMarble(ItemMarble marble, boolean splash) {
        int points = (this.scoreStep + 1) * 10;
        this.game.score += (this.comboCount == 0 ? 1 : this.comboCount) * points;
        if (marble.getIndex() >= 0) {
            int shownPoints = (this.scoreStep + 1) * 10;
            this.game.showScoreText((this.comboCount == 0 ? 1 : this.comboCount) * shownPoints, marble.getX(Align.center), marble.getY(Align.center) + 48.0f);
            if (splash) {
                int ballNumber = marble.getBallNumber();
                float x = marble.getX(Align.center);
                float y = marble.getY(Align.center);
                BallBombActor bomb = new BallBombActor(ballNumber);
                bomb.setPosition(x, y);
                this.game.addActor(bomb);
            }
        }
        this.scoreStep++;
    }

    /**
     * Places a shot marble into the chain. It returns false only when no chain marble is within 48
     * of it. A bonus hit instead removes the shot and returns true. Otherwise the shot animates
     * for 0.08 s to its chosen slot, and only then joins marbles and checks for a match.
     */
    public final boolean snapMarbleToTrack(final ItemMarble candidate, float angle) {
        final Vector2 cp = new Vector2(candidate.getX(Align.center), candidate.getY(Align.center));
        if (isBonusWithin(cp.x, cp.y, 60.0f)) {
            candidate.remove();
            return true;
        }
        // findNearestMarble returns the first qualifying marble in list order, which need not be
        // the closest one.
        final int nearestIdx = findNearestMarble(cp.x, cp.y, 48.0f);
        if (nearestIdx == -1) {
            return false;
        }
        Vector2 hit = new Vector2(this.marbles.get(nearestIdx).getX(Align.center), this.marbles.get(nearestIdx).getY(Align.center));
        float distance = (float) Math.sqrt(((hit.x - cp.x) * (hit.x - cp.x)) + ((hit.y - cp.y) * (hit.y - cp.y)));
        // Backs the shot along its flight angle by the overlap 48 - distance so it just touches
        // the marble it hit.
        candidate.setPosition(cp.x - ((48.0f - distance) * MathUtils.cosDeg(angle)), cp.y - ((48.0f - distance) * MathUtils.sinDeg(angle)), Align.center);
        boolean insertAfter = true;
        // Picks a side by comparing the shot's distance to the path points 24 behind and 24 ahead
        // of the hit marble. Near the path start there is no point behind, so the shot goes after;
        // near the end there is no point ahead, so it goes before.
        if (this.marbles.get(nearestIdx).getIndex() - 24 >= 0) {
            float behindX = this.path.get(this.marbles.get(nearestIdx).getIndex() - 24).get(0).floatValue();
            float behindY = this.path.get(this.marbles.get(nearestIdx).getIndex() - 24).get(1).floatValue();
            float beforeDistance = (float) Math.sqrt(((cp.x - behindX) * (cp.x - behindX)) + ((cp.y - behindY) * (cp.y - behindY)));
            if (this.marbles.get(nearestIdx).getIndex() + 24 < this.path.size) {
                float aheadX = this.path.get(this.marbles.get(nearestIdx).getIndex() + 24).get(0).floatValue();
                float aheadY = this.path.get(this.marbles.get(nearestIdx).getIndex() + 24).get(1).floatValue();
                float afterDistance = (float) Math.sqrt(((cp.x - aheadX) * (cp.x - aheadX)) + ((cp.y - aheadY) * (cp.y - aheadY)));
                if (beforeDistance > afterDistance) {
                    insertAfter = true;
                } else {
                    insertAfter = false;
                }
            } else {
                insertAfter = false;
            }
        }
        int targetIdx;
        // Going after takes hit + 24 and pushes the next marble if it is closer than 48. Going
        // before into a tight gap takes the slot 24 past the previous marble and pushes the hit
        // marble. Otherwise the shot takes the hit marble's own slot and pushes the hit marble.
        if (insertAfter) {
            targetIdx = this.marbles.get(nearestIdx).getIndex() + 24;
            if ((nearestIdx + 1 < this.marbles.size) && (this.marbles.get(nearestIdx + 1).getIndex() - this.marbles.get(nearestIdx).getIndex() < 48)) {
                this.movingTargets.put(candidate, this.marbles.get(nearestIdx + 1));
            }
        } else if ((nearestIdx - 1 >= 0) && (this.marbles.get(nearestIdx).getIndex() - this.marbles.get(nearestIdx - 1).getIndex() < 48)) {
            targetIdx = this.marbles.get(nearestIdx - 1).getIndex() + 24;
            this.movingTargets.put(candidate, this.marbles.get(nearestIdx));
        } else {
            targetIdx = this.marbles.get(nearestIdx).getIndex();
            this.movingTargets.put(candidate, this.marbles.get(nearestIdx));
        }
        final int slot = targetIdx;
        // The 24 subtracted on each axis matches the 24 that findNearestMarble adds to getX and
        // getY to get a marble's centre.
        candidate.addAction(Actions.sequence(Actions.moveTo(this.path.get(slot).get(0).floatValue() - 24.0f, this.path.get(slot).get(1).floatValue() - 24.0f, 0.08f), new Action() {
            @Override
            public final boolean act(float delta) {
                // Finds the slot of the first marble whose index is greater than slot, or size
                // when no such marble exists; the first branch only runs on an empty list and
                // gives 0.
                int i = 0;
                while (true) {
                    if (i >= TrackBoard.this.marbles.size) {
                        i = 0;
                        break;
                    } else if (TrackBoard.this.marbles.get(i).getIndex() > slot) {
                        break;
                    } else if (i == TrackBoard.this.marbles.size - 1) {
                        i++;
                        break;
                    } else {
                        i++;
                    }
                }
                TrackBoard.this.movingTargets.remove(candidate);
                candidate.placeOnTrack(slot, TrackBoard.this.path);
                TrackBoard.this.marbles.insert(i, candidate);
                // Removing the actor and adding it again through addBeforePlayer puts it back in
                // the chain's draw order.
                candidate.remove();
                TrackBoard.this.game.addBeforePlayer(candidate);
                // A same-coloured neighbour more than 25 steps away is queued so that it is pulled
                // against the new marble.
                if (i - 1 >= 0 && TrackBoard.this.marbles.get(i - 1).getBallNumber() == TrackBoard.this.marbles.get(i).getBallNumber() && TrackBoard.this.marbles.get(i).getIndex() - TrackBoard.this.marbles.get(i - 1).getIndex() > 25) {
                    TrackBoard.this.scheduleReaction(TrackBoard.this.marbles.get(i));
                }
                if (i + 1 < TrackBoard.this.marbles.size && TrackBoard.this.marbles.get(i + 1).getBallNumber() == TrackBoard.this.marbles.get(i).getBallNumber() && TrackBoard.this.marbles.get(i + 1).getIndex() - TrackBoard.this.marbles.get(i).getIndex() > 25) {
                    TrackBoard.this.scheduleReaction(TrackBoard.this.marbles.get(i + 1));
                }
                TrackBoard.this.collectChain(i, true);
                return true;
            }
        }));
        return true;
    }

    /**
     * Pulls each queued marble back toward the marble behind it. Per call, it moves at most 3
     * steps, or just the remaining overlap past 24. When it touches, a run of 3 or more is
     * cleared, and two thirds of the steps pulled become a pendingBonuses entry.
     */
    public final void settlePushedMarbles() {
        if (this.hitPending && this.reactingMarbles.size > 0) {
            Iterator<ItemMarble> it = this.reactingMarbles.iterator();
            while (it.hasNext()) {
                ItemMarble b = it.next();
                int pos = this.marbles.indexOf(b, true);
                // A marble that is no longer in the chain (pos -1) or has no predecessor leaves the
                // list, as one whose predecessor changed colour does.
                if (pos - 1 >= 0) {
                    if (b.getBallNumber() != this.marbles.get(pos - 1).getBallNumber()) {
                        it.remove();
                        this.pushCounts.remove(b);
                    } else {
                        int diff = b.getIndex() - this.marbles.get(pos - 1).getIndex();
                        // A step of 40 gives 3 steps per call. A step of 26 gives 2, which lands
                        // it at exactly 24.
                        int shift = diff > 27 ? 3 : diff - 24;
                        if (!this.pushCounts.containsKey(b)) {
                            this.pushCounts.put(b, shift);
                        } else {
                            this.pushCounts.put(b, this.pushCounts.get(b).intValue() + shift);
                        }
                        shiftMarbles(pos, -shift);
                        if (b.getIndex() - this.marbles.get(pos - 1).getIndex() <= 24) {
                            it.remove();
                            if (this.reactingMarbles.size == 0) {
                                this.hitPending = false;
                            }
                            // end walks back over the touching same-coloured marbles behind pos.
                            // It stops at the first marble of another colour, or becomes -1 if the
                            // run reaches the list start or a gap larger than 25.
                            int col = this.marbles.get(pos).getBallNumber();
                            int end = pos - 1;
                            while (true) {
                                if (end < 0 || this.marbles.get(end + 1).getIndex() - this.marbles.get(end).getIndex() > 25) {
                                    end = -1;
                                    break;
                                } else if (this.marbles.get(end).getBallNumber() != col) {
                                    break;
                                } else {
                                    end--;
                                }
                            }
                            int gapEnd = findGapAfter(pos);
                            // With 9 steps pulled, the entry is (9 << 1) / 3 = 6. It goes behind
                            // the cleared run on a match, or at the front of pos's group when
                            // nothing cleared.
                            if (collectChain(pos - 1, true) >= 3) {
                                if (end >= 0) {
                                    this.pendingBonuses.put(end, (this.pushCounts.get(b).intValue() << 1) / 3);
                                }
                            } else if (gapEnd >= 0) {
                                this.pendingBonuses.put(gapEnd, (this.pushCounts.get(b).intValue() << 1) / 3);
                            }
                            this.pushCounts.remove(b);
                        }
                    }
                } else {
                    it.remove();
                    this.pushCounts.remove(b);
                }
            }
            if (this.reactingMarbles.size == 0) {
                this.hitPending = false;
            }
        }
    }

    /**
     * Pulls back the touching group that ends at each pending slot, 3 steps per call, until the
     * amount is used up. An amount of 6 takes two calls and moves 6 steps; an amount of 7 takes
     * three calls and moves 9.
     */
    public final void decayBonuses() {
        if (this.pendingBonuses.size() != 0) {
            Iterator<Map.Entry<Integer, Integer>> it = this.pendingBonuses.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, Integer> entry = it.next();
                int pos = entry.getKey().intValue();
                int amount = entry.getValue().intValue();
                // A slot past the end is clamped to the last marble. The amount still drops on
                // calls where nothing moves because the chain is empty or entirely behind the
                // start.
                if (pos >= 0 && this.marbles.size != 0 && !hasMarblesPastStart()) {
                    int idx;
                    if (pos >= this.marbles.size) {
                        idx = this.marbles.size - 1;
                    } else {
                        idx = pos;
                    }
                    Array<ItemMarble> cluster = new Array<>();
                    cluster.add(this.marbles.get(idx));
                    // The group is gathered backward from idx, over steps of at most 24.
                    while (idx > 0 && this.marbles.get(idx).getIndex() - this.marbles.get(idx - 1).getIndex() <= 24) {
                        cluster.add(this.marbles.get(idx - 1));
                        idx--;
                    }
                    for (int i = 0; i < cluster.size; i++) {
                        cluster.get(i).placeOnTrack(cluster.get(i).getIndex() - 3, this.path);
                    }
                }
                if (amount - 3 <= 0) {
                    it.remove();
                } else {
                    this.pendingBonuses.put(Integer.valueOf(pos), Integer.valueOf(amount - 3));
                }
            }
        }
    }

    /**
     * Changes draw order only: a marker whose index + 18 is in a gate's entry range is drawn
     * before the gate, and one in its exit range is drawn after it.
     */
    public final void collideProjectiles() {
        for (int i = 0; i < this.markers.size; i++) {
            TrackMarker marker = this.markers.get(i);
            for (int j = 0; j < this.obstacles.size; j++) {
                GateActor barrier = this.obstacles.get(j);
                if (barrier.isInEntry(marker.getIndex() + 18)) {
                    marker.remove();
                    this.game.getRoot().addActorBefore(barrier, marker);
                }
                if (barrier.isInExit(marker.getIndex() + 18)) {
                    marker.remove();
                    this.game.getRoot().addActorAfter(barrier, marker);
                }
            }
        }
    }

    /**
     * Same draw-order rule as for markers, but tested at index + 24.
     */
    public final void collideMarbles() {
        for (int i = 0; i < this.marbles.size; i++) {
            ItemMarble marble = this.marbles.get(i);
            for (int j = 0; j < this.obstacles.size; j++) {
                GateActor barrier = this.obstacles.get(j);
                if (barrier.isInEntry(marble.getIndex() + 24)) {
                    marble.remove();
                    this.game.getRoot().addActorBefore(barrier, marble);
                }
                if (barrier.isInExit(marble.getIndex() + 24)) {
                    marble.remove();
                    this.game.getRoot().addActorAfter(barrier, marble);
                }
            }
        }
    }

    /**
     * Applies a flying item to the chain. Only arrow, ball, laser and bomb actors are handled;
     * others return false. The return is true when the actor was used up, and false when it missed
     * or is a laser.
     */
    public final boolean collideActor(MarbleGroup actor) {
        if (!(actor instanceof ArrowActor) && !(actor instanceof BallActor) && !(actor instanceof LaserBallActor) && !(actor instanceof BombActor)) {
            return false;
        }
        // Non-bomb items test a point at their left edge, level with the origin, with radius 30;
        // bombs test the origin itself with radius 48. Either point goes to GameUtils.rotateAround
        // along with the origin and the rotation.
        float cx = actor.getX();
        float cy = actor.getY() + actor.getOriginY();
        int radius = 48;
        if (actor instanceof BombActor) {
            cx = actor.getX() + actor.getOriginX();
            cy = actor.getY() + actor.getOriginY();
        } else {
            radius = 30;
        }
        Vector2 contact = GameUtils.rotateAround(cx, cy, actor.getX() + actor.getOriginX(), actor.getY() + actor.getOriginY(), actor.getRotation());
        // A laser can open the bonus and clears every marble within 96 of its contact point,
        // except those in a gate's entry range. Each plain marble cleared gets a short-lived beam
        // at its centre.
        if (actor instanceof LaserBallActor) {
            isBonusWithin(contact.x, contact.y, 96.0f);
            float lx = contact.x;
            float ly = contact.y;
            for (int i = 0; i < this.marbles.size; i++) {
                ItemMarble m = this.marbles.get(i);
                if (!hasObstacleAt(m.getIndex())) {
                    float mx = m.getX(Align.center);
                    float my = m.getY(Align.center);
                    if (((float) Math.sqrt(((mx - lx) * (mx - lx)) + ((my - ly) * (my - ly)))) <= 96.0f && !applyMarbleEffect(m)) {
                        awardMarble(m, false);
                        LaserBallActor beam = new LaserBallActor();
                        beam.setPosition(mx, my, Align.center);
                        this.game.addActor(beam);
                        beam.addAction(Actions.delay(0.48f, Actions.removeActor()));
                    }
                }
            }
            settleAfterShot();
            // A laser returns false even after clearing marbles.
            return false;
        } else if (isBonusWithin(contact.x, contact.y, 60.0f)) {
            if (actor instanceof BombActor) {
                blastAt(this.game.bonus.getX(Align.center), this.game.bonus.getY(Align.center));
            }
            actor.remove();
        } else {
            // An item that touches no marble stays in flight.
            int idx = findNearestMarble(contact.x, contact.y, (float) radius);
            if (idx == -1) {
                return false;
            }
            if (actor instanceof ArrowActor) {
                ItemMarble m = this.marbles.get(idx);
                if (!applyMarbleEffect(m)) {
                    awardMarble(m, true);
                }
                settleAfterShot();
            }
            // A ball clears every marble of the struck marble's colour, wherever it is on the
            // track.
            if (actor instanceof BallActor) {
                AudioManager.getInstance().playSound(SoundEffects.caiQiu);
                int col = this.marbles.get(idx).getBallNumber();
                for (int i = 0; i < this.marbles.size; i++) {
                    ItemMarble m = this.marbles.get(i);
                    if (m.getBallNumber() == col && !applyMarbleEffect(m)) {
                        awardMarble(m, true);
                    }
                }
                settleAfterShot();
            }
            if (actor instanceof BombActor) {
                ItemMarble m = this.marbles.get(idx);
                blastAt(m.getX(Align.center), m.getY(Align.center));
            }
            actor.remove();
        }
        return true;
    }

    /**
     * True when pos falls in any gate's entry range. Marbles there cannot be hit by shots, blasts
     * or lasers.
     */
    private boolean hasObstacleAt(int pos) {
        for (int i = 0; i < this.obstacles.size; i++) {
            if (this.obstacles.get(i).isInEntry(pos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only counts as a hit when the bonus is still attached and shown above 0.8 scale. A hit calls
     * open() on it.
     */
    private boolean isBonusWithin(float x, float y, float radius) {
        if (this.game.bonus == null || this.game.bonus.isCollected() || this.game.bonus.getParent() == null || this.game.bonus.getScaleX() <= 0.8f) {
            return false;
        }
        float sx = this.game.bonus.getX(Align.center);
        float sy = this.game.bonus.getY(Align.center);
        if (((float) Math.sqrt(((sx - x) * (sx - x)) + ((sy - y) * (sy - y)))) <= radius) {
            this.game.bonus.open();
            return true;
        }
        return false;
    }

    /**
     * Marbles within 15 steps of the entry, or inside a gate's entry range, are skipped.
     */
    private int findNearestMarble(float x, float y, float radius) {
        for (int i = 0; i < this.marbles.size; i++) {
            boolean currentExists = false;
            if (this.marbles.get(i).getIndex() >= this.startIndex + 15) {
                if (!hasObstacleAt(this.marbles.get(i).getIndex())) {
                    if (Math.sqrt(((((this.marbles.get(i).getX() + 24.0f) - x) * ((this.marbles.get(i).getX() + 24.0f) - x)) + (((this.marbles.get(i).getY() + 24.0f) - y) * ((this.marbles.get(i).getY() + 24.0f) - y)))) <= radius) {
                        currentExists = true;
                    }
                    if (currentExists) {
                        return i;
                    }
                } else {
                    continue;
                }
            }
        }
        return -1;
    }

    /**
     * Pushes each marble a pending shot is heading for just far enough that the shot no longer
     * overlaps it. The push goes through shiftMarbles, so the marbles touching it ahead move too.
     */
    public final void followTargets() {
        if (this.movingTargets.size() != 0) {
            for (Map.Entry<ItemMarble, ItemMarble> entry : this.movingTargets.entrySet()) {
                ItemMarble source = entry.getKey();
                ItemMarble leader = entry.getValue();
                int offset = 0;
                boolean near = (float) Math.sqrt(((source.getX(Align.center) - leader.getX(Align.center)) * (source.getX(Align.center) - leader.getX(Align.center))) + ((source.getY(Align.center) - leader.getY(Align.center)) * (source.getY(Align.center) - leader.getY(Align.center)))) < 48.0f;
                // offset counts the path samples past the leader until one is at least 48 from the
                // shot, or until the path ends. A shot that is already clear gives 0, which still
                // lets shiftMarbles snap overlaps.
                while (near && leader.getIndex() + offset + 1 < this.path.size) {
                    offset++;
                    float jx = this.path.get(leader.getIndex() + offset).get(0).floatValue();
                    float jy = this.path.get(leader.getIndex() + offset).get(1).floatValue();
                    near = (float) Math.sqrt(((source.getX(Align.center) - jx) * (source.getX(Align.center) - jx)) + ((source.getY(Align.center) - jy) * (source.getY(Align.center) - jy))) < 48.0f;
                }
                int pos = this.marbles.indexOf(leader, true);
                // A leader that was cleared while the shot was in flight is skipped.
                if (pos != -1) {
                    shiftMarbles(pos, offset);
                }
            }
        }
    }

    /**
     * Used for the losing run. Marbles past path.size - 27 are removed and the others move forward
     * 12 steps. endShot fires when the last one is gone, or on the first step for a board that was
     * already empty, since it removes nothing.
     */
    public final void removeFinishedMarbles() {
        if (this.emptyAtShot && this.marbles.size == 0) {
            this.game.endShot();
        }
        this.emptyAtShot = false;
        // Iterating from the end keeps removeIndex from skipping a marble.
        for (int i = this.marbles.size - 1; i >= 0; i--) {
            if (this.marbles.get(i).getIndex() > this.path.size - 27) {
                this.game.getRoot().removeActor(this.marbles.get(i));
                this.marbles.removeIndex(i);
                if (this.marbles.size == 0) {
                    this.game.endShot();
                }
            } else {
                ItemMarble m = this.marbles.get(i);
                m.placeOnTrack(m.getIndex() + 12, this.path);
            }
        }
    }

    /**
     * Each call moves tailPosition one marble width forward and awards 10 points, until the next
     * step would leave the usable track; finishLevel is then called. From path.size - 60, one
     * award lands at path.size - 36, and the next call finishes.
     */
    public final void rewardProgress() {
        if (this.tailPosition + 24 < 0 || this.tailPosition + 24 >= this.path.size - 27) {
            this.game.finishLevel();
            return;
        }
        this.game.score += 10;
        this.tailPosition += 24;
        this.game.showScoreText(10, 10.0f + this.path.get(this.tailPosition).get(0).floatValue(), this.path.get(this.tailPosition).get(1).floatValue());
    }

    public final int getBestCombo() {
        return this.maxCombo;
    }

    public final int getComboEvents() {
        return this.comboEvents;
    }

    /**
     * Gathers the same-coloured, visible marbles around pos and returns how many there are. With
     * execute false, it only counts, and it reaches across gaps larger than 25. With execute true,
     * it stops at those gaps, and a run of 3 or more is cleared and scored as one link of a combo.
     */
    private int collectChain(int pos, boolean execute) {
        Array<ItemMarble> chain = new Array<>();
        chain.add(this.marbles.get(pos));
        int col = this.marbles.get(pos).getBallNumber();
        int front = pos + 1;
        while (front < this.marbles.size && this.marbles.get(front).getBallNumber() == col && this.marbles.get(front).isVisible()) {
            if (this.marbles.get(front).getIndex() - this.marbles.get(front - 1).getIndex() <= 25) {
                chain.add(this.marbles.get(front));
                front++;
            } else if (!execute) {
                chain.add(this.marbles.get(front));
                front++;
            } else {
                break;
            }
        }
        int back = pos - 1;
        while (back >= 0 && this.marbles.get(back).getBallNumber() == col && this.marbles.get(back).isVisible()) {
            if (this.marbles.get(back + 1).getIndex() - this.marbles.get(back).getIndex() <= 25) {
                chain.add(this.marbles.get(back));
                back--;
            } else if (!execute) {
                chain.add(this.marbles.get(back));
                back--;
            } else {
                break;
            }
        }
        int left = back + 1;
        // Counting mode, or a run of only 1 or 2, changes nothing.
        if (chain.size <= 2 || !execute) {
            return chain.size;
        }
        this.comboCount++;
        if (this.comboCount >= 2) {
            float cannonX = this.game.cannon.getX(Align.center);
            float cannonY = this.game.cannon.getY(Align.center);
            ComboCounter counter = new ComboCounter(this.comboCount);
            counter.setPosition(cannonX, cannonY, Align.center);
            counter.setScale(0.6f);
            this.game.addActor(counter);
            counter.getColor().a = 1.0f;
            AlphaAction tween = Actions.alpha(0.2f, 2.0f);
            // The counter rises 100 above the cannon while fading to 0.2 alpha over 2 s, then
            // removes itself.
            counter.addAction(Actions.sequence(Actions.parallel(Actions.moveToAligned(cannonX, 100.0f + cannonY, Align.center, 2.0f), tween), Actions.removeActor()));
        }
        if (this.comboCount == 2) {
            this.comboEvents++;
        }
        for (int i = 0; i < chain.size; i++) {
            ItemMarble m = chain.get(i);
            if (!applyMarbleEffect(m)) {
                awardMarble(m, true);
            }
        }
        AudioManager.getInstance().playSound("sound/combo" + this.comboCount + ".mp3");
        pruneDeadMarbles();
        checkLevelEnd();
        this.game.handleHit(0);
        this.game.handleHit(1);
        this.game.handleHit(2);
        this.game.handleHit(3);
        this.game.handleHit(4);
        this.game.handleHit(5);
        this.scoreStep = 0;
        // After pruning, slot left holds the marble that sat ahead of the cleared run, and slot
        // left - 1 the one behind it. A matching colour queues a pull-back. The combo stays open
        // only if that join could make a run of 3 or more.
        if (left - 1 >= 0 && left < this.marbles.size && this.marbles.get(left - 1).getBallNumber() == this.marbles.get(left).getBallNumber()) {
            if (collectChain(left, false) < 3) {
                finishCombo();
            }
            scheduleReaction(this.marbles.get(left));
        } else {
            finishCombo();
        }
        return chain.size;
    }

    /**
     * Closes a combo. A combo of 3 shows 300 at the cannon. It also records the best combo and
     * resets the counters.
     */
    private void finishCombo() {
        if (this.comboCount >= 2) {
            this.game.showScoreText(this.comboCount * 100, this.game.cannon.getX(Align.center), this.game.cannon.getY(Align.center));
        }
        if (this.comboCount > this.maxCombo) {
            this.maxCombo = this.comboCount;
        }
        this.comboCount = 0;
        this.scoreStep = 0;
    }

    /**
     * Clears every unused marble within 192 of (x, y) that is not in a gate's entry range, and can
     * open the bonus within the same radius.
     */
    public final void explodeAt(float x, float y) {
        this.game.shake(x, y);
        isBonusWithin(x, y, 192.0f);
        for (int i = 0; i < this.marbles.size; i++) {
            ItemMarble m = this.marbles.get(i);
            if (!m.isUsed() && !hasObstacleAt(m.getIndex())) {
                float mx = m.getX(Align.center);
                float my = m.getY(Align.center);
                if (((float) Math.sqrt(((mx - x) * (mx - x)) + ((my - y) * (my - y)))) <= 192.0f && !applyMarbleEffect(m)) {
                    awardMarble(m, false);
                    this.game.showSplash(mx, my);
                }
            }
        }
        settleAfterShot();
    }

    /**
     * Same as explodeAt with radius 96; used by bomb items.
     */
    private void blastAt(float x, float y) {
        this.game.shake(x, y);
        isBonusWithin(x, y, 96.0f);
        for (int i = 0; i < this.marbles.size; i++) {
            ItemMarble m = this.marbles.get(i);
            if (!m.isUsed() && !hasObstacleAt(m.getIndex())) {
                float mx = m.getX(Align.center);
                float my = m.getY(Align.center);
                if (((float) Math.sqrt(((mx - x) * (mx - x)) + ((my - y) * (my - y)))) <= 96.0f && !applyMarbleEffect(m)) {
                    awardMarble(m, false);
                    this.game.showSplash(mx, my);
                }
            }
        }
        settleAfterShot();
    }

    /**
     * Runs after any non-chain clearing. It prunes, checks for the level end and calls handleHit
     * for 0 to 5. Then it queues every marble whose same-coloured predecessor is more than 25
     * steps behind, so new gaps close. comboCount is left alone.
     */
    private void settleAfterShot() {
        pruneDeadMarbles();
        checkLevelEnd();
        this.game.handleHit(0);
        this.game.handleHit(1);
        this.game.handleHit(2);
        this.game.handleHit(3);
        this.game.handleHit(4);
        this.game.handleHit(5);
        for (int i = 1; i < this.marbles.size; i++) {
            if (i - 1 >= 0 && this.marbles.get(i - 1).getBallNumber() == this.marbles.get(i).getBallNumber() && this.marbles.get(i).getIndex() - this.marbles.get(i - 1).getIndex() > 25) {
                scheduleReaction(this.marbles.get(i));
            }
        }
        this.scoreStep = 0;
    }

    /**
     * Used marbles leave the list at once, but their actors stay on screen for another 0.1 s.
     */
    private void pruneDeadMarbles() {
        Iterator<ItemMarble> it = this.marbles.iterator();
        while (it.hasNext()) {
            ItemMarble m = it.next();
            if (m.isUsed()) {
                it.remove();
                m.addAction(Actions.delay(0.1f, Actions.removeActor()));
            }
        }
    }

    /** Reports to onPlayersReleased once, when the chain is empty and no shots are left. */
    private void checkLevelEnd() {
        if (this.marbles.size != 0 || this.released) {
            return;
        }
        // released keeps the report and the input lock from happening twice.
        if (!this.game.hasShotsLeft()) {
            this.released = true;
            this.game.inputEnabled = false;
            this.game.onPlayersReleased();
        }
    }

    /**
     * Marks every marble it is given as used, plain ones included. Special types trigger a game
     * effect or load an item into the cannon from the marble's position.
     */
    private boolean applyMarbleEffect(ItemMarble m) {
        m.markUsed(true);
        ItemType type = m.getItemType();
        if (type == ItemType.BACK) {
            this.game.magnetize();
        } else if (type == ItemType.STOP) {
            this.game.freeze();
        } else if (type == ItemType.SLOWLYSPEED) {
            this.game.slowDown();
        } else if (type == ItemType.BOOM) {
            this.game.cannon.loadItem(m.getX(Align.center), m.getY(Align.center), ItemType.BOOM);
        } else if (type == ItemType.CAIQIU) {
            this.game.cannon.loadItem(m.getX(Align.center), m.getY(Align.center), ItemType.CAIQIU);
        } else if (type == ItemType.LASER) {
            this.game.cannon.loadItem(m.getX(Align.center), m.getY(Align.center), ItemType.LASER);
        } else if (type == ItemType.ARROW) {
            this.game.cannon.loadItem(m.getX(Align.center), m.getY(Align.center), ItemType.ARROW);
        }
        // Any non-plain type earns a flat 100 and returns true, so callers skip awardMarble for
        // it.
        if (type != ItemType.NOMARL) {
            this.game.score += 100;
            this.game.showScoreText(100, m.getX(Align.center), m.getY(Align.center) + 48.0f);
            return true;
        }
        return false;
    }
}
