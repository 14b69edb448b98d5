/*
 * Battle participant sprite holding its buffs, a running damage total, a one-entry HP change array
 * and targeting and selection flags; draw does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BattleActor extends AnimatedSprite {

	public Buff[] buffs;// 身上的增益与减益
	public int damageTotal;
	public int[] hpChanges = new int[1];

	public boolean isTargeted;
	public boolean selected;

	public BattleActor(String name, int id) {
		super(name, id);
		isTargeted = false;
		selected = false;
	}

	public void draw(BattleEffects battleEffects, Graphics g) {
		// DO NOTHING
	}
}
