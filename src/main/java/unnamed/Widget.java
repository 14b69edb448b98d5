package unnamed;

import javax.microedition.lcdui.Graphics;

public class Widget extends AnimatedSprite2 {

	public boolean active2;
	public Unit[] unit2;// 战斗者

	public boolean visible;
	public boolean selected;

	public Widget(String name, int id) {
		super(name, id);
		visible = false;
		selected = false;
	}

	public void draw(BattleEffects battleEffects, Graphics g) {
		// DO NOTHING
	}
}
