package si.taltanex.flightchecker;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;

import si.taltanex.flightchecker.components.FlightLegsRenderer;
import si.taltanex.flightchecker.components.MultirowProgressBar;
import si.taltanex.flightchecker.components.ProgressBarWrapper;
import si.taltanex.flightchecker.components.SearchTransitionContainer;
import si.taltanex.flightchecker.components.combo.AirComboBoxUIEditor;
import si.taltanex.flightchecker.components.combo.SearchBoxModel;
import si.taltanex.flightchecker.components.date.DoubleDateChooser;
import si.taltanex.flightchecker.data.AirportData;
import si.taltanex.flightchecker.data.CurrencyData;
import si.taltanex.flightchecker.data.FlightLeg;
import si.taltanex.flightchecker.data.LayoverData;
import si.taltanex.flightchecker.data.LayoversAndDurationData;
import si.taltanex.flightchecker.data.MultiCityFlightData;
import si.taltanex.flightchecker.data.PriceType;
import si.taltanex.flightchecker.helper.Helper;
import si.taltanex.flightchecker.pages.MultiCityFlightObtainer;
import si.taltanex.flightchecker.process.ClientReadExchangeRatesWorker;
import si.taltanex.flightchecker.process.ClientSaveWorker;
import si.taltanex.flightchecker.process.ComboBoxKeyAdapter;
import si.taltanex.flightchecker.process.ObtainerGetter;
import si.taltanex.flightchecker.resource.Resource;

/**
 * The program's main window: the search row (trip type, airports, dates, country, adults), a
 * progress bar for every page and the offers of all pages, cheapest in EUR first.
 */
public class FlightsGui extends JFrame {
	private static final long serialVersionUID = -3086452146498235436L;

	private static final Logger LOG = Logger.getLogger(FlightsGui.class);

	/**
	 * The ObtainerGetter keys of the searched pages.
	 */
	public static final String[] PAGES = { "kayak", "expedia", "ebookers", "edreams", "orbitz", "onetwotrip", "budgetair" };

	/**
	 * The address roots the country box offers.
	 */
	public static final String[] COUNTRIES = { MultiCityFlightObtainer.GERMAN, MultiCityFlightObtainer.AUSTRIAN,
			MultiCityFlightObtainer.US, MultiCityFlightObtainer.DUTCH, MultiCityFlightObtainer.ENGLISH,
			MultiCityFlightObtainer.ITALIAN, MultiCityFlightObtainer.SPANISH, MultiCityFlightObtainer.FRENCH,
			MultiCityFlightObtainer.POLISH, MultiCityFlightObtainer.CANADIAN, MultiCityFlightObtainer.IE };

	/**
	 * The result columns, named by the labels "label.column." + name, and their widths.
	 */
	private static final String[] COLUMNS = { "page", "price", "flights", "duration", "layovers", "airlines", "info", "link" };
	private static final int[] COLUMN_WIDTHS = { 100, 80, 370, 80, 280, 170, 100, 160 };
	private static final int COLUMN_PRICE = 1;
	private static final int COLUMN_FLIGHTS = 2;
	private static final int COLUMN_LINK = 7;

	private static final int AIRPORT_BOX_WIDTH = 150;

	/**
	 * The rates the obtainers convert with; a synchronized map locks on itself, as the obtainers do.
	 */
	public static Map<PriceType, CurrencyData> c_exchangeRateMap = Collections
			.synchronizedMap(new EnumMap<PriceType, CurrencyData>(PriceType.class));

	private JComboBox m_fromAP1;
	private JComboBox m_toAP1;
	private JComboBox m_fromAP2;
	private JComboBox m_toAP2;
	private DoubleDateChooser m_dateChooser;
	private SearchTransitionContainer m_searchContainer;
	private JComboBox<String> m_countryBox;
	private JSpinner m_adultsSpinner;
	private JButton m_searchButton;

	private JPanel m_progressPanel;
	private JTable m_resultTable;
	private AbstractTableModel m_resultModel;
	private FlightLegsRenderer m_legsRenderer;

	/**
	 * Compares dates by day only, as the pages take them.
	 */
	private SimpleDateFormat m_dayFormat = new SimpleDateFormat("yyyyMMdd");

	/**
	 * The offers of the last search, cheapest in EUR first; changed on the EDT only.
	 */
	private List<MultiCityFlightData> m_results = new ArrayList<MultiCityFlightData>();
	private List<Thread> m_workers = new ArrayList<Thread>();
	/**
	 * How many page workers of the running search haven't finished yet.
	 */
	private int m_running;

	public FlightsGui(Map<String, AirportData> airports) {
		super(label("label.window.title"));
		setDefaultCloseOperation(EXIT_ON_CLOSE);

		m_fromAP1 = createAirportBox("fromAP1", label("label.prompt.from"), airports);
		m_toAP1 = createAirportBox("toAP1", label("label.prompt.to"), airports);
		m_fromAP2 = createAirportBox("fromAP2", label("label.prompt.from"), airports);
		m_toAP2 = createAirportBox("toAP2", label("label.prompt.to"), airports);
		m_dateChooser = new DoubleDateChooser();
		m_dateChooser.setComponentsSize(new Dimension(100, m_fromAP1.getPreferredSize().height));

		// Wide enough for the multi-city screen's four boxes; the other screens draw two boxes twice as wide.
		Dimension dateSize = m_dateChooser.getPreferredSize();
		m_searchContainer = new SearchTransitionContainer(new Dimension(120 + 4 * AIRPORT_BOX_WIDTH + dateSize.width,
				Math.max(dateSize.height, m_fromAP1.getPreferredSize().height)), 2f, m_fromAP1, m_toAP1, m_fromAP2, m_toAP2, m_dateChooser);

		m_countryBox = new JComboBox<String>(COUNTRIES);
		m_adultsSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 9, 1));
		m_searchButton = new JButton(label("label.button.search"));
		m_searchButton.setName("search");
		m_searchButton.addActionListener(e -> {
			if (m_running > 0) {
				stopSearch();
			} else {
				search();
			}
		});

		JPanel searchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 8));
		searchPanel.add(m_searchContainer);
		searchPanel.add(new JLabel(label("label.country")));
		searchPanel.add(m_countryBox);
		searchPanel.add(new JLabel(label("label.adults")));
		searchPanel.add(m_adultsSpinner);
		searchPanel.add(m_searchButton);

		m_progressPanel = new JPanel(new GridLayout(1, PAGES.length, 4, 0));

		JPanel north = new JPanel(new BorderLayout());
		north.add(searchPanel, BorderLayout.NORTH);
		north.add(m_progressPanel, BorderLayout.CENTER);
		getContentPane().add(north, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(createResultTable()), BorderLayout.CENTER);

		setSize(1380, 800);
		setLocationRelativeTo(null);
	}

	/**
	 * An editable airport box; the editor is set first, since SearchBoxModel binds its listeners to it.
	 */
	private JComboBox createAirportBox(String name, String prompt, Map<String, AirportData> airports) {
		JComboBox box = new JComboBox();
		box.setName(name);
		box.setEditable(true);
		box.setEditor(new AirComboBoxUIEditor(prompt));
		SearchBoxModel model = new SearchBoxModel(box, airports);
		box.setModel(model);
		box.addItemListener(model);
		box.getEditor().getEditorComponent().addKeyListener(new ComboBoxKeyAdapter());
		box.setPreferredSize(new Dimension(AIRPORT_BOX_WIDTH, box.getPreferredSize().height));
		return box;
	}

	private JTable createResultTable() {
		m_resultModel = new AbstractTableModel() {
			private static final long serialVersionUID = 1618033988749894848L;

			@Override
			public int getRowCount() {
				return m_results.size();
			}

			@Override
			public int getColumnCount() {
				return COLUMNS.length;
			}

			@Override
			public String getColumnName(int column) {
				return label("label.column." + COLUMNS[column]);
			}

			@Override
			public Object getValueAt(int row, int column) {
				MultiCityFlightData flight = m_results.get(row);
				switch (column) {
				case 0:
					return flight.getSourcePage();
				case COLUMN_PRICE:
					return flight.getPriceInEur();
				case COLUMN_FLIGHTS:
					return flight;
				case 3:
					return legLines(flight, FlightLeg::getDuration);
				case 4:
					return legLines(flight, FlightsGui::getLayovers);
				case 5:
					return legLines(flight, FlightsGui::getAirlines);
				case 6:
					return flight.getInfo();
				default:
					return flight.getLinkAddress();
				}
			}
		};

		m_resultTable = new JTable(m_resultModel);
		m_resultTable.setName("results");
		for (int i = 0; i < COLUMN_WIDTHS.length; i++) {
			m_resultTable.getColumnModel().getColumn(i).setPreferredWidth(COLUMN_WIDTHS[i]);
		}
		m_legsRenderer = new FlightLegsRenderer();
		m_resultTable.getColumnModel().getColumn(COLUMN_FLIGHTS).setCellRenderer(m_legsRenderer);
		DefaultTableCellRenderer priceRenderer = new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 2718281828459045235L;

			@Override
			protected void setValue(Object value) {
				setText(String.format("%.2f", value));
			}
		};
		priceRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		m_resultTable.getColumnModel().getColumn(COLUMN_PRICE).setCellRenderer(priceRenderer);

		// a click on a link opens it in the browser
		m_resultTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int row = m_resultTable.rowAtPoint(e.getPoint());
				if (row >= 0 && m_resultTable.convertColumnIndexToModel(m_resultTable.columnAtPoint(e.getPoint())) == COLUMN_LINK
						&& Desktop.isDesktopSupported()) {
					try {
						Desktop.getDesktop().browse(new URI(m_results.get(row).getLinkAddress()));
					} catch (Exception ex) {
						LOG.error("Can't open the link", ex);
					}
				}
			}
		});
		return m_resultTable;
	}

	/**
	 * Starts a worker for every page, searching every pair of days the dates and their offsets give.
	 * Shows a message and searches nothing while an airport or a date is missing.
	 */
	private void search() {
		int screen = m_searchContainer.getCurrentScreen();
		boolean oneway = screen == 2;
		String from1 = getAirportCode(m_fromAP1);
		String to1 = getAirportCode(m_toAP1);
		// the way back of a round trip and of a one way (where only some pages read it)
		String from2 = screen == 3 ? getAirportCode(m_fromAP2) : to1;
		String to2 = screen == 3 ? getAirportCode(m_toAP2) : from1;
		Date departure = m_dateChooser.getFromDateChooser().getDate();
		Date back = m_dateChooser.getToDateChooser().getDate();

		if (from1 == null || to1 == null || from2 == null || to2 == null) {
			showMessage("label.message.airport");
			return;
		}
		if (departure == null || (!oneway && back == null)) {
			showMessage("label.message.date");
			return;
		}

		List<Date> departures = new ArrayList<Date>();
		Helper.fillOffsetFromDates(departures, departure, m_dateChooser.getOffsetDaysFrom());
		List<Date[]> pairs = new ArrayList<Date[]>();
		if (oneway) {
			// the pages that format the second date always get the departure day
			for (Date day : departures) {
				pairs.add(new Date[] { day, day });
			}
		} else {
			List<Date> returns = new ArrayList<Date>();
			Helper.fillOffsetToDates(returns, back, m_dateChooser.getOffsetDaysTo());
			for (Date day : departures) {
				for (Date returnDay : returns) {
					if (m_dayFormat.format(returnDay).compareTo(m_dayFormat.format(day)) > 0) {
						pairs.add(new Date[] { day, returnDay });
					}
				}
			}
		}

		String root = (String) m_countryBox.getSelectedItem();
		Integer adults = (Integer) m_adultsSpinner.getValue();

		m_results = new ArrayList<MultiCityFlightData>();
		m_resultModel.fireTableDataChanged();
		m_legsRenderer.setRoundTrip(screen == 1);

		m_progressPanel.removeAll();
		m_workers.clear();
		for (String page : PAGES) {
			MultirowProgressBar bar = new MultirowProgressBar();
			bar.setMaximum(pairs.size());
			bar.setString("0/" + pairs.size());
			m_progressPanel.add(new ProgressBarWrapper(bar, page));
			m_workers.add(createWorker(page, bar, root, from1, to1, from2, to2, pairs, adults, oneway));
		}
		m_progressPanel.revalidate();
		m_progressPanel.repaint();

		m_running = PAGES.length;
		m_searchButton.setText(label("label.button.stop"));
		for (Thread worker : m_workers) {
			worker.start();
		}
	}

	/**
	 * A thread searching the page for each pair of days; the bar shows its progress and counts the
	 * time left down each second.
	 */
	private Thread createWorker(String page, MultirowProgressBar bar, String root, String from1, String to1, String from2,
			String to2, List<Date[]> pairs, Integer adults, boolean oneway) {
		Timer timer = new Timer(1000, null);
		timer.addActionListener(e -> {
			if (bar.isStopped()) {
				timer.stop();
			} else {
				bar.countdownRemainingMillis();
			}
		});
		timer.start();

		return new Thread(() -> {
			MultiCityFlightObtainer obtainer = ObtainerGetter.get(page);
			for (int i = 0; i < pairs.size() && !Thread.currentThread().isInterrupted(); i++) {
				long start = System.currentTimeMillis();
				List<MultiCityFlightData> found = Collections.emptyList();
				try {
					found = obtainer.search(root, from1, to1, pairs.get(i)[0], from2, to2, pairs.get(i)[1], null, null, null,
							adults, false, oneway);
				} catch (InterruptedException e) {
					break;
				} catch (Exception e) {
					LOG.error("[" + page + "] Search failed", e);
				}

				long elapsed = System.currentTimeMillis() - start;
				int done = i + 1;
				List<MultiCityFlightData> offers = found;
				SwingUtilities.invokeLater(() -> {
					bar.setValue(done);
					bar.addTime(elapsed, done);
					bar.setString(done + "/" + pairs.size());
					addResults(offers);
				});
			}
			SwingUtilities.invokeLater(() -> pageFinished(bar, timer));
		}, page);
	}

	private void addResults(List<MultiCityFlightData> offers) {
		m_results.addAll(offers);
		Collections.sort(m_results, Comparator.comparing(MultiCityFlightData::getPriceInEur));
		m_resultModel.fireTableDataChanged();
		// a line for each leg
		int lineHeight = m_resultTable.getFontMetrics(m_resultTable.getFont()).getHeight();
		for (int row = 0; row < m_results.size(); row++) {
			m_resultTable.setRowHeight(row, m_results.get(row).getLegs().size() * lineHeight + 6);
		}
	}

	/**
	 * Once every page has finished, the search button searches again and the results go to the backend.
	 */
	private void pageFinished(MultirowProgressBar bar, Timer timer) {
		timer.stop();
		bar.setRemainingMillis(0);
		bar.setString(bar.getValue() + "/" + bar.getMaximum());

		if (--m_running == 0) {
			m_searchButton.setText(label("label.button.search"));
			m_searchButton.setEnabled(true);
			new ClientSaveWorker(m_results).start();
		}
	}

	/**
	 * Interrupts the page workers; the button is off until they have all finished.
	 */
	private void stopSearch() {
		m_searchButton.setEnabled(false);
		for (Thread worker : m_workers) {
			worker.interrupt();
		}
	}

	private void showMessage(String key) {
		JOptionPane.showMessageDialog(this, label(key), label("label.message.title"), JOptionPane.WARNING_MESSAGE);
	}

	private static String getAirportCode(JComboBox box) {
		AirportData airport = (AirportData) box.getSelectedItem();
		return airport == null ? null : airport.getIataCode();
	}

	/**
	 * The text of each leg, a line each.
	 */
	private static String legLines(MultiCityFlightData flight, Function<FlightLeg, String> text) {
		StringBuilder b = new StringBuilder();
		for (FlightLeg leg : flight.getLegs()) {
			b.append(b.length() > 0 ? "<br>" : "").append(text.apply(leg));
		}
		return "<html><nobr>" + b + "</nobr></html>";
	}

	/**
	 * The layover airports with their durations, or the page's layover text when it gave no airports.
	 */
	private static String getLayovers(FlightLeg leg) {
		LayoversAndDurationData data = leg.getLayoversAndDuration();
		if (data == null || data.getLayoverAirports() == null || data.getLayoverAirports().length == 0) {
			return leg.getLayover();
		}

		StringBuilder b = new StringBuilder();
		for (LayoverData layover : data.getLayoverAirports()) {
			b.append(b.length() > 0 ? ", " : "").append(layover.getAirportName()).append(" ").append(layover.getLayoverDuration());
		}
		return b.toString();
	}

	/**
	 * The leg's airlines; BudgetAir gives neither airlines nor layover airports when it has no stops count.
	 */
	private static String getAirlines(FlightLeg leg) {
		LayoversAndDurationData data = leg.getLayoversAndDuration();
		return data == null || data.getLayoverAirports() == null ? "-" : data.getAirline();
	}

	private static String label(String key) {
		return Resource.getInstance().getLabel(key);
	}

	public static void main(String[] args) throws IOException {
		// plain fonts, so the trip type button's text fits
		UIManager.put("swing.boldMetal", Boolean.FALSE);
		new ClientReadExchangeRatesWorker(c_exchangeRateMap).start();
		Map<String, AirportData> airports = AirportData.loadAirports();
		SwingUtilities.invokeLater(() -> new FlightsGui(airports).setVisible(true));
	}
}
