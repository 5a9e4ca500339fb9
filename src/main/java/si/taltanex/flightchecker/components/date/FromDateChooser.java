package si.taltanex.flightchecker.components.date;

import com.toedter.calendar.JDateChooser;

import si.taltanex.flightchecker.helper.Helper;

/**
 * The departure date chooser: days before today can't be chosen.
 */
public class FromDateChooser extends JDateChooser {
	private static final long serialVersionUID = 3215783432614128702L;

	public FromDateChooser() {
		super(null, "d.M.yyyy");

		setMinSelectableDate(Helper.getToday());
	}
}
