/*
 * Keeps static parallel arrays of images, names and reference counts that every instance shares,
 * and lets one instance give up its claim on the names it requested. Releasing lowers the count of
 * each requested name and, once a count reaches zero, rebuilds all three shared arrays without
 * that entry.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageCache {
    public int counter = 0;
    public String name = "";
    /**
     * Index j in cachedImages, cachedNames and refCounts describes one entry, so the three arrays
     * must keep the same length and order.
     */
    public static Image[] cachedImages = null;
    public static String[] cachedNames = null;
    public static int[] refCounts = null;
    public String[] requestedNames = null;
    public Image[] images = null;
    public short[][] modules = null;
    public short[][] parts = null;
    public short[][] frames = null;
    public short[][] sequences = null;

    public final void releaseUnused() {
        this.images = null;

        // requestedNames and cachedNames must be non-null here. A name that is absent from the
        // cache is skipped.
        for (int i = 0; i < this.requestedNames.length; ++i) {
            int j = 0;

            while (true) {
                if (j >= cachedNames.length) {
                    break;
                }

                // Only the first matching slot is decremented, so a name listed twice in
                // requestedNames takes two counts.
                if (this.requestedNames[i].equals(cachedNames[j])) {
                    --refCounts[j];
                    if (refCounts[j] == 0) {
                        // drop the entry from the shared cache
                        String[] newNames = new String[cachedImages.length - 1];
                        Image[] newImages = new Image[cachedImages.length - 1];
                        int[] newCounts = new int[cachedImages.length - 1];
                        int next = 0;

                        // Example: names [a, b, c] with counts [2, 1, 1], releasing b, give [a, c]
                        // with counts [2, 1].
                        for (int k = 0; k < cachedNames.length; ++k) {
                            if (k != j) {
                                newNames[next] = cachedNames[k];
                                newImages[next] = cachedImages[k];
                                newCounts[next] = refCounts[k];
                                ++next;
                            }
                        }

                        cachedNames = newNames;
                        cachedImages = newImages;
                        refCounts = newCounts;
                    }
                    break;
                }

                ++j;
            }
        }

        System.gc();
    }
}
