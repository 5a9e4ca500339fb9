package si.taltanex.flightchecker.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import si.taltanex.flightchecker.components.combo.SearchBoxModel;
import si.taltanex.flightchecker.components.date.DoubleDateChooser;
import si.taltanex.flightchecker.data.AirportData;
import si.taltanex.flightchecker.data.LayoverData;

public class ComponentRulesTest {

	private static Date daysFromToday(int days) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 12);
		c.add(Calendar.DAY_OF_YEAR, days);
		return c.getTime();
	}

	private static List<String> filter(final SearchBoxModel model, final String query) throws Exception {
		final List<String> codes = new ArrayList<String>();
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				model.updateModel(query);
				for (int i = 0; i < model.getSize(); i++) {
					codes.add(((AirportData) model.getElementAt(i)).getIataCode());
				}
			}
		});
		return codes;
	}

	@Test
	public void airportFilterMatchesCodeOrCityPrefixAndOrdersByCityThenPriority() throws Exception {
		final JComboBox combo = new JComboBox();
		combo.setEditable(true);
		SearchBoxModel model = new SearchBoxModel(combo, AirportData.loadAirports());
		combo.setModel(model);
		final JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				frame.add(combo);
				frame.pack();
				frame.setVisible(true);
			}
		});

		assertEquals(List.of("MIA", "MXP", "LIN"), filter(model, "Mi"));
		assertEquals(List.of("NYC", "JFK", "EWR", "LGA"), filter(model, "new"));
		assertEquals(List.of("LGW"), filter(model, "lgw"));
		assertEquals(List.of("LON", "LHR", "LGW", "STN"), filter(model, "londo"));
		assertEquals("LON", ((AirportData) model.getSelectedItem()).getIataCode());
		frame.dispose();
	}

	@Test
	public void returnStaysAfterDepartureAndTooltipsShowTheCoveredDays() throws Exception {
		final SimpleDateFormat format = new SimpleDateFormat("d.M.yyyy");
		final DoubleDateChooser chooser = new DoubleDateChooser();
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				chooser.getPlusMinusFromSpinner().setValue(3);
				chooser.getPlusMinusToSpinner().setValue(1);
				chooser.getToDateChooser().setDate(daysFromToday(4));
				chooser.getFromDateChooser().setDate(daysFromToday(10));
			}
		});
		assertEquals(format.format(daysFromToday(11)), format.format(chooser.getToDateChooser().getDate()));

		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				chooser.getToDateChooser().setDate(daysFromToday(2));
			}
		});
		assertEquals(format.format(daysFromToday(11)), format.format(chooser.getToDateChooser().getDate()));
		assertTrue(chooser.getPlusMinusToSpinner().getToolTipText(),
				chooser.getPlusMinusToSpinner().getToolTipText().endsWith("-" + format.format(daysFromToday(12))));

		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				chooser.getFromDateChooser().setDate(daysFromToday(1));
			}
		});
		// today-2 ... today+4, the days before today left out
		Calendar today = Calendar.getInstance();
		Date last = daysFromToday(4);
		String months = last.getMonth() == today.get(Calendar.MONTH) ? "" : "." + (today.get(Calendar.MONTH) + 1) + ".";
		assertEquals(today.get(Calendar.DAY_OF_MONTH) + months + "-" + format.format(last), chooser.getPlusMinusFromSpinner().getToolTipText());
	}

	@Test
	public void timeTexts() {
		LayoverData layover = new LayoverData("FRA");
		layover.setLayoverDuration((26 * 60 + 5) * 60 * 1000L);
		assertEquals("1day 2h 5min", layover.getLayoverDuration());
		layover.setLayoverDuration(45 * 60 * 1000L);
		assertEquals("0h 45min", layover.getLayoverDuration());

		MultirowProgressBar bar = new MultirowProgressBar();
		bar.setMaximum(4);
		bar.setValue(1);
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
