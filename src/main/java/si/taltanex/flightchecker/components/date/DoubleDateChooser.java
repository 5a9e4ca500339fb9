/*
 * Pairs a departure and a return date chooser, each with a 0 to 3 day plus-or-minus spinner, and
 * keeps the return at least one day after departure. Picking a departure pushes the return forward
 * when needed and then opens the return calendar. The return calendar greys out days before
 * departure plus one, and its listener clamps any earlier pick. Each spinner's tooltip shows the
 * span of dates its offset covers, built with Helper. All of this date arithmetic reuses the one
 * scratch Calendar m_calendar.
 */
package si.taltanex.flightchecker.components.date;

import com.toedter.calendar.IDateEvaluator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import si.taltanex.flightchecker.helper.Helper;

public class DoubleDateChooser extends JPanel {
	private FromDateChooser m_fromDateChooser;
	private ToDateChooser m_toDateChooser;
	/**
	 * Scratch calendar reused by the evaluator and both date listeners to compute departure plus
	 * one day; it carries no lasting state.
	 */
	private Calendar m_calendar;

	private JSpinner m_plusMinusFromSpinner;
	private JSpinner m_plusMinusToSpinner;

	private SimpleDateFormat m_dateFormat;

	public DoubleDateChooser() {
		super(new GridBagLayout());

		// Day and month without leading zeros, four-digit year, separated by dots.
		m_dateFormat = new SimpleDateFormat("d.M.yyyy");
		m_calendar = Calendar.getInstance();

		m_fromDateChooser = new FromDateChooser();
		m_toDateChooser = new ToDateChooser();

		// This listener reads m_plusMinusFromSpinner, which is only created further down, so the
		// departure date must not change before the constructor finishes.
		m_fromDateChooser.getDateEditor().addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent e) {
				// A cleared departure leaves the return and the tooltip as they are.
				if ("date".equals(e.getPropertyName()) && e.getNewValue() != null) {
					Date newValue = (Date) e.getNewValue();

					// A return less than a day after departure moves to departure plus one day; with
					// departure on day 10 and return on day 8 or 10, the return becomes day 11.
					m_calendar.setTime(newValue);
					m_calendar.add(Calendar.DAY_OF_YEAR, 1);
					if ((m_toDateChooser.getDate() == null) || m_toDateChooser.getDate().before(m_calendar.getTime())) {
						m_toDateChooser.setDate(m_calendar.getTime());
					}

					m_plusMinusFromSpinner.setToolTipText(getSpinnerToolTip(newValue, true, (Integer) m_plusMinusFromSpinner.getValue()));

					// Open the popup of the other calendar
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							m_toDateChooser.getCalendarButton().doClick();
						}
					});
				}
			}
		});

		m_toDateChooser.getJCalendar().getDayChooser().addDateEvaluator(new IDateEvaluator() {
			@Override
			public boolean isSpecial(Date date) {
				// Always false, so the special colors and tooltip below are never used.
				return false;
			}

			@Override
			public Color getSpecialForegroundColor() {
				return Color.LIGHT_GRAY;
			}

			@Override
			public Color getSpecialBackroundColor() {
				return Color.GRAY;
			}

			@Override
			public String getSpecialTooltip() {
				return "";
			}

			@Override // Can't go to the day that is before m_fromDateChooser + 1
			public boolean isInvalid(Date date) {
				// Days before departure plus one are disabled; with no departure date every day is
				// disabled.
				if (m_fromDateChooser.getDate() != null) {
					m_calendar.setTime(m_fromDateChooser.getDate());
					m_calendar.add(Calendar.DAY_OF_YEAR, 1);

					return date.before(m_calendar.getTime());
				}

				return true;
			}

			@Override
			public Color getInvalidForegroundColor() {
				return Color.LIGHT_GRAY;
			}

			@Override
			public Color getInvalidBackroundColor() {
				return Color.BLACK;
			}

			@Override
			public String getInvalidTooltip() {
				return "Nope.";
			}
		});

		m_toDateChooser.getDateEditor().addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent e) {
				// A cleared return stays cleared.
				if ("date".equals(e.getPropertyName()) && e.getNewValue() != null) {
					Date newValue = (Date) e.getNewValue();
					Date fromDate = m_fromDateChooser.getDate();
					if (fromDate != null) {
						m_calendar.setTime(fromDate);
						m_calendar.add(Calendar.DAY_OF_YEAR, 1);

						// Clamps the return to at least departure plus one day; setDate fires this
						// listener again with the clamped value, which then passes unchanged,
						// ending the recursion.
						m_toDateChooser.setDate(newValue.before(m_calendar.getTime()) ? m_calendar.getTime() : newValue);
					}

					m_plusMinusToSpinner.setToolTipText(getSpinnerToolTip(m_toDateChooser.getDate(), false, (Integer) m_plusMinusToSpinner.getValue()));
				}
			}
		});

		// Offset in whole days from 0 to 3, starting at 0.
		m_plusMinusFromSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 3, 1));
		m_plusMinusFromSpinner.setEnabled(true);
		m_plusMinusFromSpinner.setFont(m_plusMinusFromSpinner.getFont().deriveFont(m_plusMinusFromSpinner.getFont().getSize() + 2f));
		m_plusMinusFromSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent evt) {
				if (m_fromDateChooser.getDate() != null) {
					// The tooltip is refreshed on each value change, only while a departure date is set.
					m_plusMinusFromSpinner.setToolTipText(getSpinnerToolTip(m_fromDateChooser.getDate(), true,
							(Integer) m_plusMinusFromSpinner.getValue()));
				}
			}
		});

		m_plusMinusToSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 3, 1));
		m_plusMinusToSpinner.setEnabled(true);
		m_plusMinusToSpinner.setFont(m_plusMinusToSpinner.getFont().deriveFont(m_plusMinusToSpinner.getFont().getSize() + 2f));
		m_plusMinusToSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent evt) {
				if (m_toDateChooser.getDate() != null) {
					m_plusMinusToSpinner.setToolTipText(getSpinnerToolTip(m_toDateChooser.getDate(), false,
							(Integer) m_plusMinusToSpinner.getValue()));
				}
			}
		});

		// One row of six cells: departure chooser, ± label, its spinner, then the return chooser
		// after a 15-pixel gap, ± label and its spinner.
		add(m_fromDateChooser,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		add(new JLabel("\u00B1"),
				new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 4, 0, 0), 0, 0));
		add(m_plusMinusFromSpinner,
				new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(0, 2, 0, 0), 0, 0));
		add(m_toDateChooser,
				new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(0, 15, 0, 0), 0, 0));
		add(new JLabel("\u00B1"), new GridBagConstraints(4, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
				new Insets(0, 4, 0, 0), 0, 0));
		add(m_plusMinusToSpinner,
				new GridBagConstraints(5, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(0, 2, 0, 0), 0, 0));
	}

	private String getSpinnerToolTip(Date newValue, boolean from, int offset) {
		List<Date> validDates = new ArrayList<Date>();
		if (from) {
			// Helper fills validDates with the dates the offset covers; the code below needs at
			// least one entry.
			Helper.fillOffsetFromDates(validDates, newValue, offset);
		} else {
			Helper.fillOffsetToDates(validDates, newValue, offset);
		}

		StringBuilder b = new StringBuilder();
		// Several dates give a range: the earliest as day only, then ".month." when first and last
		// months differ, then a dash and the latest in full. For example, days 8 to 12 of one
		// month yield "8-12.M.yyyy".
		if (validDates.size() > 1) {
			Collections.sort(validDates);

			Calendar c = Calendar.getInstance();
			c.setTime(validDates.get(0));
			b.append(c.get(Calendar.DAY_OF_MONTH));

			if (validDates.get(0).getMonth() != validDates.get(validDates.size() - 1).getMonth()) {
				b.append(".").append((c.get(Calendar.MONTH) + 1)).append(".");
			}

			b.append("-");
			b.append(m_dateFormat.format(validDates.get(validDates.size() - 1)));
		} else {
			// A single date is shown in the full format.
			b.append(m_dateFormat.format(validDates.get(0)));
		}

		return b.toString();
	}

	public FromDateChooser getFromDateChooser() {
		return m_fromDateChooser;
	}

	public ToDateChooser getToDateChooser() {
		return m_toDateChooser;
	}

	/**
	 * Sizes only the two choosers; the spinners keep their own preferred size.
	 */
	public void setComponentsSize(Dimension d) {
		m_fromDateChooser.setPreferredSize(d);
		m_toDateChooser.setPreferredSize(d);
	}

	/**
	 * The spinner model holds Integers, so the cast holds.
	 */
	public Integer getOffsetDaysFrom() {
		return (Integer) m_plusMinusFromSpinner.getValue();
	}

	public Integer getOffsetDaysTo() {
		return (Integer) m_plusMinusToSpinner.getValue();
	}

	public void setPlusMinusEnabled(boolean b) {
		m_plusMinusFromSpinner.setEnabled(b);
		m_plusMinusToSpinner.setEnabled(b);
	}

	public JSpinner getPlusMinusFromSpinner() {
		return m_plusMinusFromSpinner;
	}

	public JSpinner getPlusMinusToSpinner() {
		return m_plusMinusToSpinner;
	}
}
