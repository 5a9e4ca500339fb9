/*
 * Puts a supplied progress bar inside a panel whose titled border shows the source page name. The
 * bar's preferred height is forced to 40 and it is stretched to fill the panel; getProgressBar
 * hands back the same bar that was passed in.
 */
package si.taltanex.flightchecker.components;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import si.taltanex.flightchecker.helper.Helper;

/** 
 * Wrapper for progress bar so we can set the titled border around it
 */
public class ProgressBarWrapper extends JPanel {
	
	private JProgressBar m_progressBar;
	
	public ProgressBarWrapper(JProgressBar progressBar, String sourcePage) {
		super(new GridBagLayout());
		TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), sourcePage, TitledBorder.LEADING, TitledBorder.TOP);
		Font titleFont = UIManager.getFont("TitledBorder.font");
        // The look and feel may not define a titled-border font, so the resize is applied only
        // when one is found; otherwise the border keeps its default font.
        if (titleFont != null) titledBorder.setTitleFont(Helper.changeFontSize(titleFont));
		setBorder(titledBorder);
		
		m_progressBar = progressBar;
		
		Dimension prefSize = m_progressBar.getPreferredSize();
		prefSize.height = 40;
		m_progressBar.setPreferredSize(prefSize);
		
		// The top inset of -2 pulls the bar up closer to the title, and the internal vertical
		// padding of 5 adds to the 40 pixel preferred height.
		add(m_progressBar, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(-2, 0, 0, 0), 0, 5));
	}
	
	public JProgressBar getProgressBar() {
		return m_progressBar;
	}
}
