package si.taltanex.flightchecker.components.date;

import com.toedter.calendar.JDateChooser;

/**
 * The return date chooser; DoubleDateChooser keeps its day after the departure.
 */
public class ToDateChooser extends JDateChooser {
	private static final long serialVersionUID = -6001406862722385893L;

	public ToDateChooser() {
		super(null, "d.M.yyyy");
	}
}
