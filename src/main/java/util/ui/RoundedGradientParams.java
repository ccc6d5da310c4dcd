/*
 * Builds gradient stops whose fractions are spread evenly from start to end. The colours move from
 * one colour to the other along a cosine ease.
 */
package util.ui;

import java.awt.Color;

public class RoundedGradientParams {

    public final float[] fractions;
    public final Color[] colors;

    public RoundedGradientParams(Color from, Color to, int steps, float start, float end) {
        fractions = new float[steps];
        colors = new Color[steps];
        for (int i = 0; i < steps; i++) {
            // t runs from 0 to 1; five steps give t of 0, 0.25, 0.5, 0.75 and 1. With one step,
            // the division is 0f/0, giving NaN.
            float t = (float) i / (steps - 1);
            fractions[i] = start + (end - start) * t;
            // Cosine ease: slow at both ends, exactly 0 at the first stop and 1 at the last.
            double w = (1 - Math.cos(Math.PI * t)) / 2;
            colors[i] = new Color(mix(from.getRed(), to.getRed(), w),
                                  mix(from.getGreen(), to.getGreen(), w),
                                  mix(from.getBlue(), to.getBlue(), w));
        }
    }

    private static int mix(int a, int b, double w) {
        // The result is rounded to the nearest value; for example, 0 toward 255 at w 0.5 gives
        // 127.5, which rounds to 128.
        return (int) Math.round(a + (b - a) * w);
    }
}
