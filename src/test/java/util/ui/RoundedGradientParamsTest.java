/*
 * Checks that five stops between 0.4 and 0.6 begin and end exactly on those fractions and rise
 * strictly. It also checks that their colours turn from red at the first stop into white at the
 * last.
 */
package util.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.junit.Test;

public class RoundedGradientParamsTest {

    @Test
    public void stopsRiseFromStartToEndAndTurnFromOneColourIntoTheOther() {
        RoundedGradientParams p = new RoundedGradientParams(Color.RED, Color.WHITE, 5, 0.4f, 0.6f);
        assertEquals(0.4f, p.fractions[0], 0f);
        assertEquals(0.6f, p.fractions[4], 0f);
        for (int i = 1; i < 5; i++) assertTrue(p.fractions[i] > p.fractions[i - 1]);
        assertEquals(Color.RED, p.colors[0]);
        assertEquals(Color.WHITE, p.colors[4]);
    }
}
