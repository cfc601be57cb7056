/*
 * Fits a square tile grid to the screen and fills a colCount by rowCount TiledLayer from level
 * data, keeping scroll limits for vertical movement. The constructor fixes the tile size at 3 and
 * the tile width at 22 before layout builds the layer. setLevel must follow construction.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Level-based tiled layer scrolling map.
 */
public final class RoadMap {

	/**
	 * Level size
	 */
	private int rowCount = 200;

	private int colCount = 10;

	/**
	 * Tiled layer holding the level tiles.
	 */
	private TiledLayer layer; 

	private Image tileset; 

	private int startX;

	private int mapWidth;

	private int mapHeight;

	private int tileCols; 

	private int tileRows; 

	private int tileSize = 15; 

	private int rowAlign = 3;

	private int scrollLimit;

	private int originX; 

	private int scrollOffset;

	private int scrollRange = 0;

	private int state = 0;

	private int tileWidth = 0;

	public static int defaultSpeed = 1;
	private static int STATE_SCROLL = 3;

	/**
	 * Creates a new level map sized to fit the given screen.
	 */

	public RoadMap(int scrW, int scrH, int cols, int rows, int ad_size, AdCallback adComp, Image tiles, int align) {
		mapHeight = scrH;
		mapWidth = scrW;
		colCount = cols;
		rowCount = rows;
		tileSize = 3;
		tileset = tiles;
		tileWidth = 22;
		layout();
	}

	private void layout() {
		if (mapWidth > mapHeight) {
			startX = 0;
		} 
		
		// Rows are rounded down to a multiple of rowAlign. With height 320, 106 becomes 105; on a
		// 240-wide screen, 315 pixels exceed the width, so the count drops to 80 and then 78.
		// Below 3 no multiple exists and the value is kept.
		tileRows = mapHeight / tileSize;
		
		if (tileRows % rowAlign != 0) {
			for (int i = tileRows; i > 0; i--) {
				if (i % rowAlign == 0) {
					tileRows = i;
					break;
				}
			}
		}

		if (tileRows * tileSize > mapWidth) {
			tileRows = mapWidth / tileSize;
		}

		if (tileRows % rowAlign != 0) {
			for (int i = tileRows; i > 0; i--) {
				if (i % rowAlign == 0) {
					tileRows = i;
					break;
				}
			}
		}

		tileCols = tileRows;

		// compute basic scroll parameters
		scrollRange = tileRows * this.rowCount;

		// For that 240 by 320 case the 234-pixel grid gets originX 3 and scrollLimit 43.
		originX = (mapWidth - (tileCols * tileSize)) / 2;

		scrollLimit = (mapHeight - (0 + (tileRows * tileSize))) / 2;

		scrollOffset = scrollLimit;

		try {
			// If scaling or layer creation throws, layer stays null and setLevel only prints the
			// exception.
			tileset = ImageScaler.scale(tileset, tileCols * tileWidth, tileRows);
			layer = new TiledLayer(colCount, rowCount, tileset, tileCols, tileRows);

		} catch (Exception e) {

		}
	}
	
	public final void setLevel(int[][] levelData) {

		try {
			for (int y = 0; y < rowCount; y++) {
				for (int x = 0; x < colCount; x++) {
					// levelData is indexed row first and must cover rowCount by colCount.
					layer.setCell(x, y, levelData[y][x]);
				}

			}
		} catch (Exception e) {
			System.out.println("Exception in setLevel " + e);
		}
	}
	
	public final void setState(int state) {
		this.state = state;
		if (this.state == STATE_SCROLL) {

			// scrollRange is tileRows times rowCount, so the limit becomes the negative of the map
			// height beyond one screen.
			scrollLimit = -(this.scrollRange - this.mapHeight);

			scrollOffset = scrollLimit;

		}

	}

	public final void resetScroll() {
		scrollLimit = scrollOffset;
	}

}
