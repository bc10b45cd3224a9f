package ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

import javax.swing.JComponent;

/**
 * Decoration on the right edge of the application.
 */
public class Decor extends JComponent {

    public Decor() {
        setPreferredSize(new Dimension(100,400));
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // getSize has no origin, so b.x and b.y are always zero and the shape covers the whole
        // component.
        final Rectangle b = new Rectangle(getSize());
        
        // fill a shape from upper-left to upper-right, curving
        // towards the left middle down to lower-right, then lower-left
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setPaint(new Color(0x05, 0x2A, 0x55));
        GeneralPath p = new GeneralPath();
        p.moveTo(b.x, b.y);
        p.lineTo(b.x + b.width, b.y);
        // The control point at the left middle bends the edge leftward. At the default 100x400
        // size it runs from (100,0) toward (0,200) to (100,400).
        p.quadTo(b.x, b.y + b.height / 2, b.x + b.width, b.y + b.height);
        p.lineTo(b.x, b.y + b.height);
        p.closePath();
        g2d.fill(p);
    }
}
