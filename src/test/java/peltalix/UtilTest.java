/*
 * Checks Util's reading of numbers and quoted words from a stream, the conversions between pixels
 * and cell plus offset, direction reversal, and image turning, mirroring and colour masking. The
 * image test first starts the emulated phone through Phone, because it builds MIDP images.
 */
package peltalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class UtilTest {

    private static InputStream stream(String text) {
        // Uses the platform charset; the test text is plain ASCII.
        return new ByteArrayInputStream(text.getBytes());
    }

    /**
     * word picks readWord over readInt; only the exact end-of-file message passes, and the
     * AssertionError from fail() is not caught by catch (Exception).
     */
    private static void assertEndOfFile(InputStream is, boolean word) {
        try {
            if (word) {
                Util.readWord(is);
            } else {
                Util.readInt(is);
            }
            fail();
        } catch (Exception e) {
            assertEquals("end of file not expected", e.getMessage());
        }
    }

    @Test
    public void readIntAndReadWordSkipToTheirTokenAndFailAtTheEnd() throws Exception {
        InputStream is = stream("  -15 10\n\"C.B\" \"\" x \"S V\"");
        // Leading blanks are skipped and the minus sign is not read, so "-15" yields 15.
        assertEquals(15, Util.readInt(is));
        assertEquals(10, Util.readInt(is));
        // Words are taken between double quotes, may be empty or hold a space, and the bare x
        // between them is skipped.
        assertEquals("C.B", Util.readWord(is));
        assertEquals("", Util.readWord(is));
        assertEquals("S V", Util.readWord(is));
        assertEndOfFile(is, true);
        // A number that runs into the end of the stream fails too, so a character must follow the
        // last digit.
        assertEndOfFile(stream("12"), false);
        // An unclosed quote fails the same way.
        assertEndOfFile(stream("\"open"), true);
    }

    @Test
    public void cellsAndOffsetsConvertBothWays() {
        // Round-trips columns 0 to 14 with offsets 0 to 19, and rows 0 to 9 with offsets 0 to 17.
        for (int h = 0; h < 15; h++) {
            for (int xr = 0; xr < 20; xr++) {
                assertEquals(h, Util.getH(Util.getX(h, xr)));
                assertEquals(xr, Util.getXR(Util.getX(h, xr)));
            }
        }
        for (int v = 0; v < 10; v++) {
            for (int yr = 0; yr < 18; yr++) {
                assertEquals(v, Util.getV(Util.getY(v, yr)));
                assertEquals(yr, Util.getYR(Util.getY(v, yr)));
            }
        }
        assertEquals(Util.DIR_LEFT, Util.reverseDirection(Util.DIR_RIGHT));
        assertEquals(Util.DIR_UP, Util.reverseDirection(Util.DIR_DOWN));
    }

    @Test
    public void imagesAreTurnedMirroredAndMasked() throws Exception {
        Phone.start();
        // Opaque ARGB pixels laid out row by row: a b on top, c d below.
        int a = 0xFF112233, b = 0xFF445566, c = 0xFF778899, d = 0xFFAABBCC;
        Image square = Image.createRGBImage(new int[] {a, b, c, d}, 2, 2, true);
        // ROT90 turns clockwise to c a over d b, ROT270 turns the other way, ROT180 reverses the
        // order, MIRROR swaps left and right, and MIRROR_ROT270 transposes.
        assertArrayEquals(new int[] {c, a, d, b}, pixels(Util.transformImage(square, Util.TRANS_ROT90)));
        assertArrayEquals(new int[] {b, d, a, c}, pixels(Util.transformImage(square, Util.TRANS_ROT270)));
        assertArrayEquals(new int[] {d, c, b, a}, pixels(Util.transformImage(square, Util.TRANS_ROT180)));
        assertArrayEquals(new int[] {b, a, d, c}, pixels(Util.transformImage(square, Util.TRANS_MIRROR)));
        assertArrayEquals(new int[] {a, c, b, d}, pixels(Util.transformImage(square, Util.TRANS_MIRROR_ROT270)));
        Image wide = Image.createRGBImage(new int[] {a, b, c, d, a, b}, 3, 2, true);
        Image turned = Util.transformImage(wide, Util.TRANS_ROT90);
        // Turned a quarter, the 3 by 2 image becomes 2 by 3.
        assertEquals(2, turned.getWidth());
        assertEquals(3, turned.getHeight());
        // The red mask keeps alpha and red and zeroes green and blue: 0xFF112233 becomes
        // 0xFF110000.
        assertArrayEquals(new int[] {0xFF110000, 0xFF440000, 0xFF770000, 0xFFAA0000},
                pixels(Util.colourMaskImage(square, GraphicsEngine.RED)));
    }

    private static int[] pixels(Image image) {
        int[] data = new int[image.getWidth() * image.getHeight()];
        // Reads every pixel row by row with a scan length equal to the width, the same order
        // createRGBImage takes.
        image.getRGB(data, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return data;
    }
}
