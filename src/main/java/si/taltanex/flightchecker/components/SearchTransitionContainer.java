/*
 * Shows the search form's airport combo boxes and date chooser in one row, with three layouts
 * numbered 1 to 3. A button cycles through the layouts by advancing m_currentScreen and starting a
 * ScreenTransition. The transition calls setupNextScreen to rebuild the children for the new
 * screen, and setBounds also rebuilds them whenever the size changes. The constructor needs
 * exactly five components, in this order: first from/to pair, second from/to pair, then a
 * DoubleDateChooser.
 */
package si.taltanex.flightchecker.components;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.transitions.ScreenTransition;
import org.jdesktop.animation.transitions.TransitionTarget;

import si.taltanex.flightchecker.components.date.DoubleDateChooser;
import si.taltanex.flightchecker.resource.Resource;

public class SearchTransitionContainer extends JComponent implements TransitionTarget, ActionListener {
	private JComboBox m_fromAP1;
	private JComboBox m_toAP1;
	
	private JComboBox m_fromAP2;
	private JComboBox m_toAP2;
	
	private DoubleDateChooser m_dateChooser;
	private JButton m_transButton;
	
	private Animator m_animator;
	private ScreenTransition m_transition;
	
	private int m_currentScreen = 1;
	private float m_factor;
	
	/**
	 * The last width and height seen by setBounds. Comparing against them means a plain move does
	 * not trigger a rebuild.
	 */
	int prevW, prevH;
	
	public SearchTransitionContainer(Dimension searchTransitionDimension, float factor, JComponent... components){
		setPreferredSize(searchTransitionDimension);
		setMinimumSize(searchTransitionDimension);
		m_factor = factor;
		
		int i = 0;
		
		m_animator = new Animator(350);
		// A wrong order or type causes a ClassCastException, and fewer than five components causes
		// an index error.
		m_fromAP1 = (JComboBox)components[i++];
		m_toAP1 = (JComboBox)components[i++];
		m_fromAP2 = (JComboBox)components[i++];
		m_toAP2 = (JComboBox)components[i++];
		m_dateChooser = (DoubleDateChooser)components[i];
		m_transButton = new JButton(Resource.getInstance().getLabel("label.button.roundtrip"));
		m_transButton.setToolTipText(Resource.getInstance().getLabel("label.button.advanced.search"));
		m_transButton.addActionListener(this);
		m_transButton.setMargin(new Insets(1, 1, 1, 1));
		
		m_animator.setAcceleration(0.1f);
		m_animator.setDeceleration(0.2f);
		m_transition = new ScreenTransition(this, this, m_animator);
	}
	
	@Override
	public void setBounds(int x, int y, int w, int h){
		super.setBounds(x, y, w, h);
		if (w != prevW || h != prevH){
			setupNextScreen();
			prevW = w;
			prevH = h;
		}
	}
	
	private void setupScreen(int screenNum){
		m_transButton.setText(getButtonText(screenNum));
		// Screen 2 disables the second date field; screens 1 and 3 leave it enabled.
		m_dateChooser.getToDateChooser().setEnabled(screenNum != 2);
		
		// Clearing and re-adding every child is what drops the second airport pair on screens 1
		// and 2.
		removeAll();
		add(m_transButton);
		add(m_fromAP1);
		add(m_toAP1);
		if (screenNum == 3){
			add(m_fromAP2);
			add(m_toAP2);
		}
		
		add(m_dateChooser);
		int x = 80;
		int y = 0;
		
		m_transButton.setBounds(0, y, x, m_fromAP1.getPreferredSize().height);
		
		int gap = 4;
		
		x += gap;
		// On screens 1 and 2 the first pair is widened by m_factor. For example, a preferred width
		// of 100 with a factor of 1.5 gives 150 + 4 = 154 for the from box and 150 for the to box.
		// Screen 3 uses the unscaled widths.
		int width = ((screenNum == 1 || screenNum == 2) ? (int)(m_fromAP1.getPreferredSize().width * m_factor + gap) : m_fromAP1.getPreferredSize().width);
		m_fromAP1.setBounds(x, 0, width, m_fromAP1.getPreferredSize().height);

		x += width + gap;
		width = ((screenNum == 1 || screenNum == 2) ? (int)(m_toAP1.getPreferredSize().width * m_factor) : m_toAP1.getPreferredSize().width);
		m_toAP1.setBounds(x, 0, width, m_toAP1.getPreferredSize().height);
		
		// Screens 1 and 2 leave a 20 pixel gap before the date chooser. Screen 3 first lays out
		// the second pair, then leaves the same 20 pixel gap.
		if (screenNum == 1 || screenNum == 2)
			x += width + 20;
		else {
			x += width + gap + 4;
			m_fromAP2.setBounds(x, 0, m_fromAP2.getPreferredSize().width, m_fromAP2.getPreferredSize().height);
			
			x += m_fromAP2.getPreferredSize().width + gap;
			m_toAP2.setBounds(x, 0, m_toAP2.getPreferredSize().width, m_toAP2.getPreferredSize().height);
			
			x += m_toAP2.getPreferredSize().width + 20;
		}
		m_dateChooser.setBounds(x, 0, m_dateChooser.getPreferredSize().width, m_dateChooser.getPreferredSize().height);
		x += m_dateChooser.getPreferredSize().width + gap;
	}
	
	private String getButtonText(int screenNum){
		return (screenNum == 1 ? Resource.getInstance().getLabel("label.button.roundtrip") : (screenNum == 2 ? Resource.getInstance().getLabel("label.button.oneway") : Resource.getInstance().getLabel("label.button.multicity")));
	}

	@Override
	public void setupNextScreen() {
		setupScreen(m_currentScreen);
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// The screen number wraps around 1, 2, 3, 1, and it is changed before the transition
		// starts so the rebuild shows the new screen.
		m_currentScreen++;
		if (m_currentScreen > 3) m_currentScreen = 1;
		m_transition.start();
	}
	
	public int getCurrentScreen(){
		return m_currentScreen;
	}
}
