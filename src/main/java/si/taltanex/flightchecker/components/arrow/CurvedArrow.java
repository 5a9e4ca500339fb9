/*
 * Paints a black arrow along the x axis at y = 0. It has a filled arrowhead with inward-bowed
 * sides and a straight shaft that starts at x = 5. The tip sits at the set width, or at the origin
 * when the arrow is reversed. Callers place the arrow by transforming the graphics. They must call
 * setWidth before drawing, since the head and shaft are laid out from that width.
 */
package si.taltanex.flightchecker.components.arrow;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;

public class CurvedArrow implements Arrow {

	private int m_width;
	private boolean m_reversed;

	public CurvedArrow(boolean reversed) {
		super();

		m_reversed = reversed;
	}

	@Override
	public void draw(Graphics2D g, float pixelSize) {
		// Arrow size (creating a bent hilal at the arrow ends)
		float arrowRatio = 0.5f;
		float arrowLength = 10;
		// The cast requires the current stroke to be a BasicStroke, otherwise a ClassCastException
		// is thrown.
		final BasicStroke stroke = (BasicStroke) g.getStroke();
		// Backs the head off by the stroke width; with width 100 and a 2-pixel stroke, veeX is 98,
		// the back corners sit at x 88, the notch at 90.5 and the shaft ends at 93, inside the
		// filled head.
		float veeX = m_width - stroke.getLineWidth() * 0.5f / arrowRatio;

		final Path2D.Float path = new Path2D.Float();
		float waisting = 0.5f; // How much the arrow is hollowed
		float waistX = m_reversed ? arrowLength * 0.5f : m_width - arrowLength * 0.5f;
		// With the fixed length 10 the back corners lie 5 above and below the axis while the
		// control points lie only 1.25 off it, which bows the sides inward.
		float waistY = arrowRatio * arrowLength * 0.5f * waisting;
		float arrowWidth = arrowRatio * arrowLength;

		if (m_reversed) {
			path.moveTo(arrowLength, -arrowWidth); // top end
			path.quadTo(waistX, -waistY, 0, 0); // waist to tip
			path.quadTo(waistX, waistY, arrowLength, arrowWidth); // tip to bottom end
			path.lineTo(arrowLength * 0.75f, 0); // the vee
			path.lineTo(arrowLength, -arrowWidth); // and back to the point we started
		} else {
			path.moveTo(veeX - arrowLength, -arrowWidth); // top end
			path.quadTo(waistX, -waistY, m_width, 0); // waist to tip
			path.quadTo(waistX, waistY, veeX - arrowLength, arrowWidth); // tip to bottom end
			path.lineTo(veeX - arrowLength * 0.75f, 0); // the vee
			path.lineTo(veeX - arrowLength, -arrowWidth); // and back to the point we started
		}

		g.setColor(Color.BLACK);
		g.fill(path);
		g.draw(new Line2D.Float(5, 0, veeX - arrowLength * 0.5f, 0));
	}

	public void setWidth(int width) {
		m_width = width;
	}
}
