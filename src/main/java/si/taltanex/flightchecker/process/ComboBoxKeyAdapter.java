/*
 * Key listener whose release handler only calls KeyAdapter's empty default.
 */
package si.taltanex.flightchecker.process;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class ComboBoxKeyAdapter extends KeyAdapter {

	@Override
	public void keyReleased(KeyEvent e) {

		super.keyReleased(e);
	}

}
