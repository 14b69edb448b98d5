/*
 * A map object at mapX/mapY that can start scripts and pick its animation from mission flags.
 * trigger scans its flag conditions, and on the first match it stores the script key in
 * ScriptSystem. In state 10, render switches between sequences 0 and 1 by the first condition's
 * flag before drawing. updateOnScreen converts map position to screen position the same way Hero
 * does, but with a 32-pixel margin.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Sprite extends AnimatedSprite {
    public byte startSequence = 0;
    public int[] triggers = null;
    public int danger = 0;

    public Sprite(String name, int id) {
        super(name, id);
    }

    // triggers holds triples of (flag index, expected value, script key)
    public final int trigger() {
        // The first satisfied triple wins. For example, {5, 1, 20} sets scriptKey to 20 and
        // returns this sprite's id when missionFlags[5] is 1; with no match the result is -1.
        // triggers must be non-null.
        for(int i = 0; i < this.triggers.length; i += 3) {
            if(GameScreen.missionFlags[this.triggers[i]] == this.triggers[i + 1]) {
                ScriptSystem.scriptKey = this.triggers[i + 2];
                System.out.println(ScriptSystem.scriptKey);
                return this.id;
            }
        }

        return -1;
    }

    public final void setPosition(int x, int y) {
        this.mapX = x;
        this.mapY = y;
    }

    public final boolean updateOnScreen() {
        if(this.visible) {
            this.posX = this.mapX + TileMap.offsetX - TileMap.startCol * 24;
            this.posY = this.mapY + TileMap.offsetY - TileMap.startRow * 24;
            if(this.posX > -32 && this.posX < Screen.width + 32 && this.posY > -32 && this.posY < Screen.height + 32) {
                this.onScreen = true;
                return true;
            }
        }

        this.onScreen = false;
        return false;
    }

    public final void move(int direction, int distance) {
        switch(direction) {
        case 0:
            this.mapY -= distance;
            return;
        case 1:
            this.mapY += distance;
            return;
        case 2:
            this.mapX -= distance;
            return;
        case 3:
            this.mapX += distance;
            return;
        default:
        }
    }

    public final void render(Graphics graphics) {
        // State 10 shows sequence 0 while the first trigger's flag is 0 and sequence 1 otherwise;
        // setSequence is called only when the sequence actually changes.
        if(super.state == 10) {
            if(GameScreen.missionFlags[this.triggers[0]] == 0) {
                if(super.sequenceIndex != 0) {
                    this.setSequence(0);
                }
            } else if(super.sequenceIndex != 1) {
                this.setSequence(1);
            }
        }

        super.render(graphics);
    }
}
