/*
 * Starts a local backend on a free port with a file of exchange rates, builds the main window on
 * the event thread and drives its combo boxes, buttons and dialogs as a user would. Every read or
 * change of a component goes through onEdt, which runs the call on the event thread and waits for
 * its result. waitUntil polls a condition for effects that arrive later, such as focus, the end of
 * a search or a window opening. The backend writes each saved result as a line into m_saved, which
 * the search test compares with the result table. Components are found by type and name through a
 * depth-first walk of the window.
 */
package si.taltanex.flightchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import si.taltanex.flightchecker.components.MultirowProgressBar;
import si.taltanex.flightchecker.components.SearchTransitionContainer;
import si.taltanex.flightchecker.components.combo.SearchBoxModel;
import si.taltanex.flightchecker.components.date.DoubleDateChooser;
import si.taltanex.flightchecker.data.AirportData;
import si.taltanex.flightchecker.data.PriceType;
import si.taltanex.flightchecker.pages.SitesStandIn;
import si.taltanex.flightchecker.process.ClientWorkersTest;
import si.taltanex.flightchecker.resource.Resource;
import si.taltanex.flightchecker.stubs.BackendServer;

/**
 * The main window driven through its own components under Xvfb.
 */
public class FlightsGuiTest {

	private FlightsGui m_gui;

	// what the test's own backend stand-in prints of the saved results
	private ByteArrayOutputStream m_saved = new ByteArrayOutputStream();

	@Before
	public void setUp() throws Exception {
		// rates that aren't the fallback's
		Path rates = Files.writeString(Files.createTempFile("rates", ".txt"), "DOLLAR=1,0.5\nPOUND=2,1.5\nEURO=3,1.0\n");
		// Chosen free and stored in Resource.SERVER_PORT before the backend starts on it and
		// before the window is built.
		Resource.SERVER_PORT = ClientWorkersTest.freePort();
		new BackendServer(Resource.SERVER_PORT, rates.toString(), new PrintStream(m_saved, true)).start();
		Map<String, AirportData> airports = AirportData.loadAirports();
		// Swing components are created on the event thread; the airport map is loaded before, off
		// it.
		m_gui = onEdt(() -> new FlightsGui(airports));
		onEdt(() -> {
			m_gui.setVisible(true);
			return null;
		});
	}

	@After
	public void tearDown() throws Exception {
		// Disposed on the event thread after each test, so the next test starts with a new window.
		onEdt(() -> {
			m_gui.dispose();
			return null;
		});
	}

	@Test
	public void airportBoxFiltersTakesClearsAndHoldsFocus() throws Exception {
		JComboBox box = find(m_gui, JComboBox.class, "fromAP1");
		JTextField field = (JTextField) box.getEditor().getEditorComponent();
		onEdt(() -> field.requestFocusInWindow());
		// Focus arrives asynchronously, so the test waits for it before typing.
		waitUntil(() -> field.isFocusOwner());

		for (char c : "lon".toCharArray()) {
			key(field, KeyEvent.getExtendedKeyCodeForChar(c), c);
		}
		// Typing lon leaves four airports, with the city's all-airports entry first.
		assertEquals(4, (int) onEdt(() -> box.getItemCount()));
		assertEquals("LON - London, All airports", onEdt(() -> box.getItemAt(0).toString()));
		// Enter takes the first entry: the field shows city and code, and the box selects that
		// airport.
		key(field, KeyEvent.VK_ENTER, '\n');
		assertEquals("London (LON)", onEdt(() -> field.getText()));
		assertEquals("LON", onEdt(() -> ((AirportData) box.getSelectedItem()).getIataCode()));

		// Escape clears both the text and the selection.
		key(field, KeyEvent.VK_ESCAPE, (char) KeyEvent.VK_ESCAPE);
		assertEquals("", onEdt(() -> field.getText()));
		assertNull(onEdt(() -> box.getSelectedItem()));
		// Enter with no airport chosen keeps the box empty
		key(field, KeyEvent.VK_ENTER, '\n');
		assertNull(onEdt(() -> box.getSelectedItem()));

		// Tab out of the empty box does not leave it: the field turns pink and keeps the focus.
		key(field, KeyEvent.VK_TAB, '\t');
		assertEquals(Color.PINK, onEdt(() -> field.getBackground()));
		assertTrue(onEdt(() -> field.isFocusOwner()));
	}

	@Test
	public void airportFilterMatchesCodeOrCityPrefixAndOrdersByCityThenPriority() throws Exception {
		SearchBoxModel model = (SearchBoxModel) find(m_gui, JComboBox.class, "fromAP1").getModel();
		// Mi matches by city prefix: Miami first, then Milan's two airports in priority order. lgw
		// matches by code regardless of case, and a single match becomes the selection.
		assertEquals(List.of("MIA", "MXP", "LIN"), filter(model, "Mi"));
		assertEquals(List.of("LGW"), filter(model, "lgw"));
		assertEquals("LGW", ((AirportData) model.getSelectedItem()).getIataCode());
	}

	/**
	 * Runs the filter on the event thread and returns the codes left in the model, in its order.
	 */
	private static List<String> filter(SearchBoxModel model, String query) throws Exception {
		return onEdt(() -> {
			model.updateModel(query);
			List<String> codes = new ArrayList<String>();
			for (int i = 0; i < model.getSize(); i++) {
				codes.add(((AirportData) model.getElementAt(i)).getIataCode());
			}
			return codes;
		});
	}

	@Test
	public void tripButtonCyclesTheScreens() throws Exception {
		// The trip button is the first button inside the SearchTransitionContainer.
		JButton trip = find(find(m_gui, SearchTransitionContainer.class, null), JButton.class, null);
		DoubleDateChooser dates = find(m_gui, DoubleDateChooser.class, null);
		String[] labels = { "label.button.oneway", "label.button.multicity", "label.button.roundtrip" };
		// Three clicks step through the screens. Screen 2 reads oneway with the return date
		// disabled, screen 3 reads multicity and shows the second from-box, screen 4 reads
		// roundtrip with the return date enabled and that box hidden.
		for (int screen = 2; screen <= 4; screen++) {
			onEdt(() -> {
				trip.doClick();
				return null;
			});
			assertEquals(label(labels[screen - 2]), trip.getText());
			assertEquals(screen != 2, dates.getToDateChooser().isEnabled());
			// find gives null when the box is not in the window at all, which counts as not
			// showing.
			JComboBox secondFrom = onEdt(() -> find(m_gui, JComboBox.class, "fromAP2"));
			assertEquals(screen == 3, secondFrom != null && secondFrom.isShowing());
		}
	}

	@Test
	public void mainOpensTheWindowWithTheBackendRates() throws Exception {
		// Cleared so the wait below only passes once main has filled the map again with the three
		// rates written in setUp.
		FlightsGui.c_exchangeRateMap.clear();
		FlightsGui.main(null);
		waitUntil(() -> showing(FlightsGui.class) != null && FlightsGui.c_exchangeRateMap.size() == 3);
		showing(FlightsGui.class).dispose();
		// The rate is the second number of each line, e.g. DOLLAR=1,0.5 gives 0.5.
		assertEquals(0.5f, FlightsGui.c_exchangeRateMap.get(PriceType.DOLLAR).getExchangeRate(), 0);
		assertEquals(1.5f, FlightsGui.c_exchangeRateMap.get(PriceType.POUND).getExchangeRate(), 0);
	}

	@Test
	public void searchFillsBarsAndListsCheapestFirst() throws Exception {
		// While running, the search button reads stop; its label turning back to search marks the
		// end.
		JButton search = search(1, 0, false);
		assertEquals(label("label.button.stop"), search.getText());
		waitUntil(() -> onEdt(() -> search.getText().equals(label("label.button.search"))));

		List<MultirowProgressBar> bars = onEdt(() -> findAll(m_gui, MultirowProgressBar.class));
		assertEquals(FlightsGui.PAGES.length, bars.size());
		for (MultirowProgressBar bar : bars) {
			// Each page's bar must show all its searches done.
			assertTrue(bar.getText(), bar.getText().contains("3/3"));
		}
		JTable table = find(m_gui, JTable.class, "results");
		List<String> pages = new ArrayList<String>();
		float previous = 0;
		for (int row = 0; row < table.getRowCount(); row++) {
			// Column 1 holds the price and column 0 the page; prices may repeat but never fall
			// from one row to the next.
			float price = (Float) table.getValueAt(row, 1);
			assertTrue(price >= previous);
			previous = price;
			pages.add((String) table.getValueAt(row, 0));
		}
		// Every page in PAGES must show up in the table.
		assertEquals(pages.toString(), FlightsGui.PAGES.length, new HashSet<String>(pages).size());

		// the backend gets the listed offers, newest first
		waitUntil(() -> m_saved.toString().split("\n").length >= pages.size());
		// Once the lines have arrived there must be exactly one per row, in reverse order: with
		// rows A, B, C the saved lines start with C, B, A.
		String[] lines = m_saved.toString().split("\n");
		assertEquals(pages.size(), lines.length);
		for (int i = 0; i < lines.length; i++) {
			assertTrue(lines[i], lines[i].startsWith(pages.get(pages.size() - 1 - i) + " "));
		}
	}

	@Test
	public void stopEndsTheSearchEarly() throws Exception {
		// Wider day ranges with an immediate stop: no bar may reach its maximum.
		JButton search = search(3, 3, true);
		waitUntil(() -> onEdt(() -> search.getText().equals(label("label.button.search"))));
		assertEquals(label("label.button.search"), search.getText());
		for (MultirowProgressBar bar : onEdt(() -> findAll(m_gui, MultirowProgressBar.class))) {
			assertTrue(bar.getText(), bar.getValue() < bar.getMaximum());
		}
	}

	/**
	 * Searches London to Barcelona in ten days and back a week later, the days give or take so many;
	 * stops the search at once when asked.
	 */
	private JButton search(int plusMinusFrom, int plusMinusTo, boolean stop) throws Exception {
		SitesStandIn.start();
		selectAirport("fromAP1", "LON");
		selectAirport("toAP1", "BCN");
		DoubleDateChooser dates = find(m_gui, DoubleDateChooser.class, null);
		JButton search = find(m_gui, JButton.class, "search");
		onEdt(() -> {
			// Departure ten days from today and return seven days after that.
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_YEAR, 10);
			dates.getFromDateChooser().setDate(day.getTime());
			day.add(Calendar.DAY_OF_YEAR, 7);
			dates.getToDateChooser().setDate(day.getTime());
			dates.getPlusMinusFromSpinner().setValue(plusMinusFrom);
			dates.getPlusMinusToSpinner().setValue(plusMinusTo);
			// Both clicks run in one event-thread task, so no other queued event runs between
			// start and stop.
			search.doClick();
			if (stop) {
				search.doClick();
			}
			return null;
		});
		return search;
	}

	@Test
	public void missingAirportOrDateShowsMessageOnly() throws Exception {
		// With no airports chosen the airport message comes first; with airports but no dates the
		// date message follows, and no progress bars are created either time.
		assertEquals(label("label.message.airport"), messageOnSearch());
		selectAirport("fromAP1", "LJU");
		selectAirport("toAP1", "VIE");
		assertEquals(label("label.message.date"), messageOnSearch());
		assertTrue(onEdt(() -> findAll(m_gui, MultirowProgressBar.class)).isEmpty());
	}

	private String messageOnSearch() throws Exception {
		// Queued without waiting, because the click opens a dialog that this test must find and
		// close itself.
		SwingUtilities.invokeLater(() -> find(m_gui, JButton.class, "search").doClick());
		waitUntil(() -> showing(JDialog.class) != null);
		// A dialog that has not appeared within the wait fails the assertion below.
		Window shown = showing(JDialog.class);
		assertNotNull(shown);
		return onEdt(() -> {
			// The message is read and the dialog closed on the event thread.
			String message = (String) find(shown, JOptionPane.class, null).getMessage();
			shown.dispose();
			return message;
		});
	}

	private void selectAirport(String box, String code) throws Exception {
		onEdt(() -> {
			JComboBox combo = find(m_gui, JComboBox.class, box);
			// Selects the model's airport for the code directly, without typing.
			combo.setSelectedItem(((SearchBoxModel) combo.getModel()).get(code));
			return null;
		});
	}

	/**
	 * Presses, types and releases the key on the field, then lets the events it queued run.
	 */
	private static void key(JTextField field, int code, char c) throws Exception {
		onEdt(() -> {
			long now = System.currentTimeMillis();
			// Pressed, typed and released are sent in that order with the same timestamp, as a
			// real key stroke would deliver them.
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, now, 0, code, c));
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, now, 0, KeyEvent.VK_UNDEFINED, c));
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, now, 0, code, c));
			return null;
		});
		// An empty task queued after the events runs only once everything the key handlers queued
		// before it has run.
		onEdt(() -> null);
	}

	// a showing window of the type, other than the test's own, or null
	private Window showing(Class<? extends Window> type) {
		for (Window window : Window.getWindows()) {
			// The test's own window is skipped, so a window opened by main is found instead.
			if (type.isInstance(window) && window != m_gui && window.isShowing()) {
				return window;
			}
		}
		return null;
	}

	private static void waitUntil(Callable<Boolean> done) throws Exception {
		// Up to 600 checks 100 ms apart, about a minute; on timeout it just returns and the
		// assertions that follow fail.
		for (int i = 0; i < 600 && !done.call(); i++) {
			Thread.sleep(100);
		}
	}

	private static <T> T onEdt(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeLater(task);
		// Blocks the calling thread until the event thread has run the call; an exception from the
		// call comes back wrapped in an ExecutionException. Called from the event thread itself it
		// would wait forever.
		return task.get();
	}

	/**
	 * Walks the tree depth-first, adding each matching child before its own descendants; the
	 * parent itself is not checked.
	 */
	private static <T extends Component> List<T> findAll(Container parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component component : parent.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(findAll((Container) component, type));
			}
		}
		return found;
	}

	private static <T extends Component> T find(Container parent, Class<T> type, String name) {
		for (T component : findAll(parent, type)) {
			// A null name takes the first component of the type in that walk.
			if (name == null || name.equals(component.getName())) {
				return component;
			}
		}
		return null;
	}

	private static String label(String key) {
		return Resource.getInstance().getLabel(key);
	}
}
