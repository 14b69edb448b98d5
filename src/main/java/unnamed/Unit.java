package unnamed;

public abstract class Unit {
    public int x;
    public int y;
    public int timer;
    public int width;
    public int height;
    public  boolean active = false;
    public int health;
    public int stats[] = new int[6];
    public int frame = 0;
    public Unit(int x,int y, int state, int width,int height,int health){
        this.x=x;
        this.y=y;
        frame = state + 1;
        timer = frame;
        this.width=width;
        this.height=height;
        this.health=health;
    }
    public abstract boolean isDone();
    public abstract int getState();
}
