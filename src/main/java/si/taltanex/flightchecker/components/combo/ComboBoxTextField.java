package si.taltanex.flightchecker.components.combo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JTextField;

import si.taltanex.flightchecker.helper.StringUtils;

/**
 * The airport box's text field: shows its prompt in grey while it is empty.
 */
public class ComboBoxTextField extends JTextField {
	private static final long serialVersionUID = -1460253424562331420L;

	private String m_prompt;

	public void setPrompt(String prompt) {
		m_prompt = prompt;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		if (StringUtils.isEmpty(getText()) && !StringUtils.isEmpty(m_prompt)) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.setColor(Color.GRAY);
			g2.setFont(getFont().deriveFont(java.awt.Font.ITALIC));
			Insets insets = getInsets();
			int baseline = insets.top + (getHeight() - insets.top - insets.bottom + g2.getFontMetrics().getAscent()
					- g2.getFontMetrics().getDescent()) / 2;
			g2.drawString(m_prompt, insets.left, baseline);
			g2.dispose();
		}
	}
}
