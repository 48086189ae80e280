/*
 * Opens a database connection through the inherited connectDefault and retries failed attempts
 * after a pause. The driver is built once in the constructor. connect() calls itself on failure,
 * and each attempt ends in its own finally block.
 */
package com.lanverix.repository.util;

import com.lanverix.logging.core.Logger;
import com.lanverix.repository.common.BaseDAO;
import com.lanverix.repository.pool.LR_Driver;

import java.sql.SQLException;

public class DatabaseConnectionUtil extends BaseDAO {
	private static final int maxRetries = 5;
	private static final int retryDelayMs = 500;
	/**
	 * Counts retries for this object and is never reset, so retries used by one connect() call
	 * leave fewer for later calls.
	 */
	private int retryCount;
	private LR_Driver driver;

	public DatabaseConnectionUtil(String host, String port)
			throws ClassNotFoundException, InstantiationException,
			IllegalAccessException, SQLException {
		this.driver = new LR_Driver(1,host,port);
	}

	public boolean connect() {
		try {
			connectDefault();
			LR_Driver.deRegisterDrivers();
			return true;
		} catch (Exception e) {
			Logger.getLogger(DatabaseConnectionUtil.class).error("Failed to get connection from registered driver. Retry number " + retryCount + ".");
			// Retry by calling connect() again, waiting before each attempt
			// At most five increments with 500 ms pauses, about 2.5 seconds of sleeping in
			// all.
			if (retryCount < maxRetries) {
				retryCount++;
				try {
					Thread.sleep(retryDelayMs);
				} catch (InterruptedException interruptedException) {
					// Ignore
				}
				// Each nested call has its own finally block, so closeConnection runs once per
				// attempt.
				return connect();
			}
			Logger.getLogger(DatabaseConnectionUtil.class).error("Retried " + maxRetries + " times, database connection is still not available. Giving up..");
			LR_Driver.deRegisterDrivers();
			return false;
		} finally {
			// This also runs after a successful attempt, right after drivers are deregistered.
			closeConnection();
		}
	}
}
