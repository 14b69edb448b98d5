/*
 * Plays a fixed intro sequence as a state machine keyed on shotIndex: loadStep loads every image
 * at once and starts the music, update advances the sequence one step per call, draw renders
 * whatever the current state needs, and exit stops the music. loadStep must run before update or
 * draw, since both read the images and pixel arrays it fills. The sequence pans over the first
 * picture to five points, fades through white to a second picture, then slides in and crossfades
 * four overlays with captions. After that it fades through black across three more pictures and
 * finally asks owner for screen 3. update releases each image in the same call that leaves the
 * last state drawing it, so draw never reaches a released entry.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimationScene extends SceneBase
{
	public GameCanvas owner;
	/**
	 * Five full pictures, loaded from animation1.png to animation5.png; entries 1 to 3 are set to
	 * null as the sequence moves past them.
	 */
	public Image[] frames;
	public Image[] overlays;
	/**
	 * Caption images drawn at (0, 60) over frames[1], one for each crossfade stage.
	 */
	public Image[] fonts;
	/**
	 * Current fade strength from 0 to 255, copied into the top byte of every pixelBuffer entry.
	 */
	public int alpha = 0;
	public int offsetX = 0;
	public int offsetY = 0;
	/**
	 * Current state of the sequence: 0 to 27 in order, plus 100 for the short pause between pan
	 * legs.
	 */
	public int shotIndex = 0;
	/**
	 * Pixels moved on each axis per scrollToward call; scrollToward raises it after every call.
	 */
	public int scrollSpeed = 5;
	/**
	 * Counts updates for holds, pauses and the wait before the first crossfade; most states reset
	 * it when they finish.
	 */
	public int frameCounter = 0;
	/**
	 * State that the pause in state 100 resumes.
	 */
	public int returnState = 0;
	// one 240x20 strip of the full-screen fade, drawn 16 times
	public int[] pixelBuffer = new int[4800];
	/**
	 * ARGB copies of the four overlays, whose alpha bytes update edits in place to fade them; draw
	 * blends them with drawRGB.
	 */
	public int[][] overlayPixels = new int[4][];
	/**
	 * Points in frames[0] coordinates that pan states 0 to 4 visit in order, one per state.
	 */
	public int[][] targetPoints = {{280, 80}, {470, 165}, {155, 338}, {230, 620}, {542, 493}};
	
	public AnimationScene(GameCanvas owner)
	{
		this.owner = owner;
	}
	
	/**
	 * Does all loading in one call and always returns true; the fade buffer starts as white at
	 * alpha 0, so it stays invisible until state 5 raises alpha.
	 */
	public final boolean loadStep()
	{
		for(int i = 0; i < 4800; ++i)
		{
			this.pixelBuffer[i] = 0xFFFFFF;
		}

		this.frames = new Image[5];

		for(int i = 0; i < 5; ++i)
		{
			this.frames[i] = DrawUtil.loadImage("/animation/animation" + (i + 1) + ".png");
		}

		this.overlays = new Image[4];
		this.fonts = new Image[3];

		for(int i = 0; i < 3; ++i)
		{
			this.fonts[i] = DrawUtil.loadImage("/animation/font" + i + ".png");
		}

		this.overlays[0] = DrawUtil.loadImage("/animationFile/ap2.png");
		this.overlayPixels[0] = new int[this.overlays[0].getWidth() * this.overlays[0].getHeight()];
		this.overlays[0].getRGB(this.overlayPixels[0], 0, this.overlays[0].getWidth(), 0, 0, this.overlays[0].getWidth(), this.overlays[0].getHeight());
		this.overlays[1] = DrawUtil.loadImage("/animationFile/ap1.png");
		this.overlayPixels[1] = new int[this.overlays[1].getWidth() * this.overlays[1].getHeight()];
		this.overlays[1].getRGB(this.overlayPixels[1], 0, this.overlays[1].getWidth(), 0, 0, this.overlays[1].getWidth(), this.overlays[1].getHeight());
		this.overlays[2] = DrawUtil.loadImage("/animationFile/ap8.png");
		this.overlayPixels[2] = new int[this.overlays[2].getWidth() * this.overlays[2].getHeight()];
		this.overlays[2].getRGB(this.overlayPixels[2], 0, this.overlays[2].getWidth(), 0, 0, this.overlays[2].getWidth(), this.overlays[2].getHeight());
		this.overlays[3] = DrawUtil.loadImage("/animationFile/ap6.png");
		this.overlayPixels[3] = new int[this.overlays[3].getWidth() * this.overlays[3].getHeight()];
		this.overlays[3].getRGB(this.overlayPixels[3], 0, this.overlays[3].getWidth(), 0, 0, this.overlays[3].getWidth(), this.overlays[3].getHeight());

		// white pixels of the first overlay become fully transparent
		for(int i = 0; i < this.overlayPixels[0].length; ++i)
		{
			// Only the RGB part is tested, so a white pixel of any alpha ends as white at alpha 0;
			// the later fades skip white pixels, so these never appear.
			if((this.overlayPixels[0][i] & 16777215) == 16777215)
			{
				this.overlayPixels[0][i] = 0xFFFFFF;
			}
		}

		// the other overlays start fully transparent and fade in later
		for(int i = 1; i < 4; ++i)
		{
			for(int j = 0; j < this.overlayPixels[i].length; ++j)
			{
				// Keeps the colour but zeroes the alpha byte, so every pixel of these overlays
				// starts invisible.
				this.overlayPixels[i][j] = this.overlayPixels[i][j] & 16777215;
			}
		}

		// The track name and music type are set even when sound is off; playback starts only when
		// Screen.soundOn is true.
		Screen.soundPlayer.soundName = "100.mid";
		ScriptSystem.musicType = 0;
		
		if(Screen.soundOn)
		{
			Screen.soundPlayer.play(-1);
			Screen.soundPlayer.start();
		}
		
		return true;
	}

	public final void update()
	{
		int i;

		switch(this.shotIndex)
		{
			case 0:
				// Pans toward targetPoints[shotIndex]; on arrival it parks in state 100 with the
				// next leg in returnState and restarts the speed at 8, because scrollToward has
				// kept raising it.
				if(this.scrollToward(this.targetPoints[this.shotIndex][0], this.targetPoints[this.shotIndex][1]))
				{
					this.shotIndex = 100;
					this.returnState = 1;
					this.scrollSpeed = 8;
				}

				return;

			case 1:
				if(this.scrollToward(this.targetPoints[this.shotIndex][0], this.targetPoints[this.shotIndex][1]))
				{
					this.shotIndex = 100;
					this.returnState = 2;
					this.scrollSpeed = 8;
				}

				return;

			case 2:
				if(this.scrollToward(this.targetPoints[this.shotIndex][0], this.targetPoints[this.shotIndex][1]))
				{
					this.shotIndex = 100;
					this.returnState = 3;
					this.scrollSpeed = 8;
				}

				return;

			case 3:
				if(this.scrollToward(this.targetPoints[this.shotIndex][0], this.targetPoints[this.shotIndex][1]))
				{
					this.shotIndex = 100;
					this.returnState = 4;
					this.scrollSpeed = 8;
				}

				return;

			case 4:
				if(this.scrollToward(this.targetPoints[this.shotIndex][0], this.targetPoints[this.shotIndex][1]))
				{
					this.shotIndex = 100;
					// The last leg leads on to the white fade in state 5, and no pan follows, so
					// the speed is left as it is.
					this.returnState = 5;
				}

				return;

			case 5:
				// Alpha runs 20, 40, ..., 240, then 260 is clamped to 255, so the fade to white
				// takes 13 updates.
				this.alpha += 20;

				if(this.alpha >= 255)
				{
					this.alpha = 255;
					// Puts overlay 0 with its right edge at the screen's right edge, ready for the
					// slide toward x 0 in state 7.
					this.offsetX = Screen.width - this.overlays[0].getWidth();
					++this.shotIndex;
				}

				for(i = 0; i < this.pixelBuffer.length; ++i)
				{
					this.pixelBuffer[i] = this.alpha << 24 | 16777215;
				}

				return;

			case 6:
				// Same 13-step ramp in reverse over frames[1]: 255 drops by 20 to -5, which is
				// clamped to 0 and leaves the white layer invisible.
				this.alpha -= 20;

				if(this.alpha < 0)
				{
					this.alpha = 0;
					++this.shotIndex;
					this.frameCounter = 0;
				}

				for(i = 0; i < this.pixelBuffer.length; ++i)
				{
					this.pixelBuffer[i] = this.alpha << 24 | 16777215;
				}

				return;

			case 7:
				// Moves half the remaining distance each update and snaps to 0 once the half step
				// is 1, for example 100, 50, 25, 13, 7, 4, 2, then 0.
				if(this.offsetX - 0 >> 1 == 1)
				{
					this.offsetX = 0;
					++this.shotIndex;
					return;
				}

				this.offsetX -= this.offsetX - 0 >> 1;
				return;

			case 8:
				++this.frameCounter;
				boolean fadeDone = false;
				int pixelAlpha;
				int pixelRgb;

				// The counter was reset on leaving state 6, so the first 10 updates only wait;
				// from the 11th, overlay 0 fades out while overlay 1 fades in, 20 alpha per
				// update.
				if(this.frameCounter > 10)
				{
					for(i = 0; i < this.overlayPixels[0].length; ++i)
					{
						if((this.overlayPixels[0][i] & 0xFFFFFF) != 0xFFFFFF)
						{
							pixelAlpha = this.overlayPixels[0][i] >> 24 & 255;
							pixelRgb = this.overlayPixels[0][i] & 16777215;
							pixelAlpha -= 20;

							if(pixelAlpha <= 0)
							{
								pixelAlpha = 0;
								// The flag is set by the first pixel to reach its limit;
								// full-alpha pixels stepping down and zero-alpha pixels stepping
								// up by 20 both get there in 13 steps.
								fadeDone = true;
							}

							this.overlayPixels[0][i] = pixelAlpha << 24 | pixelRgb;
						}
					}

					for(i = 0; i < this.overlayPixels[1].length; ++i)
					{
						if((this.overlayPixels[1][i] & 0xFFFFFF) != 0xFFFFFF)
						{
							pixelAlpha = this.overlayPixels[1][i] >> 24 & 255;
							pixelRgb = this.overlayPixels[1][i] & 16777215;
							pixelAlpha += 20;

							if(pixelAlpha >= 255)
							{
								pixelAlpha = 255;
								fadeDone = true;
							}

							this.overlayPixels[1][i] = pixelAlpha << 24 | pixelRgb;
						}
					}

					if(fadeDone)
					{
						this.frameCounter = 0;
						// Adds 2, landing on the hold in state 10.
						this.shotIndex += 2;
						return;
					}
					break;
				}

				return;

			case 9:
				return;

			case 10:
				// Shows overlay 1 and its caption for 10 updates before the next crossfade.
				++this.frameCounter;

				if(this.frameCounter == 10)
				{
					this.frameCounter = 0;
					++this.shotIndex;
				}

				return;

			case 11:
				++this.frameCounter;
				boolean crossFadeDone = false;

				// Same crossfade as state 8 but without the initial wait: overlay 1 fades out and
				// overlay 2 fades in, then adding 2 lands on the hold in state 13.
				for(i = 0; i < this.overlayPixels[1].length; ++i)
				{
					if((this.overlayPixels[1][i] & 0xFFFFFF) != 0xFFFFFF)
					{
						pixelAlpha = this.overlayPixels[1][i] >> 24 & 255;
						pixelRgb = this.overlayPixels[1][i] & 16777215;
						pixelAlpha -= 20;

						if(pixelAlpha <= 0)
						{
							pixelAlpha = 0;
							crossFadeDone = true;
						}

						this.overlayPixels[1][i] = pixelAlpha << 24 | pixelRgb;
					}
				}

				for(i = 0; i < this.overlayPixels[2].length; ++i)
				{
					if((this.overlayPixels[2][i] & 0xFFFFFF) != 0xFFFFFF)
					{
						pixelAlpha = this.overlayPixels[2][i] >> 24 & 255;
						pixelRgb = this.overlayPixels[2][i] & 16777215;
						pixelAlpha += 20;

						if(pixelAlpha >= 255)
						{
							pixelAlpha = 255;
							crossFadeDone = true;
						}

						this.overlayPixels[2][i] = pixelAlpha << 24 | pixelRgb;
					}
				}

				if(crossFadeDone)
				{
					this.frameCounter = 0;
					this.shotIndex += 2;
					return;
				}
				break;

			case 12:
				return;

			case 13:
				++this.frameCounter;

				if(this.frameCounter == 10)
				{
					++this.shotIndex;
					this.frameCounter = 0;
				}

				return;

			case 14:
				++this.frameCounter;
				crossFadeDone = false;

				// Crossfades overlay 2 out and overlay 3 in; adding 2 lands on the hold in state
				// 16.
				for(i = 0; i < this.overlayPixels[2].length; ++i)
				{
					if((this.overlayPixels[2][i] & 0xFFFFFF) != 0xFFFFFF)
					{
						pixelAlpha = this.overlayPixels[2][i] >> 24 & 255;
						pixelRgb = this.overlayPixels[2][i] & 16777215;
						pixelAlpha -= 20;

						if(pixelAlpha <= 0)
						{
							pixelAlpha = 0;
							crossFadeDone = true;
						}

						this.overlayPixels[2][i] = pixelAlpha << 24 | pixelRgb;
					}
				}

				for(i = 0; i < this.overlayPixels[3].length; ++i)
				{
					if((this.overlayPixels[3][i] & 0xFFFFFF) != 0xFFFFFF)
					{
						pixelAlpha = this.overlayPixels[3][i] >> 24 & 255;
						pixelRgb = this.overlayPixels[3][i] & 16777215;
						pixelAlpha += 20;

						if(pixelAlpha >= 255)
						{
							pixelAlpha = 255;
							crossFadeDone = true;
						}

						this.overlayPixels[3][i] = pixelAlpha << 24 | pixelRgb;
					}
				}

				if(crossFadeDone)
				{
					this.frameCounter = 0;
					this.shotIndex += 2;
					return;
				}
				break;

			case 15:
				return;

			case 16:
				// Holds 15 updates, then clears the buffer to black at alpha 0 so that state 17
				// fades to black rather than white.
				++this.frameCounter;

				if(this.frameCounter == 15)
				{
					++this.shotIndex;

					for(i = 0; i < this.pixelBuffer.length; ++i)
					{
						this.pixelBuffer[i] = 0;
						this.alpha = 0;
					}
				}

				return;

			case 17:
				// Fades to black over the overlay scene; when it ends, the overlays, captions and
				// frames[1] are dropped in the same update that moves on to 18, whose drawing uses
				// only frames[2].
				this.alpha += 20;

				if(this.alpha > 255)
				{
					this.alpha = 255;
					++this.shotIndex;

					for(i = 0; i < this.overlays.length; ++i)
					{
						this.overlays[i] = null;
						this.overlayPixels[i] = null;
					}

					for(i = 0; i < this.fonts.length; ++i)
					{
						this.fonts[i] = null;
					}

					this.overlays = null;
					this.overlayPixels = null;
					this.fonts = null;
					this.frames[1] = null;
					this.offsetX = 0;
				}

				for(i = 0; i < this.pixelBuffer.length; ++i)
				{
					this.pixelBuffer[i] = this.alpha << 24 | 0;
				}

				return;

			case 18:
				this.alpha -= 20;

				if(this.alpha < 0)
				{
					this.alpha = 0;
					++this.shotIndex;
					this.frameCounter = 0;
				}

				for(i = 0; i < this.pixelBuffer.length; ++i)
				{
					this.pixelBuffer[i] = this.alpha << 24 | 0;
				}

				return;

			case 19:
				// Pans frames[2] left by 10 per update until its right edge meets the screen's;
				// for example, a 400-wide image on a 240-wide screen stops at -160 after 16
				// updates.
				this.offsetX -= 10;

				if(this.offsetX < Screen.width - this.frames[2].getWidth())
				{
					this.offsetX = Screen.width - this.frames[2].getWidth();
					++this.shotIndex;
					return;
				}

				return;

			case 20:
				// The counter was reset on leaving state 18, so this holds the panned view for 20
				// updates.
				++this.frameCounter;

				if(this.frameCounter == 20)
				{
					++this.shotIndex;
					return;
				}

				return;

			case 21:
				// Fades to black over frames[2], then drops it; state 22 draws frames[3] instead.
				this.alpha += 20;

				if(this.alpha > 255)
				{
					this.alpha = 255;
					++this.shotIndex;
					this.frameCounter = 0;
					this.frames[2] = null;
					this.offsetX = 0;
				}

				for(i = 0; i < this.pixelBuffer.length; ++i)
				{
					this.pixelBuffer[i] = this.alpha << 24 | 0;
				}

				return;

			case 22:
				// Holds frames[3] for 20 updates, then clears the buffer to black at alpha 0 for
				// the next fade.
				++this.frameCounter;

				if(this.frameCounter == 20)
				{
					++this.shotIndex;
					this.frameCounter = 0;

					for(i = 0; i < this.pixelBuffer.length; ++i)
					{
						this.pixelBuffer[i] = 0;
					}

					this.alpha = 0;
				}

				return;

			case 23:
				// Fades to black over frames[3] and drops it when done; from state 24 on only
				// frames[4] is drawn.
				this.alpha += 20;

				if(this.alpha > 255)
				{
					this.alpha = 255;
					this.frameCounter = 0;
					this.frames[3] = null;
					++this.shotIndex;
				}

				for(i = 0; i < this.pixelBuffer.length; ++i)
				{
					this.pixelBuffer[i] = this.alpha << 24 | 0;
				}

				return;

			case 24:
				// Fades frames[4] in from black over 13 updates.
				this.alpha -= 20;

				if(this.alpha < 0)
				{
					this.alpha = 0;
					++this.shotIndex;
					this.frameCounter = 0;
				}

				for(i = 0; i < this.pixelBuffer.length; ++i)
				{
					this.pixelBuffer[i] = this.alpha << 24 | 0;
				}

				return;

			case 25:
				// The counter was reset on leaving state 24, so frames[4] stays fully visible for
				// 25 updates.
				++this.frameCounter;

				if(this.frameCounter == 25)
				{
					++this.shotIndex;
					return;
				}

				return;

			case 26:
				// Final fade to black before the screen switch.
				this.alpha += 20;

				if(this.alpha > 255)
				{
					this.alpha = 255;
					++this.shotIndex;
					this.frameCounter = 0;
				}

				for(i = 0; i < this.pixelBuffer.length; ++i)
				{
					this.pixelBuffer[i] = this.alpha << 24 | 0;
				}

				return;

			case 27:
				// Requests screen 3 from owner on every update spent in this state.
				this.owner.switchScreen(3);
				return;

			case 100:
				// short pause, then continue with the state stored in returnState
				++this.frameCounter;

				// The counter is not reset here and nothing else changes it during the pan, so it
				// always leaves on a multiple of 3 and each pause lasts exactly 3 updates (1, 2,
				// 3, then 4, 5, 6, and so on).
				if(this.frameCounter % 3 == 0)
				{
					this.shotIndex = this.returnState;
					return;
				}
				break;
			default:
				return;
		}
	}

	/**
	 * Draws the image or images for the current state; where a fade is running, the pixelBuffer
	 * layer is blended over them through drawRGB's alpha flag.
	 */
	public final void draw(Graphics g)
	{
		switch(this.shotIndex)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 100:
				g.drawImage(this.frames[0], this.offsetX, this.offsetY, 0);

				// The strip is drawn with scan length Screen.width, so Screen.width times 20 must
				// not exceed the 4800 entries of the buffer.
				for(int i = 0; i < 16; ++i)
				{
					g.drawRGB(this.pixelBuffer, 0, Screen.width, 0, i * 20, Screen.width, 20, true);
				}

				return;

			case 6:
				g.drawImage(this.frames[1], 0, 60, 0);

				for(int i = 0; i < 16; ++i)
				{
					g.drawRGB(this.pixelBuffer, 0, Screen.width, 0, i * 20, Screen.width, 20, true);
				}

				return;

			case 7:
				g.drawImage(this.frames[1], 0, 60, 0);

				for(int i = 0; i < 16; ++i)
				{
					g.drawRGB(this.pixelBuffer, 0, Screen.width, 0, i * 20, Screen.width, 20, true);
				}

				// The overlay is drawn here as a plain image with its bottom-left corner at
				// (offsetX, 220), after the fade layer, which state 6 left at alpha 0.
				g.drawImage(this.overlays[0], this.offsetX, 220, Graphics.BOTTOM | Graphics.LEFT);
				return;

			case 8:
				g.drawImage(this.frames[1], 0, 60, 0);
				// From here on, overlays come from the ARGB arrays at x 0 with their bottom edge
				// at 220, where the slide ended; the outgoing overlay is drawn first, then the
				// incoming one over it, then the caption.
				g.drawRGB(this.overlayPixels[0], 0, this.overlays[0].getWidth(), 0, 220 - this.overlays[0].getHeight(), this.overlays[0].getWidth(), this.overlays[0].getHeight(), true);
				g.drawRGB(this.overlayPixels[1], 0, this.overlays[1].getWidth(), 0, 220 - this.overlays[1].getHeight(), this.overlays[1].getWidth(), this.overlays[1].getHeight(), true);
				g.drawImage(this.fonts[0], 0, 60, 0);
				return;

			case 9:
			case 10:
				g.drawImage(this.frames[1], 0, 60, 0);
				g.drawRGB(this.overlayPixels[1], 0, this.overlays[1].getWidth(), 0, 220 - this.overlays[1].getHeight(), this.overlays[1].getWidth(), this.overlays[1].getHeight(), true);
				g.drawImage(this.fonts[0], 0, 60, 0);
				return;

			// Default matches only values with no case of their own, so the cases listed after it
			// still apply.
			default:
				return;

			case 11:
				g.drawImage(this.frames[1], 0, 60, 0);
				g.drawRGB(this.overlayPixels[1], 0, this.overlays[1].getWidth(), 0, 220 - this.overlays[1].getHeight(), this.overlays[1].getWidth(), this.overlays[1].getHeight(), true);
				g.drawRGB(this.overlayPixels[2], 0, this.overlays[2].getWidth(), 0, 220 - this.overlays[2].getHeight(), this.overlays[2].getWidth(), this.overlays[2].getHeight(), true);
				g.drawImage(this.fonts[1], 0, 60, 0);
				return;

			case 12:
			case 13:
				g.drawImage(this.frames[1], 0, 60, 0);
				g.drawRGB(this.overlayPixels[2], 0, this.overlays[2].getWidth(), 0, 220 - this.overlays[2].getHeight(), this.overlays[2].getWidth(), this.overlays[2].getHeight(), true);
				g.drawImage(this.fonts[1], 0, 60, 0);
				return;

			case 14:
				g.drawImage(this.frames[1], 0, 60, 0);
				g.drawRGB(this.overlayPixels[2], 0, this.overlays[2].getWidth(), 0, 220 - this.overlays[2].getHeight(), this.overlays[2].getWidth(), this.overlays[2].getHeight(), true);
				g.drawRGB(this.overlayPixels[3], 0, this.overlays[3].getWidth(), 0, 220 - this.overlays[3].getHeight(), this.overlays[3].getWidth(), this.overlays[3].getHeight(), true);
				g.drawImage(this.fonts[2], 0, 60, 0);
				return;

			case 15:
			case 16:
				g.drawImage(this.frames[1], 0, 60, 0);
				g.drawRGB(this.overlayPixels[3], 0, this.overlays[3].getWidth(), 0, 220 - this.overlays[3].getHeight(), this.overlays[3].getWidth(), this.overlays[3].getHeight(), true);
				g.drawImage(this.fonts[2], 0, 60, 0);
				return;

			case 17:
				g.drawImage(this.frames[1], 0, 60, 0);
				g.drawRGB(this.overlayPixels[3], 0, this.overlays[3].getWidth(), 0, 220 - this.overlays[3].getHeight(), this.overlays[3].getWidth(), this.overlays[3].getHeight(), true);
				g.drawImage(this.fonts[2], 0, 60, 0);

				for(int i = 0; i < 16; ++i)
				{
					g.drawRGB(this.pixelBuffer, 0, Screen.width, 0, i * 20, Screen.width, 20, true);
				}

				return;

			case 18:
			case 19:
			case 20:
			case 21:
				g.drawImage(this.frames[2], this.offsetX, 0, 0);

				for(int i = 0; i < 16; ++i)
				{
					g.drawRGB(this.pixelBuffer, 0, Screen.width, 0, i * 20, Screen.width, 20, true);
				}

				return;

			case 22:
				// The screen is cleared to black before frames[3] is drawn at (0, 0), so any area
				// the image does not cover shows black.
				g.setColor(0);
				g.fillRect(0, 0, Screen.width, Screen.height);
				g.drawImage(this.frames[3], 0, 0, 0);
				return;

			case 23:
				g.setColor(0);
				g.fillRect(0, 0, Screen.width, Screen.height);
				g.drawImage(this.frames[3], 0, 0, 0);

				for(int i = 0; i < 16; ++i)
				{
					g.drawRGB(this.pixelBuffer, 0, Screen.width, 0, i * 20, Screen.width, 20, true);
				}

				return;

			case 24:
			case 25:
			case 26:
			case 27:
				// States 24 to 27 all show frames[4] under the black fade layer.
				g.drawImage(this.frames[4], 0, 0, 0);

				for(int i = 0; i < 16; ++i)
				{
					g.drawRGB(this.pixelBuffer, 0, Screen.width, 0, i * 20, Screen.width, 20, true);
				}
		}
	}

	// moves the view over the first frame toward the given point with growing speed; true once it is reached
	private boolean scrollToward(int targetX, int targetY)
	{
		// Turns the point into a view origin that places it 120 pixels from the left and 160 from
		// the top, then clamps so the view stays inside frames[0]; for example, (280, 80) becomes
		// (160, -80), and y is clamped to 0.
		targetX -= 120;
		targetY -= 160;

		if(targetX < 0)
		{
			targetX = 0;
		}

		if(targetY < 0)
		{
			targetY = 0;
		}

		if(targetX + Screen.width > this.frames[0].getWidth())
		{
			targetX = this.frames[0].getWidth() - Screen.width;
		}

		if(targetY + Screen.height > this.frames[0].getHeight())
		{
			targetY = this.frames[0].getHeight() - Screen.height;
		}

		// Each axis steps toward the negated origin by scrollSpeed and is clamped so it never
		// overshoots.
		if(this.offsetX > -targetX)
		{
			this.offsetX -= this.scrollSpeed;

			if(this.offsetX < -targetX)
			{
				this.offsetX = -targetX;
			}
		}
		else if(this.offsetX < -targetX)
		{
			this.offsetX += this.scrollSpeed;

			if(this.offsetX > -targetX)
			{
				this.offsetX = -targetX;
			}
		}

		if(this.offsetY > -targetY)
		{
			this.offsetY -= this.scrollSpeed;

			if(this.offsetY < -targetY)
			{
				this.offsetY = -targetY;
			}
		}
		else if(this.offsetY < -targetY)
		{
			this.offsetY += this.scrollSpeed;

			if(this.offsetY > -targetY)
			{
				this.offsetY = -targetY;
			}
		}

		// Speed grows by 3 on every call, arrived or not; starting at 5 with a 160-pixel leg,
		// steps of 5, 8, ..., 29 reach 153, and the tenth step of 32 is clamped to arrive exactly.
		this.scrollSpeed += 3;
		if(this.offsetX == -targetX && this.offsetY == -targetY)
		{
			return true;
		}
		
		return false;
	}

	/**
	 * This scene ignores key presses.
	 */
	public final void keyPressed(int keyCode)
	{
	}

	public final void keyReleased(int keyCode)
	{
	}

	/**
	 * Stops the music that loadStep started.
	 */
	public final void exit()
	{
		Screen.soundPlayer.stop();
	}
}
