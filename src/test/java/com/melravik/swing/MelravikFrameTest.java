/*
 * Drives the Swing frame through two start and stop cycles. After each click the test checks that
 * the other button is enabled and that the API server answers or refuses connections. The shared
 * test server is stopped first so that only the frame's own server can answer on the port.
 */
package com.melravik.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melravik.TestServer;

import java.awt.Component;
import java.net.ConnectException;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

public class MelravikFrameTest {

	private JButton button(MelravikFrame frame, String text) {
		for (Component c : frame.getContentPane().getComponents()) {
			if (c instanceof JButton && text.equals(((JButton) c).getText())) {
				return (JButton) c;
			}
		}
		// Fails the test, naming the button text that was not found.
		throw new AssertionError(text);
	}

	@Test
	void startStopStartAgain() throws Exception {
		TestServer.stop();
		MelravikFrame[] frame = new MelravikFrame[1];
		// The frame is built and clicked on the event thread through invokeAndWait; the
		// one-element array carries the instance out of the lambda.
		SwingUtilities.invokeAndWait(() -> frame[0] = new MelravikFrame());
		JButton start = button(frame[0], "启动");
		JButton stop = button(frame[0], "停止");
		assertTrue(frame[0].isShowing());
		// A width at least the preferred width means the button's label is not cut off.
		assertTrue(start.getWidth() >= start.getPreferredSize().width, start.getWidth() + " < " + start.getPreferredSize().width);
		assertTrue(stop.getWidth() >= stop.getPreferredSize().width, stop.getWidth() + " < " + stop.getPreferredSize().width);
		try {
			for (int i = 0; i < 2; i++) {
				SwingUtilities.invokeAndWait(start::doClick);
				assertTrue(stop.isEnabled());
				// Code 1 from a real login shows the server started by the click is answering.
				assertEquals(1, TestServer.call("apicode", 8003, "account", "admin", "password", "admin123").getIntValue("code"));
				SwingUtilities.invokeAndWait(stop::doClick);
				assertTrue(start.isEnabled());
				// After stop nothing listens on the port, so the HTTP client fails with
				// ConnectException.
				assertThrows(ConnectException.class, () -> TestServer.call("apicode", 8003));
			}
		} finally {
			// Disposed even when an assertion fails, so no window is left open.
			SwingUtilities.invokeAndWait(frame[0]::dispose);
		}
	}
}
