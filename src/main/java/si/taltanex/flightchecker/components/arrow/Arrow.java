/*
 * Contract for shapes that paint themselves onto a Graphics2D at a requested size.
 */
package si.taltanex.flightchecker.components.arrow;

import java.awt.Graphics2D;

public interface Arrow {

	public void draw(Graphics2D g2, float size);

}
