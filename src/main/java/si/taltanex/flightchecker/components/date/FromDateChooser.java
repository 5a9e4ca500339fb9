package si.taltanex.flightchecker.components.date;

import java.util.Calendar;

import com.toedter.calendar.JDateChooser;

/**
 * The departure date chooser: days before today can't be chosen.
 */
public class FromDateChooser extends JDateChooser {
	private static final long serialVersionUID = 3215783432614128702L;

	public FromDateChooser() {
		super(null, "d.M.yyyy");

		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		setMinSelectableDate(today.getTime());
	}
}
