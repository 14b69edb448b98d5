/*
 * Drifting sprite with two separate motions. update moves it by vx/vy, ping-pongs its animation
 * frame every fourth tick, respawns it at random when it leaves the left, right or top edge, and
 * picks a new random velocity and cycle length when tick reaches cycleLength. setTarget and move
 * form an eased step toward a point instead: setTarget stores a quarter of the distance once, and
 * each move adds that fixed step. draw picks the sheet tile by frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Particle {
    public int x = 0, y = 0;
    public int vx = 0, vy = 0;   // movement step per tick
    public int tick = 0;
    public int cycleLength = 0;   // ticks until vx/vy are re-randomized
    public int frame = 0;
    public int width = 0, height = 0;
    public int stepX = 0, stepY = 0;
    public boolean forward = true; // ping-pong direction


    public Particle(int x,int y,int vx,int vy,int cycleLength,int frame){
        this.x=x;
        this.y=y;
        this.vx=vx;
        this.vy=vy;
        this.cycleLength=cycleLength;
        tick = 0;
        this.frame=frame;
        width=13;
        height=11;
        forward=true;

    }

    public final void update() {
        x += vx;
        y += vy;
        tick++;

        // frame ping-pong every 4 ticks
        if (tick % 4 == 0) {
            // Frames run 0,1,2,3,2,1,0,1,2: stepping forward to 4 bounces back to 2, and stepping
            // back to -1 bounces to 1.
            frame = forward ? frame + 1 : frame - 1;

            if (frame == 4) {
                frame = 2;        // jump back to frame 2
                forward = false;
            } else if (frame == -1) {
                frame = 1;        // jump to frame 1
                forward = true;
            }
        }

        // reset when off-screen
        if (isOffscreen()) reset();

        // re-randomize velocity when cycle ends
        if (tick == cycleLength) {
            vx = DrawUtil.randomRange(-3, 3);
            vy = DrawUtil.randomRange(-2, -5);
            cycleLength = DrawUtil.randomRange(2, 50);
            tick = 0;
        }
    }

    public final void move(){
        this.x=this.x+stepX;
        this.y=this.y+stepY;

    }
    public final void setTarget(int targetX, int targetY) {
        // The shift binds looser than subtraction, so this is (targetX - x) >> 2. For example,
        // target 100 from x 20 gives a step of 20. An arithmetic shift rounds negatives down, so
        // -5 >> 2 gives -2.
        stepX = targetX - this.x >> 2;
        stepY = targetY - this.y >> 2;
    }


    private void reset() {
        x = DrawUtil.randomRange(50, 250);
        y = DrawUtil.randomRange(280,320);
        vx = DrawUtil.randomRange(-3, 3);
        vy = DrawUtil.randomRange(-2, -5);
        cycleLength   = DrawUtil.randomRange(2, 50);
        tick = 0;
        frame   = DrawUtil.randomBelow(4);
        forward = true;   // reset to beginning of ping-pong
    }

    /**
     * The bottom edge is not tested, so a particle below the screen is kept until it rises past
     * the top or drifts out sideways.
     */
    private boolean isOffscreen() {
        if (x + width <= 0)   return true;
        if (x >= Screen.width) return true;
        if (y + height <= 0)  return true;
        return false;
    }

    public final void draw(Graphics g, Image sheet) {
        DrawUtil.drawTileShiftX(g, sheet, frame, x, y, width, height);
    }
}
