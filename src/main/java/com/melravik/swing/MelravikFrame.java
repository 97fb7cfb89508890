/*
 * Provides a Swing window that starts and stops a Spring application defined in spring_bak.xml.
 * Start builds a ClassPathXmlApplicationContext, publishes it in the static SPRINGCONTEXT, and
 * calls StartupService.startup. Stop calls shutdown and then closes that same context. The button
 * states alternate so that at most one button is enabled, which keeps the start and stop calls
 * paired.
 */
package com.melravik.swing;

import com.formdev.flatlaf.FlatLightLaf;
import com.melravik.service.StartupService;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class MelravikFrame extends JFrame {
	/**
	 * Static handle to the container, so code without injection can look up beans. Stop does not
	 * clear it, so it still refers to the last started context after closing.
	 */
	public static ApplicationContext SPRINGCONTEXT;
	private String configFile = "spring_bak.xml";
	/**
	 * Set by Start and read by Stop; Stop depends on Start having run, which the initially
	 * disabled Stop button ensures.
	 */
	private ConfigurableApplicationContext context;

	public MelravikFrame() {
		super("MELRAVIK5");
		this.setResizable(false);
		Image image = Toolkit.getDefaultToolkit().createImage(MelravikFrame.class.getResource("/images/108_108.png"));
		ImageIcon startIcon = new ImageIcon(MelravikFrame.class.getResource("/images/play_green.png"));
		ImageIcon stopIcon = new ImageIcon(MelravikFrame.class.getResource("/images/stop_red.png"));
		this.setIconImage(image);
		this.setSize(600, 400);
		this.setLocationRelativeTo(null);
		getContentPane().setBackground(Color.decode("#dfe9f6"));
		setLayout(new FlexLayout(32, 5, 10));
		JLabel banner = new JLabel("", SwingConstants.RIGHT);
		add(banner,"flex:2");
		add(new JLabel(""), "flex:10");

		JButton startButton = new JButton("启动");
		JButton stopButton = new JButton("停止");
		startButton.setIcon(startIcon);
		stopButton.setIcon(stopIcon);
		add(new JLabel(), "flex:3");
		add(startButton, "flex:2");
		add(stopButton, "flex:2;wrap;");

		// Disabled because context is still null until Start has run.
		stopButton.setEnabled(false);
		startButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Disabling first stops a second click from building another context. Listeners
				// run on the event dispatch thread, so the window does not repaint until startup
				// returns.
				startButton.setEnabled(false);
				context = new ClassPathXmlApplicationContext(new String[] { configFile });
				SPRINGCONTEXT = context;
				StartupService bean = context.getBean(StartupService.class);
				bean.startup();
				stopButton.setEnabled(true);
			}
		});

		stopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopButton.setEnabled(false);
				StartupService bean = context.getBean(StartupService.class);
				bean.shutdown();
				// Order matters here: the service shutdown runs while its beans still exist, and
				// only then is the container closed.
				context.close(); // 关闭Spring容器
				startButton.setEnabled(true);
			}

		});

		add(new JLabel(), "wrap;");
		setVisible(true);
		// Closing the window ends the JVM whether or not Stop was pressed.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	public static void main(String[] args) {
		// The look and feel must be installed before any component is created, so the frame picks
		// it up.
		FlatLightLaf.setup();
		new MelravikFrame();
	}
}
