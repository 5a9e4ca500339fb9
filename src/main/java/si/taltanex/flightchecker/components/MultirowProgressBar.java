package si.taltanex.flightchecker.components;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.LinkedList;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import si.taltanex.flightchecker.helper.Helper;
import si.taltanex.flightchecker.helper.StringUtils;

/** 
 * JProgressBar with two rows. First row shows the progress info, second the time that's left.
 */
public class MultirowProgressBar extends JProgressBar {
	
	public static final int AVG_SIZE 				= 4;
	
	private JLabel m_progressLabel;
	
	private LinkedList<Long> m_movingAvTimes;
	private String m_timeRemaining 					= "<br>?";
	
	private long m_remainingMillis 					= 180000;
	
	protected boolean m_isStopped 					= false;
	
	/** 
	 * Constructor. Initializes the GUI.
	 */
	public MultirowProgressBar() {
		m_movingAvTimes = new LinkedList<Long>();
		
		Font newFont 		= Helper.changeFontSize(getFont());
		
		setFont(newFont);
		setLayout(new BorderLayout(0, 0));
		
		m_progressLabel = new JLabel("");
		m_progressLabel.setHorizontalAlignment(SwingConstants.CENTER);
		m_progressLabel.setVerticalAlignment(SwingConstants.CENTER);
		m_progressLabel.setBorder(new EmptyBorder(2, 5, 0, 5));
		m_progressLabel.setFont(newFont.deriveFont(11.0f));
		
		add(m_progressLabel, BorderLayout.NORTH);
	}
	
	/** 
	 * Set text in the label, followed by the remaining time
	 * @param message Message
	 */
	@Override
	public void setString(String message) {
		if (!StringUtils.isEmpty(message)) {
			super.setString("");
			m_progressLabel.setText("<html><div style=\"text-align: center;\">" + message + m_timeRemaining + "</div></html>");
		}
	}
	
	/** 
	 * Add execution time of the task
	 * @param interval elapsed time
	 */
	public void addTime(Long interval, int counter) {
		m_movingAvTimes.add(interval);
		int remaining = getMaximum() - counter;
		
		// for last 4 elements we count average
		if (remaining > 0 && m_movingAvTimes.size() > 0){
			while (m_movingAvTimes.size() > AVG_SIZE) m_movingAvTimes.poll();
			
			long avg = 0;
			for (Long ms : m_movingAvTimes) avg += ms;
			avg /= m_movingAvTimes.size();
			
			m_remainingMillis = avg * remaining;
			m_timeRemaining = "<br>" + Helper.parseReadableTime(m_remainingMillis, true);
		}
	}
	
	/** 
	 * Set number of milliseconds left (for countdown)
	 * @param millis How many millis left?
	 */
	public void setRemainingMillis(long millis) {
		m_remainingMillis = millis;
		m_timeRemaining = "<br>" + Helper.parseReadableTime(m_remainingMillis, true);
	}
	
	/** 
	 * Sets isStopped to true
	 */
	protected synchronized void stopCountdown() {
		m_isStopped = true;
	}
	
	/** 
	 * Get isStopped variable.
	 * @return isStopped variable
	 */
	public synchronized boolean isStopped() {
		return m_isStopped;
	}
	
	/** 
	 * Set text in the label to anything
	 * @param text some thing
	 */
	public void setText(String text) {
		m_progressLabel.setText(text);
	}
	
	/** 
	 * Get label text
	 * @return label text
	 */
	public String getText() {
		return m_progressLabel.getText();
	}
	
	/** 
	 * Decreases the remaining time by one second and shows it in the label.
	 * @return Remaining millis
	 */
	public long countdownRemainingMillis() {
		String text 	= getText();
		String str 		= "/" + getMaximum();
		m_remainingMillis -= 1000;
		if (m_remainingMillis <= 0) {
			m_remainingMillis = 0;
			stopCountdown();
		}
		
		m_progressLabel.setText(text.substring(0, text.lastIndexOf(str) + str.length()) + "<br>" + Helper.parseReadableTime(m_remainingMillis, true) + "</div></html>");
		return m_remainingMillis;
	}
}
