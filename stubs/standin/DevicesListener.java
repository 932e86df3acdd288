/*
 * Stand-in wiring for `mvn jetty:run` only: starts the printer's devices that the program talks to
 * (the printer stand-in on the raw print port, the SNMP agent stand-in) before the servlet starts,
 * and stops them with the web app. Registered by stubs/standin/override-web.xml, not by the web app.
 */
package standin;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import standin.printer.PrinterStandIn;
import standin.snmp.SnmpAgentStandIn;

public class DevicesListener implements ServletContextListener {

	private Closeable printer;

	private Closeable agent;

	public void contextInitialized(ServletContextEvent event) {
		try {
			printer = PrinterStandIn.start(PrinterStandIn.DEFAULT_PORT, new File("target/printed"));
			agent = SnmpAgentStandIn.start(SnmpAgentStandIn.DEFAULT_PORT, new File(SnmpAgentStandIn.DEFAULT_VALUES));
		} catch (IOException e) {
			event.getServletContext().log("stand-in devices not started", e);
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
		try {
			if (printer != null) {
				printer.close();
			}
			if (agent != null) {
				agent.close();
			}
		} catch (IOException e) {
			event.getServletContext().log("stand-in devices not stopped", e);
		}
	}
}
