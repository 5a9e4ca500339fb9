package si.taltanex.flightchecker.components;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import si.taltanex.flightchecker.components.arrow.CurvedArrow;
import si.taltanex.flightchecker.data.FlightLeg;
import si.taltanex.flightchecker.data.MultiCityFlightData;

/**
 * Table cell renderer for an offer's legs: a line per leg with the departure time and airport, an
 * arrow, and the arrival airport and time. The way back of a round trip is drawn from right to left
 * with a reversed arrow, so its airports stand under those of the way there.
 */
public class FlightLegsRenderer extends JComponent implements TableCellRenderer {

	public static final int ARROW_WIDTH = 60;
	public static final int GAP = 6;

	private MultiCityFlightData m_flight;
	private boolean m_roundTrip;

	/**
	 * Whether the shown offers are round trips, whose second leg is the way back.
	 */
	public void setRoundTrip(boolean roundTrip) {
		m_roundTrip = roundTrip;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		m_flight = (MultiCityFlightData) value;
		setFont(table.getFont());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		return this;
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(getBackground());
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.setFont(getFont());

		FontMetrics fm = g2.getFontMetrics();
		// the times and airports left of the arrows are right aligned to this width
		int textWidth = fm.stringWidth("00.00.0000 00:00 WWW");
		int y = (getHeight() - fm.getHeight() * m_flight.getLegs().size()) / 2;
		int i = 0;
		for (FlightLeg leg : m_flight.getLegs()) {
			boolean reversed = m_roundTrip && i++ == 1;
			// "dd.MM.yyyy HH:mm" of the obtainers' "dd.MM.yyyy HH:mm:ss"
			String departure = leg.getDeparture().substring(0, 16);
			String arrival = leg.getArrival().substring(0, 16);
			String left = reversed ? arrival + " " + leg.getToCode() : departure + " " + leg.getFromCode();
			String right = reversed ? leg.getFromCode() + " " + departure : leg.getToCode() + " " + arrival;

			g2.setColor(getForeground());
			g2.drawString(left, GAP + textWidth - fm.stringWidth(left), y + fm.getAscent());
			g2.drawString(right, 3 * GAP + textWidth + ARROW_WIDTH, y + fm.getAscent());

			CurvedArrow arrow = new CurvedArrow(reversed);
			arrow.setWidth(ARROW_WIDTH);
			Graphics2D arrowGraphics = (Graphics2D) g2.create();
			arrowGraphics.translate(2 * GAP + textWidth, y + fm.getHeight() / 2);
			arrowGraphics.setStroke(new BasicStroke(1.5f));
			arrow.draw(arrowGraphics, ARROW_WIDTH);
			arrowGraphics.dispose();

			y += fm.getHeight();
		}
		g2.dispose();
	}
}
