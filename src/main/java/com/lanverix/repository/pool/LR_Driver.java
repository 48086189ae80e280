/*
 * Maps logical URLs such as jdbc:lr:driver to pooled MySQL connections and registers one JDBC
 * driver for each of them with DriverManager. Each constructor call builds a physical URL from the
 * prefix, host, port and a database name looked up for the logical URL. It then stores a
 * JdbcDriver in a static map that all instances share. The JdbcDriver registers itself when it is
 * built and answers DriverManager.getConnection for its logical URL by lending a connection from
 * its own LR_Pool. deRegisterDrivers removes every stored driver from DriverManager.
 */
package com.lanverix.repository.pool;

import com.lanverix.logging.core.Logger;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class LR_Driver
		{
				private static final String defaultHost					= "localhost";
				private static final String defaultPort					= "59365";
				private static final String urlPrefix                    = "jdbc:mysql:mxj://";
				/**
				 * Shared by all LR_Driver instances and keyed by logical URL; the first
				 * constructor call creates it.
				 */
				private static Map< String, JdbcDriver >	drivers;
				/**
				 * Only the logical URLs listed here get a driver; any other url passed to the
				 * constructor registers nothing and raises no error.
				 */
				private static Map< String, String > databaseNames = new Hashtable<String, String>();
				
				static {
					databaseNames.put("jdbc:lr:driver", "logradardb");
					databaseNames.put("jdbc:lr:mib", "logradarmibdb");
				}

				public LR_Driver( int poolSize ) throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException
				{
								this( poolSize, defaultHost );
				}

				public LR_Driver( int poolSize, String host ) throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException
				{
								this( poolSize, host, defaultPort );
				}

				public LR_Driver( int poolSize, String host, String port ) throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException
				{
								this( poolSize, host, port, "jdbc:lr:driver" );
				}

				public LR_Driver( int poolSize, String host, String port, String url ) throws ClassNotFoundException, InstantiationException, IllegalAccessException
				{
								if ( LR_Driver.drivers == null )
												LR_Driver.drivers = new Hashtable< String, JdbcDriver >();


								String serverUrl = urlPrefix + host + ":" + port + "/";
								// Map keys are unique, so the loop registers at most one driver; a
								// url seen before replaces its earlier map entry.
								for (String key : databaseNames.keySet()) {
									if (key.equals(url)) {
										LR_Driver.drivers.put(url, new JdbcDriver( serverUrl+databaseNames.get(url), url, poolSize ));
									}
								}
				}


				/**
				 * Only deregisters the drivers from DriverManager; the map, the pools, their open
				 * connections and their reaper threads are left as they are.
				 */
				public static void deRegisterDrivers()
				{
								if ( LR_Driver.drivers == null )
												return;

								Iterator<String> it = LR_Driver.drivers.keySet().iterator();
								while ( it.hasNext() )
											LR_Driver.drivers.get( it.next() ).deregister();
				}



				class JdbcDriver implements Driver
				{
								private static final String userName			= "logradaruser";
								private static final String password			= "<db-password>";
								private static final String driverClassName	= "com.mysql.jdbc.Driver";

								private LR_Pool pool;
								private String jdbcUrl;


								/**
								 * url is the physical server URL handed to the pool; jdbcUrl is
								 * the logical URL that connect matches.
								 */
								JdbcDriver( String url, String jdbcUrl, int poolSize  )
								{
												this.jdbcUrl = jdbcUrl;

												// Failures here are only logged, so the pool is
												// still created even if registration or loading the
												// MySQL driver class fails.
												try {
																DriverManager.registerDriver( this );
																Class.forName( driverClassName ).newInstance();
												} catch( Exception ex ) {
																Logger.getLogger(JdbcDriver.class).error("Exception occurred when initializing JdbcDriver.", ex);
												}

												this.pool = new LR_Pool( url, userName, password, poolSize );
								}


								/**
								 * Returning null tells DriverManager that this driver does not
								 * handle the URL, so it tries the other registered drivers. A
								 * match borrows a wrapper from the pool, and the wrapper's close
								 * later returns it.
								 */
								@Override
								public Connection connect( String url, Properties info ) throws SQLException
								{
												if ( !this.jdbcUrl.equals( url ) )
																return null;

												return this.pool.getConnection();
								}

								void deregister()
								{
												try {
																DriverManager.deregisterDriver(this);
												} catch( Exception e ) {
																Logger.getLogger(JdbcDriver.class).error("Exception occurred when deregistering JdbcDriver for " + this.jdbcUrl + ".", e);
												}
								}

								@Override
								public boolean acceptsURL(String string) throws SQLException
								{
												// Matches the physical prefix, not the logical URL
												// that connect accepts.
												return string.startsWith( urlPrefix );
								}

								@Override
								public DriverPropertyInfo[] getPropertyInfo(String string, Properties prprts) throws SQLException
								{
												return null;
								}

								@Override
								public int getMajorVersion()
								{
												return 0;
								}

								@Override
								public int getMinorVersion()
								{
												return 0;
								}

								@Override
								public boolean jdbcCompliant()
								{
												return false;
								}

								@Override
								public java.util.logging.Logger getParentLogger()
								{
												return null;
								}
				}

}
