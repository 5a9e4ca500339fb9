/*
 * Turns the combo box's text editor into a prompt-showing field that handles TAB and Shift+TAB
 * itself and won't release focus until the combo holds a selection. Both tab actions first reset
 * the SearchBoxModel through selectNull when the field is empty, nothing is selected and the popup
 * is closed. They then move focus, which runs the input verifier. The code assumes the editor sits
 * directly inside a JComboBox whose model is a SearchBoxModel.
 */
package si.taltanex.flightchecker.components.combo;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicComboBoxEditor;

import si.taltanex.flightchecker.helper.StringUtils;

public class AirComboBoxUIEditor extends BasicComboBoxEditor.UIResource {

	private ComboBoxTextField m_textField;

	/**
	 * The superclass constructor calls createEditorComponent, so the editor component is the
	 * ComboBoxTextField built below, which is what makes the cast to ComboBoxTextField hold.
	 */
	public AirComboBoxUIEditor(String prompt) {
		super();

		// Save the editor component as a textfield for future manipulation
		m_textField = (ComboBoxTextField) getEditorComponent();
		m_textField.setPrompt(prompt);
		// Turning off focus traversal keys stops the focus manager from consuming TAB and
		// Shift+TAB, so those strokes reach the input maps bound below.
		m_textField.setFocusTraversalKeysEnabled(false);

		// Create the foward-tab-action
		final Action forwardFocusAction = new AbstractAction() {
			private static final long serialVersionUID = 5899094665587737473L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Only an empty field with no selection and a closed popup is reset; with text
				// present or the popup open the key just moves focus.
				if (!((JComboBox) m_textField.getParent()).isPopupVisible() && StringUtils.isEmpty(m_textField.getText())
						&& ((JComboBox) m_textField.getParent()).getSelectedItem() == null) {
					((SearchBoxModel) ((JComboBox) m_textField.getParent()).getModel()).selectNull();
				}

				// transferFocus runs the input verifier first, so focus stays here while no
				// airport is selected.
				m_textField.transferFocus();
			}
		};

		// Create the backwards-tab-action
		final Action backwardsFocusAction = new AbstractAction() {
			private static final long serialVersionUID = 6542156037900274042L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Clear text and item when nothing is selected and the popup is hidden
				if (!((JComboBox) m_textField.getParent()).isPopupVisible() && StringUtils.isEmpty(m_textField.getText())
						&& ((JComboBox) m_textField.getParent()).getSelectedItem() == null) {
					((SearchBoxModel) ((JComboBox) m_textField.getParent()).getModel()).selectNull();
				}

				m_textField.transferFocusBackward();
			}
		};

		// Install the tab actions to the text field
		m_textField.getActionMap().put("forward-tab-action", forwardFocusAction);
		m_textField.getActionMap().put("backwards-tab-action", backwardsFocusAction);

		// Map the TAB key to the forward-tab-action
		m_textField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "forward-tab-action");
		// The same stroke is bound under all three input-map conditions so the action fires
		// whichever condition the key event is dispatched under.
		m_textField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0),
				"forward-tab-action");
		m_textField.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "forward-tab-action");

		// Map the Shift + TAB key to the backwards-tab-action
		m_textField.getInputMap(JComponent.WHEN_FOCUSED)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK), "backwards-tab-action");
		m_textField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK), "backwards-tab-action");
		m_textField.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK), "backwards-tab-action");

		// Enable combo universal input verifying
		m_textField.setInputVerifier(new InputVerifier() {
			@Override
			public boolean verify(JComponent input) {
				JComboBox comboBox = ((JComboBox) m_textField.getParent());
				int index = comboBox.getSelectedIndex();
				if (index >= 0 && comboBox.getModel().getSelectedItem() != null) {
					Color expected = (Color) UIManager.get("TextField.background");
					// The look-and-feel background is restored only when it differs, so a field
					// that was never marked is left untouched.
					if (!m_textField.getBackground().equals(expected)) {
						m_textField.setBackground(expected);
					}
					return true;
				}

				m_textField.setBackground(Color.PINK);
				m_textField.requestFocus();
				return false;
			}
		});

	}

	@Override
	protected JTextField createEditorComponent() {
		// Must return a ComboBoxTextField because the constructor casts the editor component to
		// that type.
		return new ComboBoxTextField();
	}
}
