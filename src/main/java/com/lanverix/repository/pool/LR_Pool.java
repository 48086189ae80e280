/*
 * Keeps a growing list of LR_Connection wrappers for one database URL and lends them out under the
 * pool's lock. getConnection reuses the first free wrapper or opens a new physical connection. A
 * background reaper wakes hourly and closes wrappers that are free and were last acquired more
 * than five hours earlier. Wrappers come back through releaseConnection, and removeConnection
 * takes a wrapper out of the list before closing its physical connection.
 */
package com.lanverix.repository.pool;

import com.lanverix.logging.core.Logger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

public class LR_Pool {
	private final long staleTimeout	= 5 * 60 * 60 * 1000; // 5 hours

	/**
	 * Sets only the Vector's initial capacity; getConnection never refuses and adds a wrapper
	 * whenever all existing ones are in use.
	 */
	private int poolSize				= 3;

	private ConnectionReaper reaper		= null;
	private Vector connections			= null;

	private String url					= "";
	private String user					= "";
	private String password				= "";

	private boolean running				= true;

	public LR_Pool( String url, String user, String password, int poolSize ) {
		this.url = url;
		this.user = user;
		this.password = password;
		this.poolSize = poolSize;

		this.connections = new Vector< LR_Connection >( this.poolSize );
		this.reaper = new ConnectionReaper( this );
		this.reaper.start();

		Logger.getLogger(LR_Pool.class).debug("Pool size entered. Creating new pool of size " + this.poolSize);
	}

	public LR_Pool( String url, String user, String password ) {
		this.url = url;
		this.user = user;
		this.password = password;

		this.connections = new Vector< LR_Connection >( poolSize );
		this.reaper = new ConnectionReaper( this );
		this.reaper.start();

		Logger.getLogger(LR_Pool.class).debug("No pool size entered. Using default pool of size " + poolSize);
	}

	public synchronized void removeStaleConnections() {
		Logger.getLogger(LR_Pool.class).debug("### DB Pool cleaning in progress ###");
		// Example: at now 20,000,000 ms the cutoff is 2,000,000, so a free wrapper last acquired
		// at 1,000,000 is removed and one acquired at 3,000,000 stays. With hourly passes, an idle
		// wrapper goes roughly five to six hours after its last acquire.
		long createdCutoff = System.currentTimeMillis() - staleTimeout;
		// Enumerate a copy so removals do not skip elements
		Enumeration allConnections = new Vector( connections ).elements();
		while ( allConnections != null && allConnections.hasMoreElements() ) {
			LR_Connection c = (LR_Connection) allConnections.nextElement();

			// This log line calls testConnection, so each pass touches every physical connection;
			// the result is only logged and does not affect removal.
			Logger.getLogger(LR_Pool.class).debug("In use? " + c.isInUse() + " Stale: " + createdCutoff + " Last use: " + c.getLastUse() + " Is Stale? " + (createdCutoff > c.getLastUse()) + " Validate? " + c.testConnection() + " ");

			if ( !c.isInUse() && createdCutoff > c.getLastUse() ) {
				this.removeConnection( c );
				Logger.getLogger(LR_Pool.class).debug(c + " is stale. Removed.");
			} else {
				Logger.getLogger(LR_Pool.class).debug(c + " is not stale. Not removed.");
			}
		}
		Logger.getLogger(LR_Pool.class).debug("### DB Pool cleaning done ###");
	}

	public synchronized void removeAllConnections() {
		// Enumerate a copy so removals do not skip elements
		Enumeration allConnections = new Vector( connections ).elements();
		while ( allConnections != null && allConnections.hasMoreElements() )
			removeConnection( (LR_Connection) allConnections.nextElement() );
	}

	private synchronized void removeConnection( LR_Connection c ) {
		connections.removeElement( c );
		try {
			c.expire();
		} catch ( SQLException e ) {
			Logger.getLogger(LR_Pool.class).debug("Closing removed connection failed: " + e);
		}
	}

	public synchronized Connection getConnection() throws SQLException {
		for ( int i = 0; i < connections.size(); i++ ) {
			LR_Connection c = (LR_Connection) connections.elementAt(i);
			if ( c.acquire() ) {
				return c;
			}
		}

		// Reached only when every wrapper is in use or the list is empty; a SQLException from
		// DriverManager propagates and nothing is added.
		Connection c = DriverManager.getConnection( url +"?useUnicode=true&characterEncoding=UTF8", user, password );
		LR_Connection c2 = new LR_Connection( c, this );
		// A fresh wrapper is free, so this acquire always succeeds and stamps lastUse before the
		// wrapper joins the list.
		c2.acquire();
		connections.addElement( c2 );
		return c2;
	}

	public synchronized void releaseConnection( LR_Connection c ) {
		c.release();
	}

	/**
	 * Stops only the reaper; connections stay open until removeAllConnections is called.
	 */
	public void shutdown() {
		this.running = false;
		this.reaper.interrupt();
	}

	class ConnectionReaper extends Thread {
		private LR_Pool pool;
		private final long interval = 60 * 60 * 1000; // 1 hour

		public ConnectionReaper( LR_Pool pool ) {
			this.pool = pool;
		}

		@Override
		public void run() {
			// An interrupt during sleep is logged and falls through to one more cleaning pass; the
			// loop then sees running as false and ends.
			while ( running ) {
				try {
					sleep( interval );
				} catch( InterruptedException e ) {
					Logger.getLogger(LR_Pool.class).debug("Connection reaper interrupted. Possibly because driver has been deregistered.");
				}
				pool.removeStaleConnections();
			}
		}
	}
}
