/*
 * Moves a sprite tied to a map cell, whose screen position is the cell's screen centre plus a
 * pixel offset held in velX and velY. setPosition places and resets it, and updateOnScreen runs
 * once per frame: it wanders by heading or closes in on GameScreen.heroes[0], reads the shared
 * TileMap scroll values, and returns whether the sprite sits in view this frame.
 */
package unnamed;

public final class Monster extends AnimatedSprite {
	public int monsterType;
	/**
	 * Pixel offset from the home point, not a per-frame speed.
	 */
	public int velX;
	public int velY;
	public int heading;
	/**
	 * Shared counter: counts frames between heading changes, frames of the returning phase, and
	 * the 400-frame wait while inactive.
	 */
	public int tick;
	public int homeX;
	public int homeY;
	public boolean chasing;
	public int stuckTicks;
	public int cellX;
	public int cellY;
	public boolean returning;
	public boolean frozen;
	public boolean done;

	public Monster(final String path, final int kind, final int monsterType) {
		super(path, kind);
		this.velX = 0;
		this.velY = 0;
		this.heading = 0;
		this.tick = 0;
		this.homeX = 0;
		this.homeY = 0;
		this.chasing = false;
		this.stuckTicks = 0;
		this.cellX = 0;
		this.cellY = 0;
		this.returning = false;
		this.frozen = false;
		this.done = false;
		this.monsterType = monsterType;
		this.velX = 0;
		this.velY = 0;
		this.heading = -1;
		this.tick = 0;
	}

	public final void release() {
		super.release();
	}

	public final boolean isWithin(final int x, final int y, final boolean wide) {
		// Half-width 11 and half-height 8, or 22 and 14 when wide; with posX 100, x passes from 89
		// to 111.
		if (x < this.posX - (wide ? 22 : 11) || x > this.posX + (wide ? 22 : 11) || y < this.posY - (wide ? 14 : 8) || y > this.posY + (wide ? 14 : 8)) {
			return false;
		}
		return true;
	}

	public final boolean updateOnScreen() {
		if (this.returning) {
			// Doubling the offset each frame pushes it outward fast, e.g. 3, 6, 12, 24, for nine
			// frames until tick reaches 10.
			this.velX += this.velX;
			this.velY += this.velY;
			if (++this.tick < 10) {
				// Cell relative to the first visible column, times the 24-pixel tile, plus the map
				// offset and 12 for the tile centre; cellX 5, startCol 3, offsetX 0 gives 60.
				this.homeX = (this.cellX - TileMap.startCol) * 24 + TileMap.offsetX + 12;
				this.homeY = (this.cellY - TileMap.startRow) * 24 + TileMap.offsetY + 12;
				this.posX = this.homeX + this.velX;
				this.posY = this.homeY + this.velY;
				this.onScreen = true;
				return true;
			}
		}
		if (this.active) {
			if (this.chasing) {
				++this.stuckTicks;
				// Shift binds after subtraction, so the offset grows by half the gap plus 2; a
				// hero 20 px right adds 12.
				this.velX += (GameScreen.heroes[0].posX - this.posX >> 1) + 2;
				this.velY += (GameScreen.heroes[0].posY - this.posY >> 1) + 2;
				// Coming within 9 px of the hero restarts the stuckTicks count.
				if (this.posX >= GameScreen.heroes[0].posX - 9 && this.posX <= GameScreen.heroes[0].posX + 9 && this.posY >= GameScreen.heroes[0].posY - 9 && this.posY <= GameScreen.heroes[0].posY + 9) {
					this.stuckTicks = 0;
				}
				if (this.stuckTicks >= 5) {
					this.posX = GameScreen.heroes[0].posX;
					this.posY = GameScreen.heroes[0].posY;
				}
			}
			else {
				switch (this.monsterType) {
					case 0:
					case 4: {
						// Chasing starts when frozen, or when hideSwitch is off and the hero is
						// within a 40 px box of home; types outside 0 to 7 never start.
						if (this.frozen || !GameScreen.hideSwitch && GameScreen.heroes[0].posX >= this.homeX - 40 && GameScreen.heroes[0].posX <= this.homeX + 40 && GameScreen.heroes[0].posY >= this.homeY - 40 && GameScreen.heroes[0].posY <= this.homeY + 40) {
							this.chasing = true;
							break;
						}
						break;
					}
					case 1:
					case 2:
					case 3:
					case 5:
					case 6:
					case 7: {
						if (this.frozen || !GameScreen.hideSwitch && GameScreen.heroes[0].posX >= this.homeX - 40 && GameScreen.heroes[0].posX <= this.homeX + 40 && GameScreen.heroes[0].posY >= this.homeY - 40 && GameScreen.heroes[0].posY <= this.homeY + 40) {
							this.chasing = true;
							break;
						}
						break;
					}
				}
				// Every fourth frame the heading is re-rolled: types 0 and 4 from randomBelow(4),
				// 1 and 5 from randomBelow(2), 2 and 6 from that plus 2, and 3 and 7 stay idle at
				// -1.
				if (++this.tick == 4) {
					this.tick = 0;
					Monster monster;
					switch (this.monsterType) {
						case 0:
						case 4: {
							monster = this;
							monster.heading = DrawUtil.randomBelow(4);
							break;
						}
						case 1:
						case 5: {
							monster = this;
							monster.heading = DrawUtil.randomBelow(2);
							break;
						}
						case 2:
						case 6: {
							monster = this;
							monster.heading = DrawUtil.randomBelow(2) + 2;
							break;
						}
						case 3:
						case 7: {
							monster = this;
							monster.heading = -1;
							break;
						}
					}
				}
				Monster monster;
				// Each heading picks an animation sequence and steps the offset by 4, skipping the
				// step that would pass 32 or -32, so from 0 it stops at exactly 32.
				switch (this.heading) {
					case 3: {
						if (this.sequenceIndex != 1) {
							this.setSequence(1);
						}
						monster = this;
						monster.velY += (this.velY + 4 > 32 ? 0 : 4);
						break;
					}
					case 2: {
						if (this.sequenceIndex != 0) {
							this.setSequence(0);
						}
						monster = this;
						monster.velY -= (this.velY - 4 < -32 ? 0 : 4);
						break;
					}
					case 1: {
						this.velX += (this.velX + 4 > 32 ? 0 : 4);
						if (this.sequenceIndex != 3) {
							this.setSequence(3);
						}
						break;
					}
					case 0: {
						if (this.sequenceIndex != 2) {
							this.setSequence(2);
						}
						this.velX -= (this.velX - 4 < -32 ? 0 : 4);
						break;
					}
					case -1: {
						if (this.sequenceIndex != 1) {
							this.setSequence(1);
						}
						break;
					}
				}
			}
			// Frozen monsters are placed and reported visible even outside the view.
			if (this.frozen) {
				this.homeX = (this.cellX - TileMap.startCol) * 24 + TileMap.offsetX + 12;
				this.homeY = (this.cellY - TileMap.startRow) * 24 + TileMap.offsetY + 12;
				this.posX = this.homeX + this.velX;
				this.posY = this.homeY + this.velY;
				this.onScreen = true;
				return true;
			}
			// More than one cell beyond the visible window: the sprite is parked at home and the
			// call ends with onScreen false.
			if (this.cellX < TileMap.startCol - 1 || this.cellY < TileMap.startRow - 1 || this.cellX > TileMap.startCol + TileMap.viewCols + 1 || this.cellY > TileMap.startRow + TileMap.viewRows + 1) {
				this.snapToHome();
			}
			else {
				this.homeX = (this.cellX - TileMap.startCol) * 24 + TileMap.offsetX + 12;
				this.homeY = (this.cellY - TileMap.startRow) * 24 + TileMap.offsetY + 12;
				this.posX = this.homeX + this.velX;
				this.posY = this.homeY + this.velY;
				this.onScreen = true;
				return true;
			}
		}
		else {
			// While inactive, after 400 frames everything resets as in setPosition except visible,
			// though this frame still returns false.
			if (++this.tick >= 400) {
				this.homeX = (this.cellX - TileMap.startCol) * 24 + TileMap.offsetX + 12;
				this.homeY = (this.cellY - TileMap.startRow) * 24 + TileMap.offsetY + 12;
				this.posX = this.homeX;
				this.posY = this.homeY;
				this.velX = 0;
				this.velY = 0;
				this.heading = -1;
				this.tick = 0;
				this.onScreen = true;
				this.chasing = false;
				this.active = true;
				this.returning = false;
				this.frozen = false;
			}
		}
		this.onScreen = false;
		return false;
	}

	/**
	 * Keeps velX and velY, so the next in-view frame restores the same offset.
	 */
	private void snapToHome() {
		this.homeX = (this.cellX - TileMap.startCol) * 24 + TileMap.offsetX + 12;
		this.homeY = (this.cellY - TileMap.startRow) * 24 + TileMap.offsetY + 12;
		this.posX = this.homeX;
		this.posY = this.homeY;
	}

	/**
	 * Home uses the current TileMap scroll, so the scroll values should be set before this call.
	 */
	public final void setPosition(final int cellX, final int cellY) {
		this.cellX = cellX;
		this.cellY = cellY;
		this.homeX = (this.cellX - TileMap.startCol) * 24 + TileMap.offsetX + 12;
		this.homeY = (this.cellY - TileMap.startRow) * 24 + TileMap.offsetY + 12;
		this.posX = this.homeX;
		this.posY = this.homeY;
		this.velX = 0;
		this.velY = 0;
		this.heading = -1;
		this.tick = 0;
		this.onScreen = true;
		this.chasing = false;
		this.active = true;
		this.visible = true;
		this.returning = false;
		this.frozen = false;
	}
}
