/*
 * Wraps one physical JDBC connection so a pool can lend it out and take it back. LR_Pool calls
 * acquire to claim a free wrapper, which marks it in use and stamps lastUse. The borrower's close
 * rolls back, restores autocommit and hands the wrapper back through LR_Pool.releaseConnection,
 * which clears the flag but leaves the physical link open. Only expire, which the pool calls when
 * it drops the wrapper, closes the underlying connection. Statement, transaction and metadata
 * calls pass straight through, while the LOB, client-info, schema, timeout and unwrapping calls
 * throw UnsupportedOperationException.
 */
package com.lanverix.repository.pool;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public class LR_Connection implements Connection
		{
				/**
				 * Pool that close hands this wrapper back to; nothing else in this class reads it.
				 */
				private LR_Pool pool			= null;
				/**
				 * The physical connection that every delegating method forwards to; close leaves
				 * it open, and only expire closes it.
				 */
				private Connection connection	= null;
				/**
				 * Borrow flag, set by acquire and cleared by release; the pool's reaper removes a
				 * wrapper only while this flag is false.
				 */
				private boolean inUse			= false;
				/**
				 * Millisecond time of the latest acquire, not of the latest release, so idle time
				 * is counted from when the wrapper was last handed out; it is 0 until the first
				 * acquire.
				 */
				private long lastUse			= 0;

				/**
				 * Starts free with lastUse 0; LR_Pool.getConnection acquires each new wrapper
				 * right after building it, so a pooled wrapper never keeps the 0.
				 */
				public LR_Connection( Connection connection, LR_Pool pool )
				{
												this.connection = connection;
												this.pool = pool;
												this.inUse = false;
												this.lastUse = 0;
				}

				/**
				 * Synchronized test-and-set: if two threads race for the same wrapper, only one
				 * sees inUse false and gets true back. LR_Pool.getConnection calls this on each
				 * wrapper in turn and returns the first one that answers true.
				 */
				public synchronized boolean acquire()
				{
												if ( this.inUse )
																return false;

												this.inUse = true;
												this.lastUse = System.currentTimeMillis();
												return true;
				}


				/**
				 * Probes the link by asking for metadata, and any exception, checked or not, is
				 * printed and turned into false. LR_Pool only logs this result and never removes a
				 * wrapper because of it.
				 */
				public boolean testConnection()
				{
								try {
												this.connection.getMetaData();
								} catch ( Exception e ) {
												e.printStackTrace();
												return false;
								}

								return true;
				}

				public boolean isInUse()
				{
								return this.inUse;
				}

				public long getLastUse()
				{
								return this.lastUse;
				}

				/**
				 * Returns the wrapper to the pool instead of closing the physical connection, so a
				 * borrower's usual close in a finally block keeps the link open for the next
				 * acquire.
				 */
				@Override
				public void close() throws SQLException
				{
								// Uncommitted work is rolled back and autocommit restored first, so
								// the next borrower starts in the default mode. If either call
								// throws, releaseConnection is not reached and the wrapper stays
								// marked in use.
								if ( !getAutoCommit() )
												rollback();
								setAutoCommit(true);
								pool.releaseConnection( this );
				}


				/**
				 * Clears only the flag, so lastUse keeps the time of the last acquire.
				 */
				protected void release()
				{
								this.inUse = false;
				}


				/**
				 * Called by the pool when it removes this wrapper. It closes the physical
				 * connection.
				 */
				protected void expire() throws SQLException
				{
								this.connection.close();
				}


				/**
				 * The prepareStatement, prepareCall and createStatement overloads pass their
				 * arguments unchanged. The statements are created on the physical connection and
				 * the wrapper does not track them, so closing the wrapper does not close them.
				 */
				@Override
				public PreparedStatement prepareStatement(String string) throws SQLException
				{
								return this.connection.prepareStatement(string);
				}

				@Override
				public PreparedStatement prepareStatement(String string, int i) throws SQLException
				{
								return this.connection.prepareStatement(string, i);
				}

				@Override
				public PreparedStatement prepareStatement(String string, int[] ints) throws SQLException
				{
								return this.connection.prepareStatement(string, ints);
				}

				@Override
				public PreparedStatement prepareStatement(String string, int i, int i1) throws SQLException
				{
								return this.connection.prepareStatement(string, i, i1);
				}

				@Override
				public PreparedStatement prepareStatement(String string, int i, int i1, int i2) throws SQLException
				{
								return this.connection.prepareStatement(string, i, i1, i2);
				}

				@Override
				public PreparedStatement prepareStatement(String string, String[] strings) throws SQLException
				{
								return this.connection.prepareStatement(string, strings);
				}

				@Override
				public CallableStatement prepareCall(String string) throws SQLException
				{
								return this.connection.prepareCall(string);
				}

				@Override
				public CallableStatement prepareCall(String string, int i, int i1) throws SQLException
				{
								return this.connection.prepareCall(string, i, i1);
				}

				@Override
				public CallableStatement prepareCall(String string, int i, int i1, int i2) throws SQLException
				{
								return this.connection.prepareCall(string, i, i1, i2);
				}

				@Override
				public Statement createStatement() throws SQLException
				{
								return this.connection.createStatement();
				}

				@Override
				public Statement createStatement(int i, int i1) throws SQLException
				{
								return this.connection.createStatement(i, i1);
				}

				@Override
				public Statement createStatement(int i, int i1, int i2) throws SQLException
				{
								return this.connection.createStatement(i, i1, i2);
				}

				@Override
				public String nativeSQL(String string) throws SQLException
				{
								return this.connection.nativeSQL(string);
				}

				/**
				 * Changes the physical connection's mode directly; close later sets it back to
				 * true, so a value set here lasts for one borrow only.
				 */
				@Override
				public void setAutoCommit(boolean bln) throws SQLException
				{
								this.connection.setAutoCommit(bln);
				}

				@Override
				public boolean getAutoCommit() throws SQLException
				{
								return this.connection.getAutoCommit();
				}

				@Override
				public void commit() throws SQLException
				{
								this.connection.commit();
				}

				/**
				 * Rolls back on the physical connection; close calls this itself when autocommit
				 * is off.
				 */
				@Override
				public void rollback() throws SQLException
				{
								this.connection.rollback();
				}

				@Override
				public void rollback(Savepoint sp) throws SQLException
				{
								this.connection.rollback(sp);
				}

				/**
				 * Reports the physical connection's state, which close on this wrapper does not
				 * change; only expire does.
				 */
				@Override
				public boolean isClosed() throws SQLException
				{
								return this.connection.isClosed();
				}

				@Override
				public DatabaseMetaData getMetaData() throws SQLException
				{
								return this.connection.getMetaData();
				}

				/**
				 * Read-only mode, catalog, isolation, holdability and type map set through these
				 * methods are not reset by close, so they carry over to the next borrower of the
				 * same physical connection.
				 */
				@Override
				public void setReadOnly(boolean bln) throws SQLException
				{
								this.connection.setReadOnly(bln);
				}

				@Override
				public boolean isReadOnly() throws SQLException
				{
								return this.connection.isReadOnly();
				}

				@Override
				public void setCatalog(String string) throws SQLException
				{
								this.connection.setCatalog(string);
				}

				@Override
				public String getCatalog() throws SQLException
				{
								return this.connection.getCatalog();
				}

				@Override
				public void setTransactionIsolation(int i) throws SQLException
				{
								this.connection.setTransactionIsolation(i);
				}

				@Override
				public int getTransactionIsolation() throws SQLException
				{
								return this.connection.getTransactionIsolation();
				}

				@Override
				public SQLWarning getWarnings() throws SQLException
				{
								return this.connection.getWarnings();
				}

				@Override
				public void clearWarnings() throws SQLException
				{
								this.connection.clearWarnings();
				}

				@Override
				public Map<String, Class<?>> getTypeMap() throws SQLException
				{
								return this.connection.getTypeMap();
				}

				@Override
				public void setTypeMap(Map<String, Class<?>> map) throws SQLException
				{
								this.connection.setTypeMap(map);
				}

				@Override
				public void setHoldability(int i) throws SQLException
				{
								this.connection.setHoldability(i);
				}

				@Override
				public int getHoldability() throws SQLException
				{
								return this.connection.getHoldability();
				}

				@Override
				public Savepoint setSavepoint() throws SQLException
				{
								return this.connection.setSavepoint();
				}

				@Override
				public Savepoint setSavepoint(String string) throws SQLException
				{
								return this.connection.setSavepoint(string);
				}

				@Override
				public void releaseSavepoint(Savepoint sp) throws SQLException
				{
								this.connection.releaseSavepoint(sp);
				}

				/**
				 * From here on every method throws UnsupportedOperationException, which is
				 * unchecked, so callers that catch only SQLException will not handle it.
				 */
				@Override
				public Clob createClob() throws SQLException
				{
								throw new UnsupportedOperationException("Not supported yet.");
				}

				@Override
				public Blob createBlob() throws SQLException
				{
								throw new UnsupportedOperationException("Not supported yet.");
				}

				@Override
				public NClob createNClob() throws SQLException
				{
								throw new UnsupportedOperationException("Not supported yet.");
				}

				@Override
				public SQLXML createSQLXML() throws SQLException
				{
								throw new UnsupportedOperationException("Not supported yet.");
				}

				/**
				 * isValid is not available; testConnection is the probe this class offers instead.
				 */
				@Override
				public boolean isValid(int i) throws SQLException
				{
								throw new UnsupportedOperationException("Not supported yet.");
				}

				public void setClientInfo(String string, String string1) throws SQLClientInfoException
				{
								throw new UnsupportedOperationException("Not supported yet.");
				}

				@Override
				public void setClientInfo(Properties p) throws SQLClientInfoException
				{
								throw new UnsupportedOperationException("Not supported yet.");
				}

				@Override
				public String getClientInfo(String string) throws SQLException
				{
								throw new UnsupportedOperationException("Not supported yet.");
				}

				@Override
				public Properties getClientInfo() throws SQLException
				{
								throw new UnsupportedOperationException("Not supported yet.");
				}

				@Override
				public Array createArrayOf(String string, Object[] os) throws SQLException
				{
								throw new UnsupportedOperationException("Not supported yet.");
				}

				@Override
				public Struct createStruct(String string, Object[] os) throws SQLException
				{
								throw new UnsupportedOperationException("Not supported yet.");
				}

				/**
				 * unwrap and isWrapperFor also throw, so callers cannot reach the physical
				 * connection through the standard Wrapper calls.
				 */
				@Override
				public <T> T unwrap(Class<T> type) throws SQLException
				{
								throw new UnsupportedOperationException("Not supported yet.");
				}

				@Override
				public boolean isWrapperFor(Class<?> type) throws SQLException
				{
								throw new UnsupportedOperationException("Not supported yet.");
				}

				@Override
				public void setSchema(String string) throws SQLException
				{
								throw new UnsupportedOperationException("Not supported yet.");
				}

				@Override
				public String getSchema() throws SQLException
				{
								throw new UnsupportedOperationException("Not supported yet.");
				}

				/**
				 * abort throws as well, so expire is the only way this wrapper closes its physical
				 * connection.
				 */
				@Override
				public void abort(Executor exctr) throws SQLException
				{
								throw new UnsupportedOperationException("Not supported yet.");
				}

				@Override
				public void setNetworkTimeout(Executor exctr, int i) throws SQLException
				{
								throw new UnsupportedOperationException("Not supported yet.");
				}

				@Override
				public int getNetworkTimeout() throws SQLException
				{
								throw new UnsupportedOperationException("Not supported yet.");
				}
		}
