/*
 * Loads level files from the classpath through LevelData, checking the message for each refused
 * file and which bits of level 1's 16-bit cells each kind of tunnel clears.
 */
package peltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class LevelDataTest {

    /**
     * Passes only if the constructor throws with exactly this message; the AssertionError from
     * fail() is an Error, not an Exception, so the catch lets it through.
     */
    private static void assertRefused(String resource, String message) {
        try {
            new LevelData(resource);
            fail();
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void aMissingEmptyOrShortLevelIsRefused() {
        assertRefused("/none.dat", "Could not find resource: /none.dat");
        assertRefused("/zero.dat", "bad level data");
        assertRefused("/short.dat", "corrupted level data");
    }

    @Test
    public void circleVerticalAndHorizontalTunnelsOpenTheirBits() throws Exception {
        // Level 1 of classic.dat: (14,0) S, (6,1) V, (6,0) H, (0,1) earth. A tunnel keeps 16 bits.
        int[] field = new LevelData("/classic.dat").getField(0);
        // Cells are stored row by row, 15 per row, so cell (h,v) sits at index h + 15v: (6,1) is
        // index 21 and (0,1) is index 15.
        assertEquals(0xFFFF & ~0x2fdf, field[14]);
        assertEquals(0xFFFF & ~0x2fc0, field[6 + 15]);
        assertEquals(0xFFFF & ~0x201f, field[6]);
        // -1 has every bit set, the value the earth cell (0,1) keeps.
        assertEquals(-1, field[15]);
    }
}
