/*
 * Holds one tile map in static state and draws it through a ring-buffered off-screen image.
 * loadMap reads a .mbin grid of two-layer tile ids and transform flags plus a per-tile attribute
 * file, then centres the view on ScriptSystem's entry tile and fills the buffer. scroll shifts
 * pixel offsets; each time a whole 24-pixel tile crosses, it repaints only the buffer row or
 * column that wrapped, and paintView stitches the four buffer quadrants back into screen order.
 * isBlocked answers collision queries in map pixels, and drawSprites repaints nearby upper-layer
 * tiles over a sprite. Every method reads the shared statics, so loadMap must run first.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
   public static Graphics mapGraphics = null;
   public static Image mapImage = null;
   public static byte mapId;
   public static Image tileset = null;
   /**
    * Pixel position of each tile id inside tileset. Index 0 is unused because id 0 means an empty
    * cell.
    */
   public static int[] tileSrcX = null;
   public static int[] tileSrcY = null;
   /**
    * Indexed [row][col]. Each short packs the lower-layer tile id in its high byte and the
    * upper-layer id in its low byte. Both are read back with & 255, so ids run 0 to 255 and 0
    * means empty.
    */
   public static short[][] tiles = null;
   /**
    * Bits 0-1 hold the lower layer's transform code and bits 2-3 the upper layer's; 0 means draw
    * untransformed.
    */
   public static byte[][] tileFlags = null;
   /**
    * Indexed by tile id, and slot 0 stays 0 so empty cells carry no attribute. Bit 1 makes a
    * lower-layer tile block, bit 2 makes an upper-layer tile block, and bit 4 keeps an upper-layer
    * tile from being redrawn over sprites.
    */
   public static byte[] tileAttributes = null;
   public static int mapPixelWidth = 0;
   public static int mapPixelHeight = 0;
   /**
    * Buffer column and row currently at the right and bottom of the view. The slot after each,
    * modulo viewCols or viewRows, holds startCol or startRow.
    */
   public static int lastViewCol = 0;
   public static int lastViewRow = 0;
   /**
    * Screen position of the buffer's leading tile edge. A negative value hides part of that tile,
    * e.g. -24 hides it completely.
    */
   public static int offsetX = 0;
   public static int offsetY = 0;
   public static int startCol = 0;
   public static int startRow = 0;
   public static int viewCols = 0;
   public static int viewRows = 0;
   public static int bufferWidth = 0;
   public static int bufferHeight = 0;
   /**
    * Pixels moved per scroll call, applied on both axes. With a divisor of 24 such as 8, the
    * offsets land exactly on the 0 and -24 thresholds.
    */
   public static int scrollStepX = 8;
   public static int scrollStepY = 8;
   /**
    * (dx, dy) pairs for isBlocked. They probe a box 14 pixels wide, from 16 pixels above the point
    * down to 1 above it, at its four corners and in its middle column.
    */
   private static byte[] probeOffsets = new byte[]{-7, -16, 7, -16, -7, -1, 7, -1, 0, -16, 0, -1};
   /**
    * (dx, dy) tile offsets for drawSprites: 3 columns by 4 rows, from three tiles above the
    * sprite's tile down to its own row.
    */
   private static byte[] smallAreaOffsets = new byte[]{-1, -3, 0, -3, 1, -3, -1, -2, 0, -2, 1, -2, -1, -1, 0, -1, 1, -1, -1, 0, 0, 0, 1, 0};
   /**
    * 19 offsets: the small area widened to five columns on the two rows just above the sprite's
    * tile, plus one extra row below it.
    */
   private static byte[] largeAreaOffsets = new byte[]{-1, -3, 0, -3, 1, -3, -2, -2, -1, -2, 0, -2, 1, -2, 2, -2, -2, -1, -1, -1, 0, -1, 1, -1, 2, -1, -1, 0, 0, 0, 1, 0, -1, 1, 0, 1, 1, 1};

   /**
    * Drops the tileset and tile grid for collection; tileFlags, tileAttributes and the mapImage
    * buffer stay. It must only follow a load, since it walks tiles without a null check.
    */
   public static final void clearMap() {
      tileset = null;
      tileSrcX = null;
      tileSrcY = null;

      for(int i = 0; i < tiles.length; ++i) {
         tiles[i] = null;
      }

      tiles = null;
   }

   /**
    * Reading must finish before updateViewport, which sizes and fills the buffer from tiles. Any
    * exception is printed and swallowed, so a failed read keeps whatever statics were already
    * assigned and skips the viewport.
    */
   public static final void loadMap() {
      try {
         readMapFile("/scene/" + ScriptSystem.sceneName + ".mbin");
         updateViewport();
      } catch (Exception exception) {
         exception.printStackTrace();
         System.out.println("--------------------------------------------MapSystem readMap have a Error-------------------------------------------------------->>>Error");
      }

   }

   /**
    * Layout: map id byte, one skipped byte, row count, column count, then two row-major passes
    * over the grid with a tile byte and a flag byte per cell. The counts are signed bytes, so a
    * map has at most 127 tiles per side.
    */
   private static final void readMapFile(String path) throws Exception {
      DataInputStream dataInputStream = new DataInputStream(" ".getClass().getResourceAsStream(path));
      int byteValue = dataInputStream.readByte();
      mapId = (byte)byteValue;
      tileset = null;
      tileset = Image.createImage("/scene/" + mapId + ".png");
      // unused header byte
      dataInputStream.readByte();
      byte tileRows = dataInputStream.readByte();
      byte tileCols = dataInputStream.readByte();
      tiles = null;
      tiles = new short[tileRows][tileCols];
      mapPixelWidth = tileCols * 24;
      mapPixelHeight = tileRows * 24;
      tileFlags = new byte[tileRows][tileCols];

      // phase 0 reads the lower layer (high byte), phase 1 the upper layer (low byte)
      for(int phase = 0; phase < 2; ++phase) {
         for(int row = 0; row < tiles.length; ++row) {
            for(int col = 0; col < tiles[0].length; ++col) {
               int flagColIndex;
               int tileValue;
               short[] tileRow;
               int tileColIndex;
               if (phase == 0) {
                  tileRow = tiles[row];
                  tileColIndex = col;
                  // readByte sign-extends: 0x80 becomes -128, and -32768 after the shift. The
                  // later >> 8 & 255 recovers 128, so the sign never reaches the id.
                  tileValue = dataInputStream.readByte() << 8;
               } else {
                  tileRow = tiles[row];
                  tileColIndex = col;
                  // The low byte is read unsigned so that OR-ing it in leaves the high byte
                  // intact.
                  tileValue = tileRow[col] | dataInputStream.readUnsignedByte();
               }

               tileRow[tileColIndex] = (short)tileValue;
               // the file's transform codes 1 and 2 are swapped
               byte flags = dataInputStream.readByte();
               if (flags == 1) {
                  flags = 2;
               } else if (flags == 2) {
                  flags = 1;
               }

               byte[] flagRow;
               if (phase == 0) {
                  flagRow = tileFlags[row];
                  flagColIndex = col;
                  byteValue = flags;
               } else {
                  flagRow = tileFlags[row];
                  flagColIndex = col;
                  // Upper-layer flags go into bits 2-3, beside the lower layer's bits 0-1.
                  byteValue = flagRow[col] | flags << 2;
               }

               flagRow[flagColIndex] = (byte)byteValue;
            }
         }
      }

      // Tile ids number tileset cells from 1 in row-major order. For a tileset 4 tiles wide, id 1
      // is at (0,0), id 4 at (72,0) and id 5 at (0,24).
      int widthTiles = tileset.getWidth() / 24;
      int heightTiles = tileset.getHeight() / 24;
      tileSrcX = new int[widthTiles * heightTiles + 1];
      tileSrcY = new int[widthTiles * heightTiles + 1];
      int tileIndex = 1;

      int src;
      for(src = 0; src < tileset.getHeight(); src += 24) {
         for(int row = 0; row < tileset.getWidth(); row += 24) {
            tileSrcX[tileIndex] = row;
            tileSrcY[tileIndex] = src;
            ++tileIndex;
         }
      }

      // Comes after the tile count is known, because that count sizes tileAttributes.
      loadAttributes(mapId);
      dataInputStream.close();
      System.out.println("-------------------------Map read over!!!---------------------->>>OK");
   }

   private static void loadAttributes(int mapId) throws Exception {
      DataInputStream dataInputStream = new DataInputStream(" ".getClass().getResourceAsStream("/scene/" + mapId + ".ibin"));
      // One attribute byte is read per tile id, from 1 up to the tileset count; slot 0 is never
      // filled.
      tileAttributes = new byte[tileSrcX.length];

      for(int i = 1; i < tileSrcX.length; ++i) {
         tileAttributes[i] = dataInputStream.readByte();
      }

      dataInputStream.close();
   }

   /**
    * Makes the view one tile wider than the screen, plus one more when the screen is not a whole
    * number of tiles; a 240 by 320 screen gives 11 columns and 15 rows. The view is centred on the
    * entry tile, pulled back from the right or bottom edge, then clamped at 0. When neither edge
    * applies, offsetX and offsetY keep their earlier values.
    */
   private static void updateViewport() {
      try {
         viewCols = Screen.width / 24 + 1;
         viewRows = Screen.height / 24 + 1;
         if (Screen.width % 24 != 0) {
            ++viewCols;
         }

         if (Screen.height % 24 != 0) {
            ++viewRows;
         }

         startCol = ScriptSystem.entryX - (viewCols >> 1);
         startRow = ScriptSystem.entryY - (viewRows >> 1);
         // Example: 20 columns, entryX 18, viewCols 11. startCol goes 13, then 13 - (5 - 2) = 10,
         // then 9 because 11 is odd. Buffer columns 9..19 drawn from x -24 leave columns 10..19
         // filling 240 pixels up to the map's edge.
         if (ScriptSystem.entryX + (viewCols >> 1) >= tiles[0].length) {
            offsetX = -24;
            startCol -= (viewCols >> 1) - (tiles[0].length - ScriptSystem.entryX);
            if (viewCols % 2 != 0) {
               --startCol;
            }
         }

         // Runs after the edge pull so a map narrower than the view still starts at column 0.
         if (startCol <= 0) {
            startCol = 0;
            offsetX = 0;
         }

         if (ScriptSystem.entryY + (viewRows >> 1) >= tiles.length) {
            offsetY = -24;
            startRow -= (viewRows >> 1) - (tiles.length - ScriptSystem.entryY);
            if (viewRows % 2 != 0) {
               --startRow;
            }
         }

         if (startRow <= 0) {
            startRow = 0;
            offsetY = 0;
         }

         redrawBuffer();
      } catch (Exception exception) {
         exception.printStackTrace();
      }

   }

   /**
    * The buffer image is created once and reused, so its size follows the first viewport computed.
    * A full redraw resets the ring seam: with lastViewCol and lastViewRow at the last index,
    * buffer cell (c, r) holds map cell (startCol + c, startRow + r).
    */
   public static final void redrawBuffer() {
      if (mapImage == null) {
         bufferWidth = 24 * viewCols;
         bufferHeight = 24 * viewRows;
         mapImage = Image.createImage(bufferWidth, bufferHeight);
         mapGraphics = mapImage.getGraphics();
      }

      mapGraphics.setColor(0);
      mapGraphics.setClip(0, 0, bufferWidth, bufferHeight);
      mapGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
      lastViewCol = viewCols - 1;
      lastViewRow = viewRows - 1;

      int tileId;
      int row;
      for(row = 0; row < viewRows && row < tiles.length && startRow + row < tiles.length; ++row) {
         for(int col = 0; col < viewCols && col < tiles[0].length && startCol + col < tiles[0].length; ++col) {
            // The 24-pixel clip lets an untransformed tile be drawn as the whole tileset shifted
            // so the wanted cell lands in the clip. Transformed tiles go through
            // DrawUtil.drawRegionTile with the 2-bit code instead.
            mapGraphics.setClip(col * 24, row * 24, 24, 24);
            tileId = tiles[startRow + row][startCol + col] >> 8 & 255;
            if (tileId != 0) {
               if ((tileFlags[startRow + row][startCol + col] & 3) == 0) {
                  mapGraphics.drawImage(tileset, col * 24 - tileSrcX[tileId], row * 24 - tileSrcY[tileId], 20);
               } else {
                  DrawUtil.drawRegionTile(mapGraphics, tileset, tileSrcX[tileId], tileSrcY[tileId], 24, 24, col * 24, row * 24, tileFlags[startRow + row][startCol + col] & 3);
               }
            }

            tileId = tiles[startRow + row][startCol + col] & 255;
            // Upper-layer ids above 200 are left out of the buffer.
            if (tileId != 0 && tileId <= 200) {
               if ((tileFlags[startRow + row][startCol + col] >> 2 & 3) == 0) {
                  mapGraphics.drawImage(tileset, col * 24 - tileSrcX[tileId], row * 24 - tileSrcY[tileId], 20);
               } else {
                  DrawUtil.drawRegionTile(mapGraphics, tileset, tileSrcX[tileId], tileSrcY[tileId], 24, 24, col * 24, row * 24, tileFlags[startRow + row][startCol + col] >> 2 & 3);
               }
            }
         }
      }

   }

   /**
    * Unrolls the ring buffer with four clipped draws. The part from the seam (lastViewCol + 1) *
    * 24 to the right edge goes first, then buffer columns 0..lastViewCol, and rows work the same
    * way. Example: viewCols 11 and lastViewCol 3 give effectiveWidth 264 - 96 = 168, so buffer
    * columns 4..10 start at offsetX and columns 0..3 at offsetX + 168. Right after redrawBuffer,
    * effectiveWidth is 0 and the whole buffer comes from the second draw.
    */
   public static final void paintView(Graphics graphics) {
      int effectiveWidth = bufferWidth - (lastViewCol + 1) * 24;
      int effectiveHeight = bufferHeight - (lastViewRow + 1) * 24;
      // The white fill covers any screen area the buffer does not reach.
      graphics.setColor(-1);
      graphics.fillRect(0, 0, Screen.width, Screen.height);
      graphics.setClip(offsetX, offsetY, effectiveWidth, effectiveHeight);
      graphics.drawImage(mapImage, offsetX - (lastViewCol + 1) * 24, offsetY - (lastViewRow + 1) * 24, 20);
      graphics.setClip(offsetX + effectiveWidth, offsetY, bufferWidth - effectiveWidth, effectiveHeight);
      graphics.drawImage(mapImage, offsetX + effectiveWidth, offsetY - (lastViewRow + 1) * 24, 20);
      graphics.setClip(offsetX, offsetY + effectiveHeight, effectiveWidth, bufferHeight - effectiveHeight);
      graphics.drawImage(mapImage, offsetX - (lastViewCol + 1) * 24, offsetY + effectiveHeight, 20);
      graphics.setClip(offsetX + effectiveWidth, offsetY + effectiveHeight, bufferWidth - effectiveWidth, bufferHeight - effectiveHeight);
      graphics.drawImage(mapImage, offsetX + effectiveWidth, offsetY + effectiveHeight, 20);
   }

   /**
    * Map column of the view's middle tile, using the same half-width as the centring in
    * updateViewport.
    */
   public static final int getCenterX() {
      return startCol + (viewCols >> 1);
   }

   public static final int getCenterY() {
      return startRow + (viewRows >> 1);
   }

   /**
    * Takes a point in map pixels and returns 1 if blocked, 0 if not. Points within 7 pixels of a
    * map edge always block. Otherwise each of the six probes is turned into a tile, and the point
    * blocks if any in-range probe hits a lower-layer id with attribute bit 1 or an upper-layer id
    * with bit 2. Example: (30, 50) probes (23, 34) first, which is column 0, row 1.
    */
   public static final int isBlocked(int x, int y) {
      if (x >= 7 && y >= 7 && x <= mapPixelWidth - 7 && y <= mapPixelHeight - 7) {
         int tileX = 0;
         int tileY = 0;
         int lowerId = 0;
         int upperId = 0;

         for(byte probe = 0; probe < 12; probe = (byte)(probe + 2)) {
            tileX = (x + probeOffsets[probe]) / 24;
            tileY = (y + probeOffsets[probe + 1]) / 24;
            if (tileX >= 0 && tileX < tiles[0].length && tileY >= 0 && tileY < tiles.length) {
               lowerId = tiles[tileY][tileX] >> 8 & 255;
               if ((tileAttributes[lowerId] & 1) != 0) {
                  return 1;
               }

               upperId = tiles[tileY][tileX] & 255;
               if ((tileAttributes[upperId] & 2) != 0) {
                  return 1;
               }
            }
         }

         return 0;
      } else {
         return 1;
      }
   }

   // redraws the upper-layer tiles around a sprite so they cover it
   public static final void drawSprites(Graphics graphics, int screenX, int screenY, boolean large) {
      // screenX and screenY are screen pixels. Subtracting offsetX/offsetY and dividing by 24
      // gives the view-relative tile, and startCol/startRow turn that into a map tile. totalCells
      // is the length of the chosen offset table, two entries per cell.
      int screenTileX = 0;
      int screenTileY = 0;
      int absoluteTileX = 0;
      int absoluteTileY = 0;
      int depth = 0;
      int totalCells = large ? 38 : 24;

      for(int i = 0; i < totalCells; i += 2) {
         screenTileX = (screenX - offsetX) / 24 + (large ? largeAreaOffsets : smallAreaOffsets)[i];
         screenTileY = (screenY - offsetY) / 24 + (large ? largeAreaOffsets : smallAreaOffsets)[i + 1];
         absoluteTileX = startCol + screenTileX;
         absoluteTileY = startRow + screenTileY;
         if (absoluteTileX >= 0 && absoluteTileX < tiles[0].length && absoluteTileY >= 0 && absoluteTileY < tiles.length) {
            int tileId;
            // Confines each redraw to its own cell. The last clip set stays in force after the
            // method returns, so the caller resets it.
            graphics.setClip(screenTileX * 24 + offsetX, screenTileY * 24 + offsetY, 24, 24);
            tileId = tiles[absoluteTileY][absoluteTileX] & 255;
            if (tileId != 0 && tileId <= 200 && (tileAttributes[tileId] & 4) == 0) {
               depth = absoluteTileY * 24 + 24 - (screenY - offsetY + startRow * 24 - 48);
               int lowerTileId;
               // Tiles more than 12 pixels below that line always cover the sprite. Shallower ones
               // cover it only when the upper-layer id in the row beneath is nonzero and lacks
               // attribute bit 4.
               if (depth > 12) {
                  if ((tileFlags[absoluteTileY][absoluteTileX] >> 2 & 3) == 0) {
                     graphics.drawImage(tileset, screenTileX * 24 - tileSrcX[tileId] + offsetX, screenTileY * 24 - tileSrcY[tileId] + offsetY, 20);
                  } else {
                     DrawUtil.drawRegionTile(graphics, tileset, tileSrcX[tileId], tileSrcY[tileId], 24, 24, screenTileX * 24 + offsetX, screenTileY * 24 + offsetY, tileFlags[absoluteTileY][absoluteTileX] >> 2 & 3);
                  }
               } else if (absoluteTileY + 1 < tiles.length && (lowerTileId = tiles[absoluteTileY + 1][absoluteTileX] & 255) != 0 && (tileAttributes[lowerTileId] & 4) == 0) {
                  if ((tileFlags[absoluteTileY][absoluteTileX] >> 2 & 3) == 0) {
                     graphics.drawImage(tileset, screenTileX * 24 - tileSrcX[tileId] + offsetX, screenTileY * 24 - tileSrcY[tileId] + offsetY, 20);
                  } else {
                     DrawUtil.drawRegionTile(graphics, tileset, tileSrcX[tileId], tileSrcY[tileId], 24, 24, screenTileX * 24 + offsetX, screenTileY * 24 + offsetY, tileFlags[absoluteTileY][absoluteTileX] >> 2 & 3);
                  }
               }
            }
         }
      }

   }

   /**
    * Direction 0 raises offsetY to bring rows above into view, 1 lowers it for rows below, and 2
    * and 3 do the same for columns on the left and right. When a whole tile crosses, only the
    * wrapped buffer row or column is repainted and the seam moves. moved is set true on every
    * path, so the result is always true.
    */
   public static final boolean scroll(int direction) {
      boolean moved = false;
      int tileId = 0;
      int slot = 0;
      switch(direction) {
      case 0:
         offsetY += scrollStepX;
         // At the top edge the offset is only clamped to 0, since no row above exists to load.
         if (startRow <= 0) {
            if (offsetY >= 0) {
               offsetY = 0;
            }
         } else if (offsetY >= 0) {
            // Reaching 0 means the top row has fully entered the screen. Jumping back to -24 with
            // startRow one lower shows the same picture, because the new top row now sits one tile
            // above the screen.
            offsetY = -24;
            --startRow;

            for(int i = 0; i < viewCols; ++i) {
               // Map column startCol + i lives in buffer column (i + lastViewCol + 1) % viewCols,
               // because the column after the seam holds startCol. The new top row overwrites slot
               // lastViewRow, which held the bottom row that just left, and the decrement below
               // makes that slot the new top.
               slot = (i + lastViewCol + 1) % viewCols;
               mapGraphics.setClip(slot * 24, lastViewRow * 24, 24, 24);
               mapGraphics.setColor(0);
               mapGraphics.fillRect(slot * 24, lastViewRow * 24, 24, 24);
               // A cell is painted only when slot is below the map's column count; otherwise it
               // stays black.
               if (slot < tiles[0].length) {
                  tileId = tiles[startRow][startCol + i] >> 8 & 255;
                  if (tileId != 0) {
                     if ((tileFlags[startRow][startCol + i] & 3) == 0) {
                        mapGraphics.drawImage(tileset, slot * 24 - tileSrcX[tileId], lastViewRow * 24 - tileSrcY[tileId], 20);
                     } else {
                        DrawUtil.drawRegionTile(mapGraphics, tileset, tileSrcX[tileId], tileSrcY[tileId], 24, 24, slot * 24, lastViewRow * 24, tileFlags[startRow][startCol + i] & 3);
                     }
                  }

                  tileId = tiles[startRow][startCol + i] & 255;
                  if (tileId != 0 && tileId <= 200) {
                     if ((tileFlags[startRow][startCol + i] >> 2 & 3) == 0) {
                        mapGraphics.drawImage(tileset, slot * 24 - tileSrcX[tileId], lastViewRow * 24 - tileSrcY[tileId], 20);
                     } else {
                        DrawUtil.drawRegionTile(mapGraphics, tileset, tileSrcX[tileId], tileSrcY[tileId], 24, 24, slot * 24, lastViewRow * 24, tileFlags[startRow][startCol + i] >> 2 & 3);
                     }
                  }
               }
            }

            --lastViewRow;
            if (lastViewRow < 0) {
               lastViewRow = viewRows - 1;
            }
         }
         break;
      case 1:
         offsetY -= scrollStepX;
         // At the bottom edge, the offset is clamped so the screen's lower edge stops at
         // mapPixelHeight. With 30 rows (720 pixels), startRow 15 and a 320-pixel screen, offsetY
         // stops at 360 + 320 - 720 = -40.
         if (startRow + viewRows >= tiles.length) {
            if (startRow * 24 - offsetY + Screen.height >= mapPixelHeight) {
               offsetY = startRow * 24 + Screen.height - mapPixelHeight;
            }
         } else if (offsetY <= -24) {
            // Passing -24 means the top row has left the screen. The offset returns to 0, the seam
            // advances onto the slot that held that row, and the slot receives map row startRow +
            // viewRows, the first row below the buffer, before startRow increases.
            offsetY = 0;
            ++lastViewRow;
            if (lastViewRow >= viewRows) {
               lastViewRow = 0;
            }

            for(int i = 0; i < viewCols; ++i) {
               slot = (i + lastViewCol + 1) % viewCols;
               mapGraphics.setClip(slot * 24, lastViewRow * 24, 24, 24);
               mapGraphics.setColor(0);
               mapGraphics.fillRect(slot * 24, lastViewRow * 24, 24, 24);
               if (slot < tiles[0].length) {
                  tileId = tiles[startRow + viewRows][startCol + i] >> 8 & 255;
                  if (tileId != 0) {
                     if ((tileFlags[startRow + viewRows][startCol + i] & 3) == 0) {
                        mapGraphics.drawImage(tileset, slot * 24 - tileSrcX[tileId], lastViewRow * 24 - tileSrcY[tileId], 20);
                     } else {
                        DrawUtil.drawRegionTile(mapGraphics, tileset, tileSrcX[tileId], tileSrcY[tileId], 24, 24, slot * 24, lastViewRow * 24, tileFlags[startRow + viewRows][startCol + i] & 3);
                     }
                  }

                  tileId = tiles[startRow + viewRows][startCol + i] & 255;
                  if (tileId != 0 && tileId <= 200) {
                     if ((tileFlags[startRow + viewRows][startCol + i] >> 2 & 3) == 0) {
                        mapGraphics.drawImage(tileset, slot * 24 - tileSrcX[tileId], lastViewRow * 24 - tileSrcY[tileId], 20);
                     } else {
                        DrawUtil.drawRegionTile(mapGraphics, tileset, tileSrcX[tileId], tileSrcY[tileId], 24, 24, slot * 24, lastViewRow * 24, tileFlags[startRow + viewRows][startCol + i] >> 2 & 3);
                     }
                  }
               }
            }

            ++startRow;
         }
         break;
      case 2:
         offsetX += scrollStepX;
         // The column cases mirror the row cases. Case 2 fills buffer column lastViewCol with map
         // column startCol before the seam moves back, case 3 fills the advanced seam column with
         // startCol + viewCols, and rows map to slots through (i + lastViewRow + 1) % viewRows.
         if (startCol <= 0) {
            if (offsetX >= 0) {
               offsetX = 0;
            }
         } else if (offsetX >= 0) {
            offsetX = -24;
            --startCol;

            for(int i = 0; i < viewRows; ++i) {
               slot = (i + lastViewRow + 1) % viewRows;
               mapGraphics.setClip(lastViewCol * 24, slot * 24, 24, 24);
               mapGraphics.setColor(0);
               mapGraphics.fillRect(lastViewCol * 24, slot * 24, 24, 24);
               if (slot < tiles.length) {
                  tileId = tiles[startRow + i][startCol] >> 8 & 255;
                  if (tileId != 0) {
                     if ((tileFlags[startRow + i][startCol] & 3) == 0) {
                        mapGraphics.drawImage(tileset, lastViewCol * 24 - tileSrcX[tileId], slot * 24 - tileSrcY[tileId], 20);
                     } else {
                        DrawUtil.drawRegionTile(mapGraphics, tileset, tileSrcX[tileId], tileSrcY[tileId], 24, 24, lastViewCol * 24, slot * 24, tileFlags[startRow + i][startCol] & 3);
                     }
                  }

                  tileId = tiles[startRow + i][startCol] & 255;
                  if (tileId != 0 && tileId <= 200) {
                     if ((tileFlags[startRow + i][startCol] >> 2 & 3) == 0) {
                        mapGraphics.drawImage(tileset, lastViewCol * 24 - tileSrcX[tileId], slot * 24 - tileSrcY[tileId], 20);
                     } else {
                        DrawUtil.drawRegionTile(mapGraphics, tileset, tileSrcX[tileId], tileSrcY[tileId], 24, 24, lastViewCol * 24, slot * 24, tileFlags[startRow + i][startCol] >> 2 & 3);
                     }
                  }
               }
            }

            --lastViewCol;
            if (lastViewCol < 0) {
               lastViewCol = viewCols - 1;
            }
         }
         break;
      case 3:
         offsetX -= scrollStepX;
         // Right-edge clamp, as for the bottom: the screen's right edge stops at mapPixelWidth.
         if (startCol + viewCols >= tiles[0].length) {
            if (startCol * 24 - offsetX + Screen.width >= mapPixelWidth) {
               offsetX = startCol * 24 + Screen.width - mapPixelWidth;
            }
         } else if (offsetX <= -24) {
            offsetX = 0;
            ++lastViewCol;
            if (lastViewCol >= viewCols) {
               lastViewCol = 0;
            }

            for(int i = 0; i < viewRows; ++i) {
               slot = (i + lastViewRow + 1) % viewRows;
               mapGraphics.setClip(lastViewCol * 24, slot * 24, 24, 24);
               mapGraphics.setColor(0);
               mapGraphics.fillRect(lastViewCol * 24, slot * 24, 24, 24);
               if (slot < tiles.length) {
                  tileId = tiles[startRow + i][startCol + viewCols] >> 8 & 255;
                  if (tileId != 0) {
                     if ((tileFlags[startRow + i][startCol + viewCols] & 3) == 0) {
                        mapGraphics.drawImage(tileset, lastViewCol * 24 - tileSrcX[tileId], slot * 24 - tileSrcY[tileId], 20);
                     } else {
                        DrawUtil.drawRegionTile(mapGraphics, tileset, tileSrcX[tileId], tileSrcY[tileId], 24, 24, lastViewCol * 24, slot * 24, tileFlags[startRow + i][startCol + viewCols] & 3);
                     }
                  }

                  tileId = tiles[startRow + i][startCol + viewCols] & 255;
                  if (tileId != 0 && tileId <= 200) {
                     if ((tileFlags[startRow + i][startCol + viewCols] >> 2 & 3) == 0) {
                        mapGraphics.drawImage(tileset, lastViewCol * 24 - tileSrcX[tileId], slot * 24 - tileSrcY[tileId], 20);
                     } else {
                        DrawUtil.drawRegionTile(mapGraphics, tileset, tileSrcX[tileId], tileSrcY[tileId], 24, 24, lastViewCol * 24, slot * 24, tileFlags[startRow + i][startCol + viewCols] >> 2 & 3);
                     }
                  }
               }
            }

            ++startCol;
         }
      }

      moved = true;
      return moved;
   }
}
