/*
 * A combo-box model that filters an airport map by the text typed into the combo's editor and
 * tracks the chosen airport. It listens to key releases and focus on the editor component. Most
 * key releases rebuild the filtered, sorted list through updateModel and reopen the popup. Escape
 * or Delete clear the choice through selectNull, and losing focus rewrites the text to the
 * selected airport's short name. The list holds IATA codes that key into the map, while the
 * selection is kept separately as an AirportData.
 */
package si.taltanex.flightchecker.components.combo;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import si.taltanex.flightchecker.data.AirportData;
import si.taltanex.flightchecker.helper.StringUtils;

public class SearchBoxModel extends AbstractListModel
		implements ComboBoxModel, KeyListener, ItemListener, FocusListener {

	private static final long serialVersionUID = 9050594122953046884L;

	private Map<String, AirportData> db; // the source airport map
	/**
	 * Rebuilt on every updateModel call; each entry must be a key of db, since getElementAt and
	 * the sort look airports up by it.
	 */
	private List<String> data; // a list keys that are pointing to the source airport map
	/**
	 * Independent of data, so it may name an airport that the current filter no longer lists.
	 */
	private AirportData selection; // selected airport

	private JComboBox cb; // a reference to the associated combobox
	private ComboBoxEditor cbe; // quick reference to the editor

	public SearchBoxModel(JComboBox jcb, Map<String, AirportData> airportDataMap) {
		cb = jcb;
		cbe = jcb.getEditor(); // get the editor the combo lists
		// Added to the editor component rather than the combo box, so only keys typed into the
		// text field drive the filtering.
		cbe.getEditorComponent().addKeyListener(this); // bind the keyboard listener to that editor

		db = airportDataMap;
		data = new ArrayList<String>();

		// bind the focus listener to the text component in the editor
		jcb.getEditor().getEditorComponent().addFocusListener(this);
	}

	public void updateModel(String in) {
		updateModel(in, true);
	}

	public void updateModel(String in, boolean selectFirst) {
		// updates the content of this model based on the search string [in]
		boolean containsExactMatch = false;
		data.clear();

		for (AirportData airport : db.values()) {
			String iataCode = airport.getIataCode();
			String city = airport.getCity();

			// Precedence groups this as (short query and IATA prefix) or city prefix or empty
			// query. Codes are matched only for queries under 4 characters, so "lj" can match by
			// code or city but "ljub" only by city. An empty query lists every airport, and prefix
			// tests ignore case.
			if (in.length() < 4 && iataCode.toLowerCase().startsWith(in.toLowerCase())
					|| city.toLowerCase().startsWith(in.toLowerCase()) || StringUtils.isEmpty(in)) {
				data.add(iataCode);

				// Unlike the prefix tests, this exact-match check is case-sensitive against the
				// raw query.
				if (iataCode.equals(in)) {
					containsExactMatch = true;
				}
			}
		}

		// sort data
		Collections.sort(data, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				AirportData ad1 = db.get(o1);
				AirportData ad2 = db.get(o2);

				// if cities are the same consider the airport priorities

				if (ad1.getCity().equals(ad2.getCity())) {
					if (ad1.getPriority() < ad2.getPriority())
						return 1;
					if (ad1.getPriority() > ad2.getPriority())
						return -1;
				}

				return ad1.getCity().compareTo(ad2.getCity());
			}
		});

		// show the new content
		super.fireContentsChanged(this, 0, data.size());
		// Hiding and reshowing the popup makes it resize to the new number of rows.
		cb.hidePopup();
		cb.showPopup();

		// With no matches the previous selection is left as it was.
		if (data.size() == 0)
			return;

		// An exact code match is selected only when selectFirst is false, and nothing else then;
		// the one-argument overload always selects the first sorted entry.
		if (!selectFirst && containsExactMatch) {
			// if the exact match is in, select it
			cb.setSelectedItem(db.get(in));
		} else if (selectFirst) {
			// otherwise select the first element
			cb.setSelectedIndex(0);
		}
	}

	@Override
	public int getSize() {
		return data.size();
	}

	@Override
	public Object getElementAt(int index) {
		return db.get(data.get(index));
	}

	@Override
	public void setSelectedItem(Object anItem) {
		// Values that are neither null nor AirportData, such as plain editor text, are ignored and
		// the previous selection is kept.
		if (anItem == null || anItem instanceof AirportData) {
			selection = (AirportData) anItem;
		}
	}

	public AirportData get(String key) {
		return db.get(key);
	}

	@Override
	public Object getSelectedItem() {
		return selection;
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// Captured before filtering so the typed text can be put back after updateModel selects
		// the first entry, which may replace the editor text.
		String str = cbe.getItem().toString();

		if (e.getKeyChar() == KeyEvent.CHAR_UNDEFINED)
		{
			if (e.getKeyCode() != KeyEvent.VK_ENTER)
				cbe.setItem(str);
		} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			// Reselecting the current index commits it, and the editor then shows that airport's
			// short name; with no airport chosen the text stays as it is.
			cb.setSelectedIndex(cb.getSelectedIndex());
			if (cb.getSelectedItem() != null)
				cbe.setItem(((AirportData) cb.getSelectedItem()).getShortName());
		} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE || e.getKeyCode() == KeyEvent.VK_DELETE) {
			selectNull();
		} else if (e.getKeyCode() == KeyEvent.VK_TAB || e.getKeyCode() == KeyEvent.VK_SHIFT) {
			// do nothing
		} else {
			// filter the values
			updateModel(cb.getEditor().getItem().toString());
			cbe.setItem(str);
		}
	}


	/**
	 * Ends by running updateModel on the now-empty text with selectFirst false, so the list is
	 * refilled with every airport and nothing is selected.
	 */
	public void selectNull() {
		// deselect the element
		setSelectedItem(null);
		cb.setSelectedIndex(-1);
		cbe.setItem("");
		updateModel(cb.getEditor().getItem().toString(), false);
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// this is called when an item is selected
		if (e.getStateChange() == ItemEvent.SELECTED) {
			AirportData item = (AirportData) e.getItem();
			cbe.setItem(item.getShortName());
			cb.setSelectedItem(e.getItem());
		}
	}

	@Override
	public void focusGained(FocusEvent e) {
		// select all, on focus
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				((JTextComponent) cb.getEditor().getEditorComponent()).selectAll();
			}
		});
	}

	@Override
	public void focusLost(FocusEvent arg0) {
		// set item, on focus lost
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				Object selectedItem = cb.getSelectedItem();
				String str = cbe.getItem().toString();

				// Rewrites the text only when an airport is selected and the field is not empty,
				// so a cleared field stays empty.
				if (selectedItem != null && !StringUtils.isEmpty(str)) {
					cbe.setItem(((AirportData) selectedItem).getShortName());
				}
			}
		});
	}
}
