/*
 * Checks the rules the double date chooser keeps between departure and return dates, the day
 * ranges its plus/minus spinners show in their tooltips, and the texts of layover durations and of
 * the multirow progress bar. Each change to the chooser runs through SwingUtilities.invokeAndWait,
 * so it happens on the event dispatch thread and has finished before the assertions read dates and
 * tooltips back. Dates are compared only as d.M.yyyy strings, so the time of day never counts.
 */
package si.taltanex.flightchecker.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.SwingUtilities;

import org.junit.Test;

import si.taltanex.flightchecker.components.date.DoubleDateChooser;
import si.taltanex.flightchecker.data.LayoverData;

public class ComponentRulesTest {

	/**
	 * Returns now moved by the given number of days, with the hour set to noon; minutes and
	 * seconds stay those of now, which is why the tests compare dates only through a day format.
	 */
	private static Date daysFromToday(int days) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 12);
		c.add(Calendar.DAY_OF_YEAR, days);
		return c.getTime();
	}

	@Test
	public void returnStaysAfterDepartureAndTooltipsShowTheCoveredDays() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("d.M.yyyy");
		DoubleDateChooser chooser = new DoubleDateChooser();
		SwingUtilities.invokeAndWait(() -> {
			chooser.getPlusMinusFromSpinner().setValue(3);
			chooser.getPlusMinusToSpinner().setValue(1);
			chooser.getToDateChooser().setDate(daysFromToday(4));
			// Moving departure to today+10 pushes the earlier return, today+4, to the day after
			// departure, today+11.
			chooser.getFromDateChooser().setDate(daysFromToday(10));
		});
		assertEquals(format.format(daysFromToday(11)), format.format(chooser.getToDateChooser().getDate()));

		// A return before departure is not taken, so the return stays today+11.
		SwingUtilities.invokeAndWait(() -> chooser.getToDateChooser().setDate(daysFromToday(2)));
		assertEquals(format.format(daysFromToday(11)), format.format(chooser.getToDateChooser().getDate()));
		// With a return spread of 1 the return spinner covers today+10 to today+12, so its tooltip
		// ends in a dash and today+12 in full.
		assertTrue(chooser.getPlusMinusToSpinner().getToolTipText(),
				chooser.getPlusMinusToSpinner().getToolTipText().endsWith("-" + format.format(daysFromToday(12))));

		// Departure today+1 with a spread of 3 would cover today-2 to today+4.
		SwingUtilities.invokeAndWait(() -> chooser.getFromDateChooser().setDate(daysFromToday(1)));
		// today-2 ... today+4, the days before today left out
		Calendar today = Calendar.getInstance();
		Date last = daysFromToday(4);
		// Date.getMonth and Calendar.MONTH both count from 0, so they compare directly; today's
		// month, plus one and between dots, appears only when today+4 falls in another month.
		String months = last.getMonth() == today.get(Calendar.MONTH) ? "" : "." + (today.get(Calendar.MONTH) + 1) + ".";
		assertEquals(today.get(Calendar.DAY_OF_MONTH) + months + "-" + format.format(last), chooser.getPlusMinusFromSpinner().getToolTipText());
	}

	@Test
	public void departureOnReturnDayAndClearedDates() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("d.M.yyyy");
		DoubleDateChooser chooser = new DoubleDateChooser();
		Date returnDay = daysFromToday(15);
		SwingUtilities.invokeAndWait(() -> {
			chooser.getFromDateChooser().setDate(daysFromToday(10));
			chooser.getToDateChooser().setDate(returnDay);
			// Setting departure to the return day pushes the return one day later, to today+16.
			chooser.getFromDateChooser().setDate(returnDay);
		});
		assertEquals(format.format(daysFromToday(16)), format.format(chooser.getToDateChooser().getDate()));

		SwingUtilities.invokeAndWait(() -> {
			// Clearing the return and then the departure leaves the return empty: clearing the
			// departure does not fill it in again.
			chooser.getToDateChooser().setDate(null);
			chooser.getFromDateChooser().setDate(null);
		});
		assertNull(chooser.getToDateChooser().getDate());
	}

	@Test
	public void timeTexts() {
		LayoverData layover = new LayoverData("FRA");
		// (26 * 60 + 5) minutes in milliseconds is one day, two hours and five minutes; 45 minutes
		// shows a zero hour but no day part.
		layover.setLayoverDuration((26 * 60 + 5) * 60 * 1000L);
		assertEquals("1day 2h 5min", layover.getLayoverDuration());
		layover.setLayoverDuration(45 * 60 * 1000L);
		assertEquals("0h 45min", layover.getLayoverDuration());

		MultirowProgressBar bar = new MultirowProgressBar();
		bar.setMaximum(4);
		bar.setValue(1);
		// After 1500 and 500 ms are added the text shows 2s below the progress string; the first
		// countdown reports 1000 ms left and shows 1s, and the next one leaves the bar stopped.
		bar.addTime(1500L, 1);
		bar.addTime(500L, 2);
		bar.setString("budgetair 2/4");
		assertTrue(bar.getText(), bar.getText().contains("budgetair 2/4<br>2s"));
		assertEquals(1000L, bar.countdownRemainingMillis());
		assertTrue(bar.getText(), bar.getText().endsWith("2/4<br>1s</div></html>"));
		bar.countdownRemainingMillis();
		assertTrue(bar.isStopped());
	}
}
