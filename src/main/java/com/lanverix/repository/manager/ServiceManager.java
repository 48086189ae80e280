/*
 * Stops each listed service by running "net stop" with its service name through
 * RuntimeProcessUtil. Any IOException is logged and the loop carries on with the next service;
 * main runs this once.
 */
package com.lanverix.repository.manager;

import com.lanverix.logging.core.Logger;
import com.lanverix.util.exec.RuntimeProcessUtil;

import java.io.IOException;

public class ServiceManager {

	private final static String netStopPrefix = "net stop ";

	public static void shutDownAllServices() {
		RuntimeProcessUtil process = new RuntimeProcessUtil();
		// Declared outside the try so the catch can name the command that failed.
		String stopCommand = null;
		for (Service s : Service.copyValues()) {
			try {
				stopCommand = netStopPrefix + s.getLogName();
				process.execute(stopCommand);
			} catch (IOException e) {
				Logger.getLogger(ServiceManager.class).error(
						"Exception occurred while executing command [Command: "
								+ stopCommand + "].", e);
			}
		}
	}

	public static void main(String[] args) {
		shutDownAllServices();
	}

	private enum Service {

		COLLECTOR("LogRadarC"), AGGREGATOR("LogRadarAgg"), REALTIMEMONITOR(
				"LogRadarRTM"), ARCHIVER("LogRadarArc"), CONSOLE("LogRadarW");

		private final String logName;

		public static Service[] copyValues() {
			return values().clone();
		}

		/**
		 * Matches the constant name, such as ARCHIVER, not the service name, and throws
		 * IllegalArgumentException for an unknown one.
		 */
		public static Service forName(String name) {
			return Enum.valueOf(Service.class, name);
		}

		private Service(String logName) {
			this.logName = logName;
		}

		public String getLogName() {
			return this.logName;
		}

	}

}
