/*
 * Wraps message strings into lines and draws them as white text on a black 176 by 204 box centred
 * on the screen; the constructor fills the line list and sets where text starts, and draw only
 * reads them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MessageBox {
    public int top = (Screen.height - 204) / 2;
    public int left = (Screen.width - 176) / 2;
    private Vector lines = new Vector();

    public MessageBox(String[] messages) {
        this.top = (Screen.height - 204) / 2;
        this.lines.removeAllElements();

        for (int i = 0; i < messages.length; ++i) {
            // A width of 166 leaves a 5-pixel margin on each side of the 176-pixel box.
            this.addLine(messages[i], 166);
        }

        // With three lines, top becomes the box top plus 62.
        this.top = this.top + 102 - 10 - this.lines.size() * 10;
    }

    private void addLine(String text, int maxWidth) {
        DrawUtil.wrapTextByWidth(this.lines, text, maxWidth);
    }

    public final void draw(Graphics g) {
        g.setFont(DrawUtil.font);
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setColor(0);
        // The box uses its own centred top, not this.top, which marks where the text starts.
        g.fillRect(this.left, (Screen.height - 204) / 2, 176, 204);
        g.setColor(0xFFFFFF);

        for (int i = 0; i < this.lines.size(); ++i) {
            g.drawString((String) this.lines.elementAt(i), this.left + 5, this.top + i * 20, 0);
        }

    }
}
