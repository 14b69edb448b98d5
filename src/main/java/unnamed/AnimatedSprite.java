/*
 * Loads animation data from a binary resource and draws one frame of it at a screen position.
 * Parsed data is shared: loadInto keeps one ImageCache per resource name in the static cache table
 * with a use counter, and each PNG sheet is pooled once in ImageCache's static arrays with its own
 * count. A sprite picks a sequence with setSequence and steps through it with advanceFrame or
 * setFrame. drawFrame follows sequence to frame to parts to modules to image to draw each part.
 * release undoes one load and removes the cache entry when its counter reaches zero.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite
{
    public int id = 0;
    /**
     * Row of data.sequences being played; setSequence keeps it in range by taking the modulo of
     * the sequence count.
     */
    public int sequenceIndex = 0;
    /**
     * Position inside the current sequence; setSequence resets it to 0, and setFrame and
     * advanceFrame wrap it by that sequence's length.
     */
    public int frameIndex = 0;
    public boolean paused = false;
    /**
     * Shared parsed animation. It is null after release drops the last use, and drawFrame and the
     * frame methods need it non-null.
     */
    public ImageCache data = null;
    /**
     * Set only by the sprite whose loadInto call built a new entry; a sprite that finds the name
     * already cached leaves this as it was.
     */
    public ImageCache loadedData = null;
    public int speed = 0;
    public int posX = 0;
    public int posY = 0;
    /**
     * offsetX and offsetY are added to posX and posY only by render.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    public int mapX = 0;
    public int mapY = 0;
    public boolean onScreen = true;
    public boolean active = true;
    public boolean visible = false;
    public int state = 0;
    public int health = 0;
    public String resourceName = "";
    public int kind = 0;
    /**
     * Maps a resource name to its shared ImageCache. loadInto adds an entry on a miss, and release
     * removes it when the counter reaches zero.
     */
    public static Hashtable cache = null;
    
    static{
        cache = new Hashtable();
    }
    
    /**
     * The resource is loaded or shared right away, so a new sprite can be drawn without a separate
     * load call.
     */
    public AnimatedSprite(String resourceName, int kind) {
        super();
        this.resourceName = resourceName;
        this.kind = kind;

        this.load();
    }
    
    public final void load() {
        loadInto(resourceName, this);
    }
    
    /**
     * Inclusive box 23 pixels wide and 17 high around posX/posY; with posX 100 and posY 50 it
     * accepts x 89..111 and y 42..58.
     */
    public final boolean isNear(int x, int y) {
        return x >= posX - 11 && x <= posX + 11 && y >= posY - 8 && y <= posY + 8;
    }
    
    /**
     * The base version always returns false, and move below does nothing here.
     */
    public boolean updateOnScreen() {
        return false;
    }
    
    public void move(int direction, int distance){
    }
    
    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }
    
    /**
     * Draws at the stored position shifted by the offsets; posX 40 with offsetX -8 draws at x 32.
     */
    public void render(Graphics rg) {
        drawFrame(rg, this.posX + this.offsetX, this.posY + this.offsetY);
    }
    
    /**
     * Draws the current frame's parts in list order, each clipped to its module's rectangle so
     * that only the module's pixels from the shared sheet show.
     */
    public final void drawFrame(Graphics graphics, int x, int y) {
        // The clip is reset to the full screen first so that a clip left by earlier drawing, such
        // as the last part of a previous call, cannot cut this frame.
        graphics.setClip(0, 0, Screen.width, Screen.height);
        
        // each part's transform code decides how the clip rectangle is placed around the tile
        for (int k = 0; k < this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]].length; ++k) {
            // In every branch p is data.parts[partIndex], with p[0] the module index, p[1]/p[2]
            // the offset from (x, y) and p[3] the transform code. The module row holds source x,
            // source y, width, height and image index. Code 3 puts the point at the bottom-right
            // corner: with x 50, y 40, offsets 10 and 5 and a 16×8 module, the clip is at 44,37
            // and is 16×8.
            if (this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][3] == 3) {
                graphics.setClip(x + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][1] - this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][2], y + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][2] - this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][3], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][2], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][3]);
                DrawUtil.drawRegionTile(graphics, this.data.images[this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][4]], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][0], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][1], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][2], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][3], x + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][1] - this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][2], y + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][2] - this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][3], this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][3]);
            }
            else if (this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][3] == 1) {
                // Code 1 puts the point at the bottom-left corner: the clip starts at x+p[1], and
                // the height is subtracted from y.
                graphics.setClip(x + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][1], y + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][2] - this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][3], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][2], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][3]);
                DrawUtil.drawRegionTile(graphics, this.data.images[this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][4]], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][0], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][1], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][2], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][3], x + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][1], y + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][2] - this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][3], this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][3]);
            }
            else if (this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][3] == 2) {
                // Code 2 puts the point at the top-right corner: the width is subtracted from x
                // only.
                graphics.setClip(x + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][1] - this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][2], y + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][2], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][2], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][3]);
                DrawUtil.drawRegionTile(graphics, this.data.images[this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][4]], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][0], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][1], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][2], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][3], x + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][1] - this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][2], y + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][2], this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][3]);
            }
            else if (this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][3] == 5) {
                // Codes 5, 6, 7 and 4 use a clip with width and height swapped, so a 16×8 module
                // takes an 8×16 area. Code 5 subtracts the module height from x and keeps y.
                graphics.setClip(x + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][1] - this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][3], y + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][2], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][3], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][2]);
                DrawUtil.drawRegionTile(graphics, this.data.images[this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][4]], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][0], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][1], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][2], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][3], x + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][1] - this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][3], y + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][2], this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][3]);
            }
            else if (this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][3] == 6) {
                // Code 6 keeps x and subtracts the module width from y, using the swapped size.
                graphics.setClip(x + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][1], y + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][2] - this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][2], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][3], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][2]);
                DrawUtil.drawRegionTile(graphics, this.data.images[this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][4]], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][0], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][1], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][2], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][3], x + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][1], y + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][2] - this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][2], this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][3]);
            }
            else if (this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][3] == 7) {
                // Code 7 subtracts the height from x and the width from y, so the point is the
                // bottom-right corner of the swapped area.
                graphics.setClip(x + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][1] - this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][3], y + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][2] - this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][2], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][3], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][2]);
                DrawUtil.drawRegionTile(graphics, this.data.images[this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][4]], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][0], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][1], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][2], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][3], x + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][1] - this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][3], y + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][2] - this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][2], this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][3]);
            }
            else if (this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][3] == 4) {
                // Code 4 anchors the swapped area at the point itself, as code 0 does for the
                // unswapped one.
                graphics.setClip(x + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][1], y + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][2], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][3], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][2]);
                DrawUtil.drawRegionTile(graphics, this.data.images[this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][4]], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][0], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][1], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][2], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][3], x + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][1], y + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][2], this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][3]);
            }
            else {
                // A code outside 0..7 draws nothing for this part.
                if (this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][3] != 0) {
                    continue;
                }
                // Code 0 clips to the module size at the point and draws the whole sheet shifted
                // back by the module's source x and y, so only the module falls inside the clip.
                graphics.setClip(x + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][1], y + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][2], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][2], this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][3]);
                // MIDP Graphics treats anchor 0 as top-left. With the point at 60,45 and source
                // 32,16, the sheet is drawn at 28,29.
                graphics.drawImage(this.data.images[this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][4]], x + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][1] - this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][0], y + this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][2] - this.data.modules[this.data.parts[this.data.frames[this.data.sequences[this.sequenceIndex][this.frameIndex]][k]][0]][1], 0);
            }
        }
    }
    
    /**
     * Wraps the request by the sequence count and restarts at frame 0; with 5 sequences, 7 selects
     * 2. Java's % keeps the sign, so the argument must be non-negative.
     */
    public final void setSequence(int sequence) {
        this.sequenceIndex = sequence % this.data.sequences.length;
        this.frameIndex = 0;
    }
    
    /**
     * Wraps within the current sequence only, so call it after setSequence; with 4 frames, 6
     * selects 2.
     */
    public final void setFrame(int frame) {
        this.frameIndex = frame % this.data.sequences[this.sequenceIndex].length;
    }
    
    /**
     * True on the final frame, the one after which advanceFrame wraps to 0.
     */
    public final boolean isLastFrame() {
        return this.frameIndex == this.data.sequences[this.sequenceIndex].length - 1;
    }
    
    /**
     * Increments, then wraps. It returns true exactly when the step wrapped to frame 0; frame 3 of
     * 4 becomes 0 and returns true. In a one-frame sequence every call returns true.
     */
    public final boolean advanceFrame() {
        this.frameIndex = ++this.frameIndex % this.data.sequences[this.sequenceIndex].length;
        return this.frameIndex == 0;
    }
    
    public final boolean isFirstFrame() {
        return this.frameIndex == 0;
    }
    
    /**
     * Undoes one loadInto. Only when the shared counter reaches zero is the data released, removed
     * from the table and cleared here; otherwise this sprite keeps its reference, so each sprite
     * calls this once per load.
     */
    public void release() {
        if (this.data != null && --this.data.counter == 0) {
            this.data.releaseUnused();
            cache.remove(this.data.name);
            
            // After this the sprite cannot draw or change frames until it loads again, because
            // those methods read data.
            this.data = null;
            
            // Asks the VM to collect now that both the table and this sprite have dropped their
            // references.
            System.gc();
        }
    }
    
    /**
     * On a hit, the cached ImageCache is shared and its counter raised. On a miss, a new one is
     * registered under the name, filled from the resource name + ".x", and counted once for this
     * sprite.
     */
    public static final void loadInto(String name, AnimatedSprite sprite) {
        if (cache.containsKey(name)) {
            sprite.data = (ImageCache) cache.get(name);
            sprite.data.counter++;
            return;
        }
        sprite.loadedData = new ImageCache();
        sprite.loadedData.name = name;
        // Registered before parsing; the two readers then fill this same object in place.
        cache.put(name, sprite.loadedData);
        
        // Resolved through Class.getResourceAsStream on java.lang.Object, so a name without a
        // leading '/' would be looked up relative to that class's package.
        final InputStream inputStream = new Object().getClass().getResourceAsStream(name + ".x");
        
        final DataInputStream dis = new DataInputStream(inputStream);
        
        // The header and geometry are read in this order because the file is one sequential
        // stream: the image list and modules come first, then parts, frames and sequences.
        readHeader(name, sprite.loadedData, dis);
        
        readGeometry(name, sprite.loadedData, dis);
        
        try {
            dis.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        
        // The counter starts at 1 for the sprite that built the entry.
        sprite.data = sprite.loadedData;
        sprite.data.counter++;
    }
    
    /**
     * Reads a signed-byte image count, then one UTF name per image, then a short module count and
     * one row per module. Each name is resolved through ImageCache's shared pool, and
     * "/animationFile/<name>.png" is loaded only if no pool entry has that name. Any exception is
     * caught and printed with the name, leaving the target partly filled.
     */
    private static final void readHeader(final String name, final ImageCache target, final DataInputStream stream) {
        try {
            // A signed byte: counts above 127 read as negative, array creation then fails, and
            // control lands in the catch.
            final int imageCount = stream.readByte();
            
            target.images = new Image[imageCount];
            target.requestedNames = new String[target.images.length];
            
            for (int k = 0; k < target.images.length; ++k) {
                target.requestedNames[k] = stream.readUTF();
                
                // images are shared across all animations through a reference-counted pool
                if (ImageCache.cachedImages != null) {
                    // Searches the pool by name; a hit reuses the Image and raises its count
                    // instead of loading it again.
                    boolean cached = false;
                    
                    for (int m = 0; m < ImageCache.cachedNames.length; ++m) {
                        if (ImageCache.cachedNames[m].equals(target.requestedNames[k])) {
                            target.images[k] = ImageCache.cachedImages[m];
                            ++ImageCache.refCounts[m];
                            cached = true;
                            break;
                        }
                    }
                    
                    // A miss grows the three parallel arrays by one, copies the old entries, and
                    // appends the new image with a count of 1. All three arrays are replaced
                    // together so their indexes stay aligned.
                    if (!cached) {
                        final Image[] images = new Image[ImageCache.cachedImages.length + 1];
                        final String[] names = new String[ImageCache.cachedImages.length + 1];
                        final int[] counters = new int[ImageCache.cachedImages.length + 1];
                        
                        for (int j = 0; j < ImageCache.cachedNames.length; ++j) {
                            images[j] = ImageCache.cachedImages[j];
                            names[j] = ImageCache.cachedNames[j];
                            counters[j] = ImageCache.refCounts[j];
                        }
                        
                        counters[ImageCache.cachedImages.length] = 1;
                        names[ImageCache.cachedImages.length] = target.requestedNames[k];
                        images[ImageCache.cachedImages.length] = DrawUtil.loadImage("/animationFile/" + target.requestedNames[k] + ".png");
                        target.images[k] = images[ImageCache.cachedImages.length];
                        ImageCache.cachedImages = images;
                        ImageCache.cachedNames = names;
                        ImageCache.refCounts = counters;
                    }
                }
                else {
                    // The pool is created here on the first image ever read, holding just this
                    // entry.
                    ImageCache.cachedImages = new Image[1];
                    ImageCache.cachedNames = new String[1];
                    ImageCache.refCounts = new int[1];
                    ImageCache.cachedImages[0] = DrawUtil.loadImage("/animationFile/" + target.requestedNames[k] + ".png");
                    ImageCache.cachedNames[0] = target.requestedNames[k];
                    target.images[k] = ImageCache.cachedImages[0];
                    ImageCache.refCounts[0] = 1;
                }
            }
            
            target.modules = null;
            // Each module row is short[5]: [0] source x, [1] source y, [2] width, [3] height, [4]
            // image index.
            target.modules = new short[stream.readShort()][5];
            
            for (int k = 0; k < target.modules.length; ++k) {
                // The image index comes first in the file but is stored at [4]; as a signed byte
                // it can only refer to images 0..127.
                target.modules[k][4] = stream.readByte();
                target.modules[k][0] = stream.readShort();
                target.modules[k][1] = stream.readShort();
                target.modules[k][2] = stream.readShort();
                target.modules[k][3] = stream.readShort();
            }
            
        }
        catch (Exception e) {
            System.out.println(name + "加载头文件错误");
        }
    }
    
    /**
     * Reads the rest of the stream after readHeader. First comes a short part count with four
     * shorts per part: module index, x offset, y offset and transform code. Frames and sequences
     * follow as lists of shorts, each with its own short count. Frame entries index parts and
     * sequence entries index frames, the chain drawFrame follows. Errors are printed with the name
     * and leave the later tables unset.
     */
    private static final void readGeometry(final String name, final ImageCache target, final DataInputStream stream) {
        try {
            target.parts = null;
            target.parts = new short[stream.readShort()][4];
            
            for (int k = 0; k < target.parts.length; ++k) {
                target.parts[k][0] = stream.readShort();
                target.parts[k][1] = stream.readShort();
                target.parts[k][2] = stream.readShort();
                target.parts[k][3] = stream.readShort();
            }
            
            // Frames are ragged: each row's length is read just before it, so a frame may hold any
            // number of parts.
            target.frames = new short[stream.readShort()][];
            
            for (int k = 0; k < target.frames.length; ++k) {
                target.frames[k] = new short[stream.readShort()];
                
                for (int j = 0; j < target.frames[k].length; ++j) {
                    target.frames[k][j] = stream.readShort();
                }
            }
            
            // Sequence rows list frame indexes in play order, and their lengths bound frameIndex.
            target.sequences = new short[stream.readShort()][];
            
            for (int k = 0; k < target.sequences.length; ++k) {
                target.sequences[k] = new short[stream.readShort()];
                
                for (int j = 0; j < target.sequences[k].length; ++j) {
                    target.sequences[k][j] = stream.readShort();
                }
            }
            
            System.gc();
        }
        catch (Exception e) {
            e.printStackTrace();
            System.out.println(name + "加载文件数据错误");
        }
    }
}
