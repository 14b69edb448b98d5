/*
 * Static drawing, image, text and random-number helpers for a MIDP canvas, built on
 * javax.microedition.lcdui Graphics, Image and Font. Most drawing helpers first set the Graphics
 * clip to their own rectangle and leave it set, so callers draw later content after resetClip or
 * their own setClip. Numbers are drawn from a horizontal strip of digit glyphs by clipping to one
 * cell and shifting the strip left by the digit times the glyph width. The pixel filters copy
 * pixels out with getRGB, rewrite each ARGB value and build a new image, leaving the source image
 * untouched. The text wrappers measure with the shared font field, and both random helpers draw
 * from the single shared Random.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Graphics, image, text and random number helpers.
 */
public final class DrawUtil
{
	/**
	 * Shared by randomRange and randomBelow, so every random value in this class comes from one
	 * sequence.
	 */
	public static final Random	random		= new Random();

	/** Small plain system font used for text measurement and wrapping */
	public static Font			font		= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/** Line height (font height + 3 px padding) */
	public static int			lineHeight	= font.getHeight() + 3;

	/** Width of a CJK character (used as the reference character width) */
	public static int			sampleCharWidth	= font.charWidth('我');

	private static final int[]	SIN_TABLE	=
	{
		0,
		1745,
		3490,
		5234,
		6976,
		8716,
		10453,
		12187,
		13917,
		15643,
		17365,
		19081,
		20791,
		22495,
		24192,
		25882,
		27564,
		29237,
		30902,
		32557,
		34202,
		35837,
		37461,
		39073,
		40674,
		42262,
		43837,
		45399,
		46947,
		48481,
		50000,
		51504,
		52992,
		54464,
		55919,
		57358,
		58779,
		60182,
		61566,
		62932,
		64279,
		65606,
		66913,
		68200,
		69466,
		70711,
		71934,
		73135,
		74314,
		75471,
		76604,
		77715,
		78801,
		79864,
		80902,
		81915,
		82904,
		83867,
		84805,
		85717,
		86603,
		87462,
		88295,
		89101,
		89879,
		90631,
		91355,
		92050,
		92718,
		93358,
		93969,
		94552,
		95106,
		95630,
		96126,
		96593,
		97030,
		97437,
		97815,
		98163,
		98481,
		98769,
		99027,
		99255,
		99452,
		99619,
		99756,
		99863,
		99939,
		99985,
		100000
	};

	public DrawUtil()
	{

	}

	/** Resets the graphics clip rectangle to the full screen. */
	public static void resetClip(Graphics g)
	{
		g.setClip(0, 0, Screen.width, Screen.height);
	}

	/** Draws a tiled background image inside a three-line bordered panel. */
	public static void drawTiledPanel(Graphics g, int x, int y, int w, int h, Image bg)
	{
		// The borders below are drawn under the clip tileImage leaves set to the panel rectangle,
		// so nothing is drawn outside it.
		tileImage(g, x, y, w, h, bg);
		for (int k = 0; k < 3; k++)
		{
			switch (k)
			{
			case 0:
				g.setColor(0x230f00);
				break;
			case 1:
				g.setColor(0xfff5cb);
				break;
			case 2:
				g.setColor(0x53471d);
				break;
			default:
				break;
			}
			// Each border starts one pixel further in, but its size shrinks by 3 per step: k = 1
			// gives w - 3, k = 2 gives w - 6.
			g.drawRect(x + k, y + k, w - (0x3 * k), h - (0x3 * k));
		}
	}

	/** Tiles an image in 16 px steps within the specified region. */
	public static void tileImage(Graphics g, int x, int y, int w, int h, Image tile)
	{
		g.setClip(x, y, w, h);
		// One extra row and column cover any remainder; for h = 40 that is 3 rows (48 px), and the
		// clip trims the excess 8 px. Tiles are stepped 16 px apart whatever the tile image's
		// size.
		int rows = (h >> 4) + 1;
		int cols = (w >> 4) + 1;
		int solid = 0;
		for (int row = 0; row < rows; row++)
		{
			for (int col = 0; col < cols; col++)
			{
				// Anchor 20 is Graphics.TOP | Graphics.LEFT, so each tile's top-left corner sits
				// on the grid point.
				g.drawImage(tile, x + (col << 4), y + (row << 4), 20);
			}
		}
	}

	/** Draws a filled bar in one color with its corner pixels left out. */
	public static void drawBeveledBar(Graphics g, int x, int y, int w, int h, int color)
	{
		g.setClip(x, y, w, h);
		g.setColor(color);
		// Starting one column in and stopping one column short leaves the side columns to the two
		// lines below, which stop one pixel short of top and bottom, so the four corner pixels
		// stay unpainted.
		g.fillRect(x + 1, y, w - 2, h);

		g.drawLine(x, 1 + y, x, (y + h) - 2); // left edge
		g.drawLine((x + w) - 1, 1 + y, (x + w) - 1, (y + h) - 2); // right edge
	}

	/** Draws a panel with an outer and inner fill and two highlight lines; adds corners when an image is given. */
	public static void drawPanelFrame(Graphics g, int x, int y, int w, int h, Image cornerImg)
	{
		g.setClip(x, y, w, h);
		g.setColor(0x423515);
		g.fillRect(x + 1, y, w - 2, h); // outer fill

		g.setColor(0x3a2919);
		g.fillRect(x + 2, y + 1, w - 4, h - 2); // inner fill

		g.setColor(0xe3dbac);
		g.drawLine(x + 1, y + 1, (x + w) - 1, y + 1); // top highlight line
		g.drawLine(x + 1, (y + h) - 2, (x + w) - 1, (y + h) - 2); // bottom highlight line

		// drawCorners sets no clip, so the corners are limited to the panel rectangle set above.
		if (cornerImg != null)
		{
			drawCorners(g, x, y, w, h, cornerImg);
		}
	}

	/** Draws 8 nested filled rectangles, each in its own color. */
	public static void drawConcentricRects(Graphics g, int x, int y, int w, int h)
	{
		g.setClip(x, y, w, h);
		// Each pass is inset 1 px on every side and paints over the previous one, leaving 1 px
		// rings with the last color filling the middle; for w = 20 the final rectangle is 6 px
		// wide.
		for (int k = 0; k < 8; k++)
		{
			switch (k)
			{
			case 0:
				g.setColor(0);
				break;
			case 1:
				g.setColor(0x59520c);
				break;
			case 2:
				g.setColor(0xfaf3af);
				break;
			case 3:
				g.setColor(0x867259);
				break;
			case 4:
				g.setColor(0x230f00);
				break;
			case 5:
				g.setColor(0xfff5cb);
				break;
			case 6:
				g.setColor(0x53471d);
				break;
			case 7:
				g.setColor(0xd2bdac);
				break;
			default:
				break;
			}

			g.fillRect(x + k, y + k, w - (2 * k), h - (2 * k));
		}
	}

	/** Draws the four corner tiles (top-left, top-right, bottom-left, bottom-right). */
	public static void drawCorners(Graphics g, int x, int y, int w, int h, Image cornerImg)
	{
		// Each corner copies the whole corner image and sits flush in its corner of the rectangle,
		// the transforms mirroring one image into four orientations.
		drawRegionTile(g, cornerImg, 0, 0, cornerImg.getWidth(), cornerImg.getHeight(), x, y, 0); // top-left (no transform)
		drawRegionTile(g, cornerImg, 0, 0, cornerImg.getWidth(), cornerImg.getHeight(), (x + w) - cornerImg.getWidth(), y, 2); // top-right (H_REFLECTED)
		drawRegionTile(g, cornerImg, 0, 0, cornerImg.getWidth(), cornerImg.getHeight(), x, (y + h) - cornerImg.getHeight(), 1); // bottom-left (V_REFLECTED)
		drawRegionTile(g, cornerImg, 0, 0, cornerImg.getWidth(), cornerImg.getHeight(), (x + w) - cornerImg.getWidth(), (y + h) - cornerImg.getHeight(), 3); // bottom-right (both)
	}

	/** Converts an image to grayscale using RGB standard weights (R:0.299, G:0.587, B:0.114). Preserves alpha. */
	public static Image toGrayscale(Image src)
	{
		int w = src.getWidth();
		int h = src.getHeight();
		int[] buf = new int[w * h];
		int gray = 0;
		int r = 0;
		int g = 0;
		int b = 0;
		int a = 0;
		// Uses the image width as scan length, so pixel (px, py) is at index py * w + px.
		src.getRGB(buf, 0, w, 0, 0, w, h);
		for (int py = 0; py < h; py++)
		{
			for (int px = 0; px < w; px++)
			{
				int pix = buf[py * w + px];
				// The right shift sign-extends the top byte, but shifting it back left by 24
				// restores the original alpha bits exactly.
				a = ((pix & 0xff000000) >> 24) << 24;
				r = (pix & 0xff0000) >> 16;
				g = (pix & 0xff00) >> 8;
				b = pix & 0xff;
				// Example: 0x80FF0000 gives gray = (int) (0.299 * 255) = 76 = 0x4C, so the pixel
				// becomes 0x804C4C4C with its alpha kept.
				gray = (int) (0.299 * r + 0.587 * g + 0.114 * b);
				r = gray << 16;
				g = gray << 8;
				b = gray;
				buf[py * w + px] = a | r | g | b;
			}

		}
		src = null; // discard
		// processAlpha is true so the preserved alpha bytes take effect in the new image.
		src = Image.createRGBImage(buf, w, h, true);
		return src;
	}

	/** Darkens an image in RGB space (R:0.599, G:0.7, B:0.4). Preserves alpha. */
	public static Image toDarkened(Image src)
	{
		int w = src.getWidth();
		int h = src.getHeight();
		int[] buf = new int[w * h];
		int gray = 0;
		int r = 0;
		int g = 0;
		int b = 0;
		int a = 0;
		src.getRGB(buf, 0, w, 0, 0, w, h);
		for (int py = 0; py < h; py++)
		{
			for (int px = 0; px < w; px++)
			{
				int pix = buf[py * w + px];
				a = ((pix & 0xff000000) >> 24) << 24;
				// Each channel is scaled and truncated on its own: 0xFFC86432 becomes 0xFF774614
				// (200 to 119, 100 to 70, 50 to 20).
				r = (int) (0.599 * ((pix & 0xff0000) >> 16)) << 16;
				g = (int) (0.7 * ((pix & 0xff00) >> 8)) << 8;
				b = (int) (0.4 * (pix & 0xff));
				buf[py * w + px] = a | r | g | b;
			}
		}
		src = null;
		src = Image.createRGBImage(buf, w, h, true);
		return src;
	}

	/** Inverts an image (255 - channel value). Preserves alpha. */
	public static Image invertImage(Image src)
	{
		int w = src.getWidth();
		int h = src.getHeight();
		int[] buf = new int[w * h];
		int r = 0;
		int g = 0;
		int b = 0;
		int a = 0;
		src.getRGB(buf, 0, w, 0, 0, w, h);
		for (int py = 0; py < h; py++)
		{
			for (int px = 0; px < w; px++)
			{
				int pix = buf[py * w + px];
				a = ((pix & 0xff000000) >> 24) << 24;
				// Example: 0xFF102030 becomes 0xFFEFDFCF, with the alpha byte left as it was.
				r = (255 - ((pix & 0xff0000) >> 16)) << 16;
				g = (255 - ((pix & 0xff00) >> 8)) << 8;
				b = 255 - (pix & 0xff);
				buf[py * w + px] = a | r | g | b;
			}
		}
		src = null;
		src = Image.createRGBImage(buf, w, h, true);
		return src;
	}

	/** Loads a PNG resource and overwrites the chunk data following its header chunk with the contents of a .bin file. */
	private static Image loadPatchedImage(String pngPath, String binPath)
	{
		try
		{
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			// Both resources are resolved through the Object class, so the paths are expected to
			// be absolute. A missing resource makes the read fail, and the catch below then
			// returns null.
			InputStream is = new Object().getClass().getResourceAsStream(pngPath);
			int c = 0;
			while ((c = is.read()) != -1)
			{
				bout.write(c);
			}
			byte[] png = bout.toByteArray();

			is.close();

			is = new Object().getClass().getResourceAsStream(binPath);

			DataInputStream dis = new DataInputStream(is);

			// The .bin file starts with a big-endian int count; count + 4 bytes follow and are all
			// read into the patch.
			byte[] patch = new byte[dis.readInt() + 4];

			for (int i = 0; i < patch.length; i++)
			{
				patch[i] = dis.readByte();
			}
			dis.close();

			int pos = 0;
			byte len24 = png[8];
			byte len16 = png[9];
			byte len8 = png[10];
			byte len0 = png[11];
			// Turns each signed byte into its unsigned value 0..255, for example -1 becomes 255.
			int bits24 = len24 < 0 ? 128 + (128 + len24) : len24;
			int bits16 = len16 < 0 ? 128 + (128 + len16) : len16;
			int bits8 = len8 < 0 ? 128 + (128 + len8) : len8;
			int bits0 = len0 < 0 ? 128 + (128 + len0) : len0;
			int headerLength = (bits24 << 24) | (bits16 << 16) | (bits8 << 8) | bits0;
			// Bytes 8 to 11 hold the length of the first PNG chunk after the 8-byte signature; 12
			// + 8 + length steps over the signature, that chunk's length and type fields, its data
			// and its CRC, landing on the next chunk.
			pos += 12 + (8 + headerLength);
			pos++;
			pos++;
			pos++;
			pos++; // skip the following chunk's length

			pos += 4;

			// Writes over the second chunk from its data onward; patch bytes running past the end
			// of png throw, and the catch turns that into a null result.
			for (int k = 0; k < patch.length; k++)
			{
				png[pos] = patch[k];
				pos++;
			}

			return Image.createImage(png, 0, png.length);
		}
		catch (Exception e)
		{
			// Every failure, from reading, patching or decoding, is printed with the PNG path and
			// reported to the caller as null.
			System.out.println(pngPath);
			e.printStackTrace();

			return null;
		}
	}

	/** Combines two bytes into a 16-bit short (upper = bits 8-15, lower = bits 0-7). */
	public static final short bytesToShort(byte high, byte low)
	{
		short i = 0;
		// Masking with 0xFF stops a negative byte from sign-extending; high 0x12 and low (byte)
		// 0xFF give 0x12FF.
		i = (short) (i | (high & 0xFF) << 8);
		i = (short) (i | low & 0xFF);
		return i;
	}

	/**
	 * Draws value as exactly digitCount digits left to right from x, padding with leading zeros
	 * and dropping higher digits. numImg is read as ten glyphs of width digitW side by side, with
	 * 0 at the left.
	 */
	public static void drawNumberLeft(Graphics g, Image numImg, int x, int y, int digitW, int digitH, int digitCount, int value)
	{
		int divisor = 10;
		// Makes divisor 10 to the power digitCount, which overflows int once digitCount reaches
		// 10.
		for (int cnt = 0; cnt < digitCount - 1; cnt++)
		{
			divisor *= 10;
		}

		for (int d = 0; d < digitCount; d++)
		{
			g.setClip(x + (d * digitW), y, digitW, digitH);
			// Digit extraction for digitCount 3 and value 47: 47 % 1000 / 100 = 0, 47 % 100 / 10 =
			// 4, 47 % 10 / 1 = 7, drawn as 047.
			g.drawImage(numImg, x + (d * digitW) - (digitW * ((value % divisor) / (divisor / 10))), y, 0);
			divisor /= 10;
		}
	}

	/**
	 * Same digit extraction as drawNumberLeft, but x is the right edge and the digitCount cells
	 * end just before it.
	 */
	public static void drawNumberRight(Graphics g, Image numImg, int x, int y, int digitW, int digitH, int digitCount, int value)
	{
		int divisor = 10;
		for (int cnt = 0; cnt < digitCount - 1; cnt++)
		{
			divisor *= 10;
		}

		for (int d = 0; d < digitCount; d++)
		{
			// With digitCount 3, digitW 8 and x 100 the cells start at 76, 84 and 92.
			g.setClip(x - ((digitCount - d) * digitW), y, digitW, digitH);
			g.drawImage(numImg, x - ((digitCount - d) * digitW) - (digitW * ((value % divisor) / (divisor / 10))), y, 0);
			divisor /= 10;
		}
	}

	/**
	 * Like drawNumberLeft, but cells are spacing apart while each clip stays digitW wide, so
	 * spacing can leave gaps or overlaps.
	 */
	public static void drawNumberSpaced(Graphics g, Image numImg, int x, int y, int digitW, int digitH, int digitCount, int value, int spacing)
	{
		int divisor = 10;
		for (int cnt = 0; cnt < digitCount - 1; cnt++)
		{
			divisor *= 10;
		}

		for (int d = 0; d < digitCount; d++)
		{
			g.setClip(x + (d * spacing), y, digitW, digitH);
			g.drawImage(numImg, x + (d * spacing) - (digitW * ((value % divisor) / (divisor / 10))), y, 0);
			divisor /= 10;
		}
	}

	/**
	 * Right-edge form of drawNumberSpaced: cells lie at x - (digitCount - d) * spacing.
	 */
	public static void drawNumberSpacedRight(Graphics g, Image numImg, int x, int y, int digitW, int digitH, int digitCount, int value, int spacing)
	{
		int divisor = 10;
		for (int cnt = 0; cnt < digitCount - 1; cnt++)
		{
			divisor *= 10;
		}

		for (int d = 0; d < digitCount; d++)
		{
			g.setClip(x - ((digitCount - d) * spacing), y, digitW, digitH);
			g.drawImage(numImg, x - ((digitCount - d) * spacing) - (digitW * ((value % divisor) / (divisor / 10))), y, 0);
			divisor /= 10;
		}
	}

	/** Returns the number of digits in value. */
	public static int digitCount(int value)
	{
		int count = 0;
		// Counts divisions until one digit remains, so 1234 gives 4, and 0 or any negative value
		// gives 1.
		while (value > 9)
		{
			value /= 10;
			count++;
		}
		return count + 1;
	}

	/** Combines four bytes into a 32-bit int (big-endian byte order). */
	public static final int bytesToInt(byte byte1, byte byte2, byte byte3, byte byte4)
	{
		int result = 0;
		// Big-endian: bytes 0x01, 0x02, 0x03, 0xFF give 0x010203FF; the masks keep negative bytes
		// from sign-extending.
		result |= (byte1 & 255) << 24;
		result |= (byte2 & 255) << 16;
		result |= (byte3 & 255) << 8;
		result |= byte4 & 255;
		return result;
	}

	/** Draws a slanted line from (x, y) down and to the left; red when style is 3, otherwise white. */
	public static final void drawSlash(Graphics g, int size, int x, int y, int tileStyle)
	{
		g.setColor(tileStyle == 3 ? 16711680 : 16777215); // red or white

		// The line falls two pixels per pixel left; size 4 ends at (x - 3, y + 7).
		g.drawLine(x, y, x - (size - 1), y + ((size << 1) - 1)); // top-right to bottom-left
	}

	/** Returns a random value in the range min..max (inclusive). */
	public static final int randomRange(int min, int max)
	{
		int rnd = random.nextInt();
		// The unsigned shift clears the sign bit so the remainder is never negative; min 3, max 5
		// gives 3, 4 or 5. max equal to min - 1 divides by zero.
		return (rnd >>>= 1) % (max - min + 1) + min;
	}

	/** Returns a random value in the range 0..bound (exclusive). */
	public static final int randomBelow(int bound)
	{
		// The cleared sign bit keeps the result non-negative; bound 0 throws ArithmeticException.
		return (random.nextInt() >>> 1) % bound;
	}

	/** Loads an image from resources. On failure, loads a patched image via loadPatchedImage. */
	public static Image loadImage(String path)
	{
		Image img = null;

		try
		{
			// The fallback path expects names like "/dir/hero~red.png": the part before the tilde
			// plus ".png" is the PNG, and the text between the tilde and the first dot names a
			// .bin file under /plate/.
			img = Image.createImage(path);
		}
		catch (Exception e)
		{
			String binPath = "";
			String charName = "";
			try
			{
				// Example: "/dir/hero~red.png" gives charName "/dir/hero.png" and binPath
				// "/plate/red.bin".
				int pos = path.indexOf("~");
				System.out.println(path + " checking plate...");

				charName = path.substring(0, pos);
				charName += ".png";

				binPath = path.substring(pos + 1, path.indexOf("."));
				binPath = "/plate/" + binPath + ".bin";

				System.out.println(charName + " replace " + binPath);
			}
			catch (Exception e2)
			{
				e2.printStackTrace();
			}

			// Called even when parsing threw, with whatever names had been built; any failure
			// inside it yields null.
			img = loadPatchedImage(charName, binPath);
		}

		return img;
	}

	/** Draws a string with a 1px border in the 8 surrounding directions, then the text color on top. */
	public static void drawOutlinedString(Graphics g, String text, int x, int y, int borderColor, int textColor, int anchor)
	{
		// The eight offset copies in borderColor form a 1 px halo, and the final draw in textColor
		// covers the middle; Graphics is left set to textColor.
		g.setColor(borderColor);
		g.drawString(text, x - 1, y - 1, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x + 1, y - 1, anchor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x - 1, y + 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.drawString(text, x + 1, y + 1, anchor);

		g.setColor(textColor);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * Parses a string into output, wrapping at the given pixel width.
	 * mode 0: character-by-character wrap. mode 1: word-by-word wrap on spaces.
	 */
	public static void wrapText(Vector out, String text, int maxWidth, int mode)
	{
		int startIdx = 0;
		if (mode == 0)
		{
			// Grows the line one character at a time until its width reaches maxWidth, then emits
			// it without the character that overflowed. Empty text adds nothing.
			for (int pos = 0; pos < text.length(); pos++)
			{
				if (pos == text.length() - 1)
				{
					// The last character closes the current line; if adding it reaches the limit
					// it goes onto a line of its own.
					if (font.substringWidth(text, startIdx, pos + 1 - startIdx) >= maxWidth)
					{
						out.addElement(text.substring(startIdx, pos));
						out.addElement(text.substring(pos, pos + 1));
					}
					else
					{
						out.addElement(text.substring(startIdx, pos + 1));
					}
				}
				else
				{
					// The overflowing character starts the next line. If a single character is
					// already as wide as maxWidth, an empty line is emitted first.
					if (font.substringWidth(text, startIdx, pos + 1 - startIdx) >= maxWidth)
					{
						out.addElement(text.substring(startIdx, pos));
						startIdx = pos;
					}
				}
			}
		}
		else if (mode == 1)
		{
			int wordStart = 0;
			Vector words = new Vector();
			int spacePos = 0;

			// Split words by spaces
			while ((spacePos = text.indexOf(' ', wordStart)) != -1)
			{
				// Consecutive spaces yield empty words, and the text after the last space is
				// always added, even when empty.
				words.addElement(text.substring(startIdx, spacePos));
				wordStart = spacePos + 1;
				startIdx = wordStart;
			}
			words.addElement(text.substring(startIdx));

			// Wrap words
			StringBuffer buf = new StringBuffer();

			for (int wordIdx = 0; wordIdx < words.size(); wordIdx++)
			{
				// Width is measured as the buffered line, including its trailing space, plus the
				// new word without one. A first word wider than maxWidth makes an empty line be
				// emitted before it.
				if ((font.stringWidth(buf.toString()) + font.stringWidth((String) words.elementAt(wordIdx))) > maxWidth)
				{
					out.addElement(buf.toString());
					buf.delete(0, buf.length());
				}

				buf.append((String) words.elementAt(wordIdx));
				buf.append(' '); // add space at the end of each word

				// Every emitted line keeps the trailing space appended after its last word.
				if (wordIdx == words.size() - 1)
				{
					out.addElement(buf.toString());
					buf.delete(0, buf.length());
				}

			}
		}
	}

	/** Wraps at the pixel width (character level). */
	public static void wrapTextByWidth(Vector out, String text, int maxWidth)
	{
		int startIdx = 0;
		// Same algorithm as mode 0 of wrapText.
		for (int pos = 0; pos < text.length(); pos++)
		{
			if (pos == text.length() - 1)
			{
				if (font.substringWidth(text, startIdx, pos + 1 - startIdx) >= maxWidth)
				{
					out.addElement(text.substring(startIdx, pos));
					out.addElement(text.substring(pos, pos + 1));
				}
				else
				{
					out.addElement(text.substring(startIdx, pos + 1));
				}
			}
			else
			{
				if (font.substringWidth(text, startIdx, pos + 1 - startIdx) >= maxWidth)
				{
					out.addElement(text.substring(startIdx, pos));
					startIdx = pos;
				}
			}
		}
	}

	/**
	 * Draws the digits from least significant, right to left. Without rightAlign the last digit's
	 * cell is at x and the number grows leftward; with it, the first digit's cell is at x + digitW
	 * and the number grows rightward.
	 */
	public static void drawNumberAligned(Graphics g, Image numImg, int value, int x, int y, int digitW, int digitH, boolean rightAlign)
	{
		int drawX = 0;
		int digitIdx = 0;
		int div = 1;

		if (rightAlign)
		{
			// Integer.toString counts a minus sign too, so negative values shift one extra cell.
			x += Integer.toString(value).length() * digitW;
		}

		// The digitIdx == 0 test makes 0 draw one "0". For 305 the loop sees 5, then 0, then 3,
		// and stops when 305 / 1000 is 0.
		while (value / div != 0 || digitIdx == 0)
		{
			drawX = x - digitIdx * digitW;
			g.setClip(drawX, y, digitW, digitH);
			drawX -= digitW * ((value / div) % 10);
			g.drawImage(numImg, drawX, y, 20);

			digitIdx++;
			div *= 10;
		}
	}

	/**
	 * Same right-to-left digit loop as drawNumberAligned, with cells spacing apart. lastCenter
	 * true puts the first digit at x; false puts the last digit at x - spacing.
	 */
	public static void drawNumberCentered(Graphics g, Image numImg, int value, int x, int y, int digitW, int digitH, int spacing, boolean lastCenter)
	{
		int drawX = 0;
		int digitIdx = 0;
		int div = 1;

		// Example: value 42, spacing 10, x 100 with lastCenter true gives x = 110, so 2 is drawn
		// at 110 and 4 at 100.
		x = lastCenter ? x + (Integer.toString(value).length() * spacing - spacing) : x - spacing;

		while (value / div != 0 || digitIdx == 0)
		{
			drawX = x - digitIdx * spacing;
			g.setClip(drawX, y, digitW, digitH);
			drawX -= digitW * ((value / div) % 10);
			g.drawImage(numImg, drawX, y, 20);

			digitIdx++;
			div *= 10;
		}
	}

	/** Draws frame `phase` of a horizontal image strip. */
	public static void drawTileShiftX(Graphics g, Image img, int phase, int x, int y, int w, int h)
	{
		g.setClip(x, y, w, h);
		// Shifting left by phase * w shows the frame at that column; phase 2 with w 16 shows image
		// columns 32 to 47.
		g.drawImage(img, x - phase * w, y, 20);
	}

	/** Draws frame `phase` of a vertical image strip. */
	public static void drawTileShiftBack(Graphics g, Image img, int phase, int x, int y, int w, int h)
	{
		g.setClip(x, y, w, h);
		// Shifting up by phase * h shows frame row phase inside the clip.
		g.drawImage(img, x, y - phase * h, 20);
	}

	/** Draws the frame at column phaseX and row phaseY of an image grid. */
	public static void drawTileShiftXY(Graphics g, Image img, int phaseY, int phaseX, int x, int y, int w, int h)
	{
		g.setClip(x, y, w, h);
		// Note the argument order: phaseY comes before phaseX.
		g.drawImage(img, x - phaseX * w, y - phaseY * h, 20);
	}

	/** Direct drawRegion call (no clip change). */
	public static void drawRegionTile(Graphics g, Image img, int srcX, int srcY, int srcW, int srcH, int destX, int destY, int transform)
	{
		// Anchor 0 is treated as top-left, so destX and destY are the top-left of the transformed
		// region.
		g.drawRegion(img, srcX, srcY, srcW, srcH, transform, destX, destY, 0);
	}

	/** Returns base * numerator / denominator, computed in 64 bits. */
	public static int scaleValue(int base, int numerator, int denominator)
	{
		// The two factors of 1000 cancel; the long math keeps base * numerator from overflowing.
		// Example: 300, 2, 3 gives 600000 / 3000 = 200. A zero denominator throws
		// ArithmeticException.
		return (int) ((long) base * 1000L * numerator / ((long) denominator * 1000L));
	}

	/** Draws a rounded rectangle in ringColor with an inner rounded fill in fillColor. */
	public static void drawFramedRect(Graphics g, int x, int y, int w, int h, int ringColor, int fillColor)
	{
		// Two overlapping fills form a rectangle with its corner pixels left out; the inner pair
		// repeats this 2 px further in.
		g.setClip(0, 0, Screen.width, Screen.height);
		g.setColor(ringColor);
		g.fillRect(x + 1, y, w - 2, h);
		g.fillRect(x, y + 1, w, h - 2);
		g.setColor(fillColor);
		g.fillRect(x + 3, y + 2, w - 6, h - 4);
		g.fillRect(x + 2, y + 3, w - 4, h - 6);
	}

	/**
	 * Draws a vertical scroll bar of track length visible, scrolled by startIndex steps over total
	 * - height positions. Without an image it draws a plain thumb; with one, sbImg supplies the
	 * end caps (columns 0 and 13) and the thumb (from column 26).
	 */
	public static void drawScrollBarVertical(Graphics g, int x, int y, int total, int visible, int startIndex, int height, Image sbImg)
	{
		g.setClip(0, 0, Screen.width, Screen.height);

		if (sbImg == null)
		{
			g.setColor(0x2a);
			g.drawRect(x - 1, y - 3, 2, visible + 6);
			g.setColor(0xc3ce8e);
			g.drawRect(x - 1, y - 3, 2, visible + 6);
			g.setColor(0x220000);
			// unit is pixels per scroll step in 16.16 fixed point; visible 100 with total - height
			// 20 gives 5 px per step, so startIndex 4 puts the thumb 20 px down, 5 px tall (never
			// less than 1).
			int unit = (visible << 16) / ((total - height) > 0 ? (total - height) : 1);
			g.fillRect(x - 1, y + ((startIndex * unit) >> 16), 3, (unit >> 16) < 1 ? 1 : (unit >> 16));
			g.setColor(0xc3ce8e);
			g.drawRect(x - 2, y - 1 + ((startIndex * unit) >> 16), 4, ((unit >> 16) < 1 ? 1 : (unit >> 16)) + 1);
			return;
		}

		int trackW = 14;
		int remain = total - height;
		if (remain <= 0)
		{
			remain = 1;
		}
		// The track background extends 14 px above and below the scroll range to sit behind the
		// two caps.
		int trackH = visible + 14 * 2;

		g.setColor(0xccc4b9);
		g.fillRect(x, y - 14, trackW, trackH);

		// Each cap clip is 13 px wide, and the image offset picks which 13-column slice appears.
		g.setClip(x, y - 14, 13, 14);
		g.drawImage(sbImg, x, y - 14, 0);

		g.setClip(x, y + visible, 13, 14);
		g.drawImage(sbImg, x - 13, y + visible, 0);

		g.setClip(0, 0, Screen.width, Screen.height);

		// Whole pixels per scroll step, used to choose the thumb size.
		int trackStep = visible / (remain > 0 ? remain : 1);

		int stepFixed = 0;
		int divisor = 1;
		int thumbH;

		// Below 14 px per step the thumb is held at 14 px and the remaining visible - 14 px is
		// spread over remain - 1 steps, so the last index reaches the bottom. Example: visible
		// 100, remain 20 gives step (86 << 16) / 19; index 19 lands at 85, ending the thumb at 99.
		if (trackStep < 14)
		{
			thumbH = 14;
			stepFixed = ((visible - 14) << 16);
			divisor = remain - 1;
		}
		else
		{
			thumbH = trackStep;
			stepFixed = (visible << 16);
			divisor = remain;
		}

		stepFixed /= divisor;

		// Thumbs taller than 14 px are stretched from the 14-row thumb graphic: rows 0 to 8 on
		// top, rows 9 and 10 repeated, rows 11 to 13 at the bottom.
		if (trackStep > 14)
		{
			g.setClip(x, y + ((startIndex * stepFixed) >> 16), 13, 9);
			g.drawImage(sbImg, x - 26, y + ((startIndex * stepFixed) >> 16), 0);

			// Each slice shifts the image so its rows 9 and 10 land at offset i.
			for (int i = 9; i < thumbH - 3; i += 2)
			{
				g.setClip(x, y + ((startIndex * stepFixed) >> 16) + i, 13, 2);
				g.drawImage(sbImg, x - 26, y + ((startIndex * stepFixed) >> 16) + i - 9, 0);
			}

			g.setClip(x, y + ((startIndex * stepFixed) >> 16) + thumbH - 3, 13, 3);
			g.drawImage(sbImg, x - 26, y + ((startIndex * stepFixed) >> 16) + thumbH - 3 - 11, 0);
		}
		else
		{
			g.setClip(x, y + ((startIndex * stepFixed) >> 16), 13, 14);
			g.drawImage(sbImg, x - 26, y + ((startIndex * stepFixed) >> 16), 0);
		}
	}

	/**
	 * Variant with 14 by 14 caps (image columns 0 and 14), a drawn track of two light lines around
	 * a dark 2 px centre, and a 10 px wide thumb taken from image column 28.
	 */
	public static void drawScrollBarVerticalTrack(Graphics g, int x, int y, int total, int visible, int startIndex, int height, Image sbImg)
	{
		g.setClip(0, 0, Screen.width, Screen.height);

		int trackW = 14;
		int remain = total - height;
		if (remain <= 0)
		{
			remain = 1;
		}

		g.setClip(x, y - trackW, trackW, trackW);
		g.drawImage(sbImg, x, y - trackW, 0);

		g.setClip(x, y + visible, trackW, trackW);
		g.drawImage(sbImg, x - trackW, y + visible, 0);

		g.setClip(0, 0, Screen.width, Screen.height);

		g.setColor(0xc3ce8e);
		g.fillRect(x + 5, y, 1, visible); //line

		g.fillRect(x + 8, y, 1, visible); //line

		g.setColor(0x2a);
		g.fillRect(x + 6, y, 2, visible);

		int trackStep = visible / (remain > 0 ? remain : 1);

		int stepFixed = 0;
		int divisor = 1;
		int thumbH;

		// The minimum thumb here is 17 px (trackW + 3), spread the same way as in
		// drawScrollBarVertical.
		if (trackStep < trackW + 3)
		{
			thumbH = trackW + 3;
			stepFixed = ((visible - (trackW + 3)) << 16);
			divisor = remain - 1;
		}
		else
		{
			thumbH = trackStep;
			stepFixed = (visible << 16);
			divisor = remain;
		}

		stepFixed /= divisor;

		if (trackStep > trackW + 3)
		{
			int thumbStartX = x + 2;
			int thumbStartY = y + ((startIndex * stepFixed) >> 16);

			g.setClip(thumbStartX, thumbStartY, trackW - 4, 9);
			// The thumb graphic is 17 rows: rows 0 to 8 for the top, 9 and 10 repeated, and 11 to
			// 16 for the last six rows.
			g.drawImage(sbImg, thumbStartX - trackW - 14, thumbStartY, 0);

			for (int i = 9; i < thumbH - 6; i += 2)
			{
				g.setClip(thumbStartX, thumbStartY + i, trackW - 4, 2);
				g.drawImage(sbImg, thumbStartX - trackW - 14, thumbStartY + i - 9, 0);
			}

			g.setClip(thumbStartX, thumbStartY + thumbH - 6, trackW - 4, 6);
			g.drawImage(sbImg, thumbStartX - trackW - 14, thumbStartY + thumbH - 6 - 11, 0);
		}
		else
		{
			g.setClip(x + 2, y + ((startIndex * stepFixed) >> 16), trackW - 4, trackW + 3);
			g.drawImage(sbImg, x + 2 - trackW - 14, y + ((startIndex * stepFixed) >> 16), 0);
		}
	}

	/**
	 * Horizontal counterpart of drawScrollBarVerticalTrack, with scroll range visible along x and
	 * width in place of height.
	 */
	public static void drawScrollBarHorizontal(Graphics g, int x, int y, int total, int visible, int startIndex, int width, Image sbImg)
	{
		g.setClip(0, 0, Screen.width, Screen.height);

		if (sbImg == null)
		{
			g.setColor(0xfaff99);
			g.drawLine(x, y - 2, x, y + visible + 2);

			g.setColor(0xffc00e);
			g.drawRect(x - 1, y - 3, 2, visible + 6);

			// Same 16.16 pixels-per-step computation as the vertical fallback.
			int unit = (visible << 16) / ((total - width) > 0 ? (total - width) : 1);

			g.setColor(0xfaff99);
			g.fillRect(x, y + ((startIndex * unit) >> 16), 1, (unit >> 16) < 1 ? 1 : (unit >> 16));

			g.setColor(0xff8c00);
			g.drawRect(x - 1, y - 1 + ((startIndex * unit) >> 16), 2, ((unit >> 16) < 1 ? 1 : (unit >> 16)) + 2);

			return;
		}

		int trackW = 14;
		int remain = total - width;
		if (remain <= 0)
		{
			remain = 1;
		}

		// The left cap comes from image columns 0 to 13 and the right cap from columns 14 to 27.
		g.setClip(x - trackW, y, trackW, trackW);
		g.drawImage(sbImg, x - trackW, y, 0);

		g.setClip(x + visible, y, trackW, trackW);
		g.drawImage(sbImg, x + visible - trackW, y, 0);

		g.setClip(0, 0, Screen.width, Screen.height);

		g.setColor(0x0e201f);
		g.fillRect(x, y + 4, visible, trackW - 8);

		int trackStep = visible / (remain > 0 ? remain : 1);

		int stepFixed = 0;
		int divisor = 1;
		int thumbW;

		if (trackStep < trackW + 3)
		{
			thumbW = trackW + 3;
			stepFixed = ((visible - (trackW + 3)) << 16);
			divisor = remain - 1;
		}
		else
		{
			thumbW = trackStep;
			stepFixed = (visible << 16);
			divisor = remain;
		}

		stepFixed /= divisor;

		if (trackStep > trackW + 3)
		{
			int thumbStartX = x + ((startIndex * stepFixed) >> 16);
			int thumbStartY = y + 2;

			// The thumb's first 9 columns come from image columns 28 to 36, the repeated slices
			// from 37 and 38, and the final 6 columns from 46 to 51.
			g.setClip(thumbStartX, thumbStartY, 9, trackW - 4);
			g.drawImage(sbImg, thumbStartX - trackW - 14, thumbStartY, 0);

			for (int i = 9; i < thumbW - 6; i += 2)
			{
				g.setClip(thumbStartX + i, thumbStartY, 2, trackW - 4);
				g.drawImage(sbImg, thumbStartX + i - 9 - trackW - 14, thumbStartY, 0);
			}

			g.setClip(thumbStartX + thumbW - 6, thumbStartY, 6, trackW - 4);
			g.drawImage(sbImg, thumbStartX + thumbW - 6 - 11 - trackW - 14 - 1, thumbStartY, 0);
		}
		else
		{
			g.setClip(x + ((startIndex * stepFixed) >> 16), y + 2, trackW + 3, trackW - 4);
			g.drawImage(sbImg, x + ((startIndex * stepFixed) >> 16) - trackW - 14, y + 2, 0);
		}
	}

	/**
	 * Three fills, each inset 1 px, leave a 1 px outerColor ring, a 1 px midColor ring and an
	 * innerColor interior; the first color argument is the innermost.
	 */
	public static final void drawInsetBox(Graphics g, int innerColor, int outerColor, int midColor, int x, int y, int w, int h)
	{
		g.setClip(x, y, w, h);
		g.setColor(outerColor);
		g.fillRect(x, y, w, h);

		g.setColor(midColor);
		g.fillRect(x + 1, y + 1, w - 2, h - 2);

		g.setColor(innerColor);
		g.fillRect(x + 2, y + 2, w - 4, h - 4);
	}

	/** Nested rects with 4 colors: background + 3 border layers. */
	public static void drawLayeredRect(Graphics g, int bgColor, int outerColor, int midColor, int innerColor, int x, int y, int w, int h)
	{
		// drawRect(w - 1) covers w pixels, so the three rings sit at insets 0, 1 and 2 over the
		// bgColor fill.
		g.setClip(x, y, w, h);
		g.setColor(bgColor);
		g.fillRect(x, y, w, h);

		g.setColor(outerColor);
		g.drawRect(x, y, w - 1, h - 1);
		g.setColor(midColor);
		g.drawRect(x + 1, y + 1, w - 3, h - 3);
		g.setColor(innerColor);
		g.drawRect(x + 2, y + 2, w - 5, h - 5);
	}

	/** One-pixel outline with the corner pixels left out (4 edges). */
	public static void drawOutlineBox(Graphics g, int x, int y, int w, int h, int color)
	{
		g.setClip(x, y, w, h);
		g.setColor(color);
		// Each edge stops one pixel short of both ends, so the four corner pixels stay unpainted.
		g.drawLine(x + 1, y, x + w - 2, y);
		g.drawLine(x + 1, y + h - 1, x + w - 2, y + h - 1);
		g.drawLine(x, y + 1, x, y + h - 2);
		g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 2);
	}

	/** Standard decorated panel: bg + 3 borders + 4 corners. */
	public static void drawPanel(Graphics g, int x, int y, int w, int h, Image cornerImg)
	{
		// The middle ring is drawn in the highlight color between two rings of the darker color.
		g.setClip(x, y, w, h);
		g.setColor(0x1d5d);
		g.fillRect(x, y, w, h);
		g.setColor(0x2a);
		g.drawRect(x, y, w - 1, h - 1);
		g.drawRect(x + 2, y + 2, w - 5, h - 5);
		g.setColor(0xecd45c);
		g.drawRect(x + 1, y + 1, w - 3, h - 3);
		if (cornerImg != null)
		{
			drawPanelCorners(g, x, y, w, h, cornerImg);
		}
	}

	/** Draw 4 corner decorations (20x20 region of the corner image). */
	public static void drawPanelCorners(Graphics g, int x, int y, int w, int h, Image cornerImg)
	{
		// All four corners use the 20 by 20 region starting at column 20 of the corner image,
		// mirrored by the transform. No clip is set, so they are limited by the caller's clip.
		drawRegionTile(g, cornerImg, 20, 0, 20, 20, x, y, 0);
		drawRegionTile(g, cornerImg, 20, 0, 20, 20, x + w - 20, y, 2);
		drawRegionTile(g, cornerImg, 20, 0, 20, 20, x, y + h - 20, 1);
		drawRegionTile(g, cornerImg, 20, 0, 20, 20, x + w - 20, y + h - 20, 3);
	}

	/** Draw bottom 2 corners only. */
	public static void drawBottomCorners(Graphics g, int x, int y, int w, int h, Image cornerImg)
	{
		// Same region and transforms as the lower two corners of drawPanelCorners.
		drawRegionTile(g, cornerImg, 20, 0, 20, 20, x, y + h - 20, 1);
		drawRegionTile(g, cornerImg, 20, 0, 20, 20, x + w - 20, y + h - 20, 3);
	}

	/** drawPanel variant without fill: borders + corners only. */
	public static void drawPanelBorder(Graphics g, int x, int y, int w, int h, Image cornerImg)
	{
		// Draws the same three rings as drawPanel without filling the interior, leaving it as
		// drawn before.
		g.setClip(x, y, w, h);
		g.setColor(0x2a);
		g.drawRect(x, y, w - 1, h - 1);
		g.drawRect(x + 2, y + 2, w - 5, h - 5);
		g.setColor(0xecd45c);
		g.drawRect(x + 1, y + 1, w - 3, h - 3);
		if (cornerImg != null)
		{
			drawPanelCorners(g, x, y, w, h, cornerImg);
		}
	}

	/** Returns whether the gold reaches value; when it does not and purchase slot 7 is 1, first calls downloadGame(0). */
	public static boolean isLevelReached(int value)
	{
		// held holds the value from before the call below; only the first test uses it.
		int held = GameMenu.gold;
		boolean unlocked = held >= value;
		if (!unlocked && PaymentMenu.purchaseCounts[7] == 1)
		{
			GameCanvas.gameState.open(0);
		}
		// Reads GameMenu.gold again rather than held, so the result reflects the field after
		// GameCanvas.gameState.open(0) returns.
		if (GameMenu.gold >= value)
		{
			return true;
		}
		return false;
	}
}
