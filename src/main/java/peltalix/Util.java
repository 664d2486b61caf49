package peltalix;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class Util {

	/**
	 * Directions as numbers.
	 */
	public static final int DIR_RIGHT = 0;
	/**
	 * Directions are spaced by 3, so adding 6 modulo 12 reverses them.
	 */
	public static final int DIR_UP = 3;
	public static final int DIR_LEFT = 6;
	public static final int DIR_DOWN = 9;
	public static final int DIR_NONE = -1;

	/**
	 * Image transforms.
	 */
	public static final int TRANS_NONE = 0;

	/**
	 * Transforms are bit flags, e.g. TRANS_MIRROR_ROT90 = 8 | 1.
	 */
	public static final int TRANS_ROT90 = 1;

	public static final int TRANS_ROT180 = 2;

	public static final int TRANS_ROT270 = 4;

	public static final int TRANS_MIRROR = 8;

	public static final int TRANS_MIRROR_ROT90 = 9;

	public static final int TRANS_MIRROR_ROT180 = 10;

	public static final int TRANS_MIRROR_ROT270 = 12;

	/**
	 * Get the x co-ordinate of a horizontal co-ordinate and an x offset.
	 */
	public static final int getX(int h, int xr) {
		// Cells are 20 px wide, starting 12 px in. For example, h = 2, xr = 0 gives 52, and xr = 8
		// gives 60.
		return h * 20 + xr + 12;
	}

	/**
	 * Get the y co-ordinate of a vertical co-ordinate and a y offset.
	 */
	public static final int getY(int v, int yr) {
		// Rows are 18 px high, starting 4 px down. For example, v = 3, yr = 0 gives 58.
		return v * 18 + yr + 4;
	}

	/**
	 * The horizontal character number of an x.
	 */
	public static final int getH(int x) {
		// Inverse of getX: (52 - 12) / 20 = 2. Java division truncates toward zero, so x < 12
		// gives 0 rather than -1.
		return (x - 12) / 20;
	}

	/**
	 * The vertical row number of a y.
	 */
	public static final int getV(int y) {
		return (y - 4) / 18;
	}

	/**
	 * The horizontal position within the character space.
	 */
	public static final int getXR(int x) {
		// Negative when x < 12, because % keeps the sign of x - 12.
		return (x - 12) % 20;
	}

	/**
	 * The vertical position within the row.
	 */
	public static final int getYR(int y) {
		return (y - 4) % 18;
	}

	/**
	 * Internal use only.
	 */
	private static final Image reflectY(Image source) {

		int width = source.getWidth();
		int height = source.getHeight();

		int[] argbData = new int[width * height];
		int[] newArgbData = new int[width * height];

		source.getRGB(argbData, 0, width, 0, 0, width, height);
		for (int x = 0; x < width; ++x) {
			for (int y = 0; y < height; ++y) {
				newArgbData[(width - x - 1) + y * width] = argbData[x + y
						* width];
			}
		}
		return Image.createRGBImage(newArgbData, width, height, true);
	}

	/**
	 * Internal use only.
	 */
	private static final Image reflectX(Image source) {

		int width = source.getWidth();
		int height = source.getHeight();

		int[] argbData = new int[width * height];
		int[] newArgbData = new int[width * height];

		source.getRGB(argbData, 0, width, 0, 0, width, height);
		for (int x = 0; x < width; ++x) {
			for (int y = 0; y < height; ++y) {
				newArgbData[x + (height - y - 1) * width] = argbData[x + y
						* width];
			}
		}
		return Image.createRGBImage(newArgbData, width, height, true);
	}

	/**
	 * Internal use only.
	 */
	private static final Image reflectDiag(Image source) {

		int width = source.getWidth();
		int height = source.getHeight();

		int[] argbData = new int[width * height];
		int[] newArgbData = new int[width * height];

		source.getRGB(argbData, 0, width, 0, 0, width, height);
		for (int x = 0; x < width; ++x) {
			for (int y = 0; y < height; ++y) {
				// Transposes the image, so the result is height wide and width high.
				newArgbData[y + x * height] = argbData[x + y * width];
			}
		}
		return Image.createRGBImage(newArgbData, height, width, true);
	}

	/**
	 * Transform an image. Inputs are constants already defined.
	 */
	public static final Image transformImage(Image source, int transform) {
		// The mirror is applied before any rotation.
		if ((transform & TRANS_MIRROR) != 0) {
			source = reflectY(source);
		}
		if ((transform & TRANS_ROT180) != 0) {
			source = reflectY(reflectX(source));
		}

		if ((transform & TRANS_ROT90) != 0) {
			// A top-bottom flip followed by a transpose rotates 90 degrees clockwise on screen.
			source = reflectDiag(reflectX(source));
		}
		if ((transform & TRANS_ROT270) != 0) {
			// A left-right mirror followed by a transpose rotates 90 degrees anticlockwise.
			source = reflectDiag(reflectY(source));
		}
		return source;
	}

	/**
	 * Mask the pixels in an image with an ARGB mask.
	 */
	public static final Image colourMaskImage(Image source, int mask) {

		int width = source.getWidth();
		int height = source.getHeight();
		
		int[] argbData = new int[width * height];

		source.getRGB(argbData, 0, width, 0, 0, width, height);
		for (int x = 0; x < width; ++x) {
			for (int y = 0; y < height; ++y) {
				// For example, a mask of 0xFFFF0000 keeps only alpha and red.
				argbData[x + y * width] &= mask;
			}
		}
		return Image.createRGBImage(argbData, width, height, true);
	}

	/**
	 * Swap the red and blue channels of an image.
	 */
	public static final void swapRedBlue(Image source) {

		int width = source.getWidth();
		int height = source.getHeight();

		int[] argbData = new int[width * height];

		int red, blue;

		source.getRGB(argbData, 0, width, 0, 0, width, height);
		for (int i = 0; i < width * height; ++i) {

			red = argbData[i] & 0x00FF0000;
			blue = argbData[i] & 0x000000FF;

			// Subtracting the extracted bits exactly clears both channels before they are re-added
			// swapped, so 0x00123456 becomes 0x00563412.
			argbData[i] -= (red + blue);

			red >>= 16;
			blue <<= 16;

			argbData[i] += (red + blue);
		}
		// Writes back into source, so source must be a mutable Image.
		source.getGraphics().drawRGB(argbData, 0, width, 0, 0, width, height,
				false);
	}

	/**
	 * Return a region of an image. Indexed by character number.
	 */
	public static final Image getImageRegion(Image source, int frameNumber,
			int width, int height) {
		// Frames run row by row. For example, 16 px frames on a 64 px sheet give 4 per line, so
		// frame 5 sits at (16, height).
		int framesPerLine = source.getWidth() / width;
		return getImageRegion(source, (frameNumber % framesPerLine) * width,
				(frameNumber / framesPerLine) * height, width, height);
	}

	/**
	 * Return a region of an image. Location is x,y.
	 */
	public static final Image getImageRegion(Image source, int x, int y,
			int width, int height) {

		int[] argbData = new int[width * height];

		source.getRGB(argbData, 0, width, x, y, width, height);
		return Image.createRGBImage(argbData, width, height, true);
	}

	/**
	 * Get a number from a stream
	 */
	public static final int readInt(InputStream is) throws Exception {
		try {
			StringBuffer sb = new StringBuffer();
			int b = is.read();
			boolean start = false;
			// Skips non-digits up to the first digit, so a minus sign is ignored. The non-digit
			// that ends the number is consumed. End of stream, even after digits, throws.
			while ( b != -1 ) {
				if ( start ) {
					if (!Character.isDigit((char)b)) {
						return Integer.parseInt(sb.toString());
					}
					sb.append((char)b);
				} else {
					if (Character.isDigit((char)b)) {
						sb.append((char)b);
						start = true;
					} 
				}
				b = is.read();
			}
		} catch (IOException e) {
			throw new Exception("error parsing int");
		}
		throw new Exception("end of file not expected");
	}

	/**
	 * Get a word from a stream
	 */
	public static final String readWord(InputStream is) throws Exception {
		try {
			StringBuffer sb = new StringBuffer();
			int b = is.read();
			boolean start = false;
			// Returns the text between the next pair of double quotes, with no escapes. Both
			// quotes are consumed.
			while ( b != -1 ) {
				if ( start ) {
					if ((char)b == '"') {
						return sb.toString();
					}
					sb.append((char)b);
				} else {
					if ((char)b == '"') {
						start = true;
					} 
				}
				b = is.read();
			}
		} catch (IOException e) {
			throw new Exception("error parsing int");
		}
		throw new Exception("end of file not expected");
	}

	/**
	 * Reverses a direction.
	 */
	public static final int reverseDirection(int dir) {
		dir += 6;
		dir %= 12;
		return dir;
	}

	private static long randv = 0;

	/**
	 * Sets the random seed.
	 */
	public static final void setSeed(long seed) {
		randv = seed;
	}

	/**
	 * Gets a random number.
	 */
	public static final int getRand(int n) {
		// Linear congruential step. Only the low 31 bits are used, so the result is non-negative,
		// and n must be positive.
		randv = randv * 22695477 + 1;
		return (int) ((randv & 0x7fffffff) % n);
	}
}
