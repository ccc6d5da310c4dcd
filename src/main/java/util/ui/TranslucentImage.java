/*
 * Wraps a square ARGB image that draws itself at a given opacity.
 */
package util.ui;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class TranslucentImage extends BufferedImage {

    public TranslucentImage(int size) {
        super(size, size, TYPE_INT_ARGB);
    }

    public void draw(Graphics2D g, int x, int y, double alpha) {
        // The previous composite is restored afterwards, so later drawing is not faded.
        Composite old = g.getComposite();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) alpha));
        g.drawImage(this, x, y, null);
        g.setComposite(old);
    }
}
