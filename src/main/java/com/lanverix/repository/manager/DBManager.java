/*
 * Starts an embedded MySQL server on port 59365 with its files under ./LR-Repo, and stops it. On
 * any failure the server is shut down and, after a 200 ms pause, startMysql calls itself again
 * until trialCount reaches maxTrials.
 */
package com.lanverix.repository.manager;

import com.mysql.management.MysqldResource;
import com.lanverix.logging.core.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DBManager {

	private static final int maxTrials = 5;
	private int trialCount;
	private MysqldResource mysqld;

	public synchronized void startMysql() {
		try {
			// Never reset, so the count accumulates over every call on this instance.
			++trialCount;
			mysqld = new MysqldResource(new File("./LR-Repo"), new File(
					"./LR-Repo/LR-Data"));

			Map<String, String> databaseOptions = new HashMap<String, String>();
			databaseOptions.put("port", "59365");
			databaseOptions.put("initialize-user", "false");
			mysqld.start("LogRadarD", databaseOptions);

			// A server that reports neither running nor ready fails this trial, so the catch below
			// shuts it down and retries within the cap.
			if (!mysqld.isRunning() && !mysqld.isReadyForConnections())
				throw new IllegalStateException("MySQL is neither running nor ready for connections.");
		} catch (Exception e) {
			Logger.getLogger(DBManager.class).error(
					"Exception occurred when starting MySQL." + e);
			// Shuts down the half-started server before retrying.
			stopMysql();
			Logger.getLogger(DBManager.class).warn(
					"MySQL failed to start [Trial Count: " + trialCount + "].");
			// Example: a failure on trial 4 retries, but one on trial 5 logs the abort and returns
			// without throwing.
			if (trialCount < maxTrials) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
				}
				this.startMysql();
			} else {
				Logger.getLogger(DBManager.class).error(
						"Failed to start MySQL, aborting..");
			}
		}
	}

	public synchronized void stopMysql() {
		if (mysqld != null) {
			mysqld.shutdown();
		}
		mysqld = null;
	}

}
