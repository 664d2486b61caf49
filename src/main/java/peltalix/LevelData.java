package peltalix;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Holds the eight levels of one level file, each kept as its raw grid of symbol characters.
 */
public class LevelData {

	/**
	 * Symbol for a circular tunnel.
	 */
	public static final int LEVEL_CIRCLE = 'S';

	/**
	 * Symbol for a vertical tunnel.
	 */
	public static final int LEVEL_VERTICAL = 'V';

	/**
	 * Symbol for a horizontal tunnel.
	 */
	public static final int LEVEL_HORIZONTAL = 'H';

	/**
	 * Symbol for bag.
	 */
	public static final int LEVEL_BAG = 'B';

	/**
	 * Symbol for emerald.
	 */
	public static final int LEVEL_EMERALD = 'C';

	/**
	 * The data making up the levels.
	 */
	Level[] level;

	/**
	 * Class holding data for one level.
	 */
	private class Level {

		/**
		 * The dimensions of the level.
		 */
		private int width, height;

		/**
		 * The data making up this level.
		 */
		private int[] data;

		/**
		 * The level number of the current level.
		 */
		private int num;

		/**
		 * The constructor.
		 */
		public Level(InputStream is) throws Exception {
			width = Util.readInt(is);
			height = Util.readInt(is);

			// A zero width or height fails here, so a loaded level never has an empty grid.
			if (height * width <= 0) {
				throw new Exception("bad level data");
			}

			data = new int[height * width];
			for (int y = 0; y < height; ++y) {
				// Each row is one quoted word. Characters past width are ignored, and a shorter
				// row makes charAt throw, which becomes "corrupted level data".
				String temp = Util.readWord(is);
				try {
					for (int x = 0; x < width; ++x) {
						data[y * width + x] = temp.charAt(x);
					}
				} catch (IndexOutOfBoundsException e) {
					throw new Exception("corrupted level data");
				}
			}
		}

		/**
		 * Get some data.
		 */
		public final int getData(int x, int y) {
			// Grid is row-major: index is y * width + x.
			return data[y * width + x];
		}

		/**
		 * Gets the level number.
		 */
		public final int getLevelNumber() {
			return num;
		}

		/**
		 * Gets the width of this level.
		 */
		public final int getWidth() {
			return width;
		}

		/**
		 * Gets the height of this level.
		 */
		public final int getHeight() {
			return height;
		}
	}

	/**
	 * Load a level file.
	 */
	public LevelData(String name) throws IOException, Exception {
		InputStream is = getClass().getResourceAsStream(name);
		if (is == null) {
			throw new IOException("Could not find resource: " + name);
		}
		level = new Level[8];
		// Exactly eight levels are read one after another from the same stream, so the file must
		// list them in order.
		try {
			for (int lev = 0; lev < 8; ++lev) {
				level[lev] = new Level(is);
			}
		} finally {
			is.close();
		}
	}

	/**
	 * Gets the width of this level.
	 */
	public final int getWidth(int lev) {
		return level[lev].getWidth();
	}

	/**
	 * Gets the height of this level.
	 */
	public final int getHeight(int lev) {
		return level[lev].getHeight();
	}

	/**
	 * Draw all the emeralds in this level.
	 */
	public final void drawEmeralds(int lev, GraphicsEngine ge, Graphics g) {
		for (int x = 0; x < level[lev].getWidth(); ++x) {
			for (int y = 0; y < level[lev].getHeight(); ++y) {
				if (level[lev].getData(x, y) == LEVEL_EMERALD) {
					ge.draw(g, GraphicsEngine.EMERALD, Util.getX(x, 0), Util.getY(y, 0));
				}
			}
		}
	}

	/**
	 * Get the number of bags of gold in this level.
	 */
	public final int getNumberOfBags(int lev) {
		int result = 0;
		for (int x = 0; x < level[lev].getWidth(); ++x) {
			for (int y = 0; y < level[lev].getHeight(); ++y) {
				if (level[lev].getData(x, y) == LEVEL_BAG) {
					++result;
				}
			}
		}
		return result;
	}

	/**
	 * Returns an array of Bag co-ordinates for this level.
	 */
	public final Bag[] getBags(int lev, int noBags) {
		// noBags should come from getNumberOfBags. If the grid holds fewer bags, the trailing
		// entries stay null. If it holds more, the store overflows the array before the mismatch
		// check.
		Bag[] result = new Bag[noBags];
		int countBags = 0;
		for (int x = 0; x < level[lev].getWidth(); ++x) {
			for (int y = 0; y < level[lev].getHeight(); ++y) {
				if (level[lev].getData(x, y) == LEVEL_BAG) {
					// Bags come out column by column, the same scan order as getNumberOfBags.
					result[countBags++] = new Bag(x, y);
				}
			}
		}
		if (countBags != noBags) {
			System.out.println("Number of bags doesn't match.");
		}
		return result;
	}

	/**
	 * Draws the solid background.
	 */
	public static final void drawBackground(int lev, GraphicsEngine ge,
			Graphics g) {
		// Tiles the background 20 px across and 4 px down, using a separate sprite (58 + lev) for
		// each level.
		for (int x = 0; x < 320; x += 20) {
			for (int y = 0; y < 186; y += 4) {
				ge.draw(g, GraphicsEngine.LEVEL_BACK + lev, x, y);
			}
		}
	}

	/**
	 * Get the initial dug field of this level.
	 */
	public final int[] getField(int lev) {
		int width = level[lev].getWidth();
		int height = level[lev].getHeight();

		int[] result = new int[height * width];
		for (int x = 0; x < width; ++x) {
			for (int y = 0; y < height; ++y) {
				 // Initially populate field with everything undug
				result[x + y * width] = -1;
				int curr = level[lev].getData(x, y);
				if ((curr == LEVEL_CIRCLE) || (curr == LEVEL_VERTICAL)) {
					// 0xd03f clears the vertical bits 0xfc0 and the undug bit 0x2000.
					result[x + y * width] &= 0xd03f;
				}
				if ((curr == LEVEL_CIRCLE) || (curr == LEVEL_HORIZONTAL)) {
					// 0xdfe0 clears the horizontal bits 0x1f and the undug bit 0x2000. A circle
					// clears both groups.
					result[x + y * width] &= 0xdfe0;
				}
			}
		}

		return result;
	}

	/**
	 * Get the emerald field of this level.
	 */
	public final boolean[] getEmeraldField(int lev) {
		int width = level[lev].getWidth();
		int height = level[lev].getHeight();

		boolean[] result = new boolean[height * width];
		for (int x = 0; x < width; ++x) {
			for (int y = 0; y < height; ++y) {
				result[x + y * width] = (level[lev].getData(x, y) == LEVEL_EMERALD);
			}
		}

		return result;
	}

	/**
	 * Get the number of emeralds in this field.
	 */
	public static final int getNumberOfEmeralds(boolean[] emeralds, int width,
			int height) {
		int result = 0;
		// emeralds must hold at least width * height entries.
		for (int i = 0; i < width*height; ++i) {
			if (emeralds[i]) {
				++result;
			}
		}
		return result;
	}

	/**
	 * Draw the dug field.
	 */
	public static final void drawField(GraphicsEngine ge, Graphics g,
			int[] dug, int width, int height) {
		int x, y, xp, yp;
		for (x = 0; x < width; ++x) {
			for (y = 0; y < height; ++y) {
				if ((dug[x + y * width] & 0x2000) != 0) {
					continue;
				}
				xp = Util.getX(x, 0);
				yp = Util.getY(y, 0);
				// Any cleared vertical bit counts as dug. The cell is normalised in place to all
				// vertical bits clear, so drawing also changes the dug array.
				if ((dug[x + y * width] & 0xfc0) != 0xfc0) {
					dug[x + y * width] &= 0xd03f;

					ge.draw(g, GraphicsEngine.DBLOB, xp - 4, yp);
					ge.draw(g, GraphicsEngine.DBLOB, xp - 4, yp + 3);
					ge.draw(g, GraphicsEngine.DBLOB, xp - 4, yp + 6);
					ge.draw(g, GraphicsEngine.DBLOB, xp - 4, yp + 9);
					ge.draw(g, GraphicsEngine.DBLOB, xp - 4, yp + 12);
					ge.draw(g, GraphicsEngine.UBLOB, xp - 4, yp - 3);
				}
				if ((dug[x + y * width] & 0x1f) != 0x1f) {
					dug[x + y * width] &= 0xdfe0;

					ge.draw(g, GraphicsEngine.RBLOB, xp, yp - 1);
					ge.draw(g, GraphicsEngine.RBLOB, xp + 4, yp - 1);
					ge.draw(g, GraphicsEngine.RBLOB, xp + 8, yp - 1);
					ge.draw(g, GraphicsEngine.RBLOB, xp + 12, yp - 1);
					ge.draw(g, GraphicsEngine.LBLOB, xp - 4, yp - 1);
				}
				if (x < width - 1) {
					// 0xfdf is both bit groups together. A dug neighbour to the right gets a
					// joining horizontal piece at xp + 16.
					if ((dug[x + 1 + y * width] & 0xfdf) != 0xfdf) {
						ge.draw(g, GraphicsEngine.RBLOB, xp + 16, yp - 1);
					}
				}
				if (y < height - 1) {
					// A dug neighbour below gets a joining vertical piece at yp + 15.
					if ((dug[x + (y + 1) * width] & 0xfdf) != 0xfdf) {
						ge.draw(g, GraphicsEngine.DBLOB, xp - 4, yp + 15);
					}
				}
			}
		}
	}

}
