/*
 * Runs the pooling classes against the embedded MySQL server on port 59365, which class setup
 * starts once and loads with the schema resource before any test. Tests register LR_Driver
 * instances under logical jdbc:lr URLs and reach them through DriverManager. Each test deregisters
 * its drivers or leaves that to the class teardown, which also stops the server.
 */
package com.lanverix.repository.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanverix.repository.manager.DBManager;
import com.lanverix.repository.pool.LR_Connection;
import com.lanverix.repository.pool.LR_Driver;
import com.lanverix.repository.pool.LR_Pool;
import com.lanverix.repository.util.DatabaseConnectionUtil;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Pooled connections, the DAO base and the connection check, against the embedded server with
 * the shipped schema SQL applied.
 */
public class RepositoryConnectionTest {

	private static DBManager dbManager;

	@BeforeClass
	public static void startServer() throws Exception {
		// On other CPU architectures the whole class is skipped, not failed.
		Assume.assumeTrue(Arrays.asList("x86_64", "amd64", "i386", "x86").contains(System.getProperty("os.arch")));
		dbManager = new DBManager();
		dbManager.startMysql();
		String sql = new String(RepositoryConnectionTest.class.getResourceAsStream("/repository-schema.sql").readAllBytes(), StandardCharsets.UTF_8);
		Connection root = DriverManager.getConnection("jdbc:mysql://127.0.0.1:59365/", "root", "");
		Statement statement = root.createStatement();
		// Splitting on semicolons leaves the whitespace after the last one as a piece, which the
		// blank check drops so execute never gets an empty statement.
		for (String query : sql.split(";"))
			if (!query.isBlank())
				statement.execute(query);
		root.close();
	}

	@AfterClass
	public static void stopServer() {
		// Teardown also runs when the architecture check skipped setup, which is why dbManager may
		// still be null here.
		LR_Driver.deRegisterDrivers();
		if (dbManager != null)
			dbManager.stopMysql();
	}

	@Test
	public void logicalUrlsHandOutReusedConnectionsToTheirSchemas() throws Exception {
		// Each logical URL is expected to reach its own schema and to hand back the same
		// connection object after close. Once the drivers are deregistered, neither URL finds a
		// driver.
		new LR_Driver(1, "localhost", "59365", "jdbc:lr:driver");
		new LR_Driver(1, "localhost", "59365", "jdbc:lr:mib");
		assertPooled("jdbc:lr:driver", "logradardb");
		assertPooled("jdbc:lr:mib", "logradarmibdb");
		LR_Driver.deRegisterDrivers();
		assertNoDriver("jdbc:lr:driver");
		assertNoDriver("jdbc:lr:mib");
	}

	@Test
	public void closeRollsBackUncommittedWork() throws Exception {
		new LR_Driver(1, "localhost", "59365", "jdbc:lr:driver");
		Connection first = DriverManager.getConnection("jdbc:lr:driver");
		// A temporary table belongs to one session, so finding it again through next shows next is
		// the same physical connection. InnoDB makes the insert transactional, so it can be rolled
		// back.
		first.createStatement().execute("CREATE TEMPORARY TABLE pending (n INT) ENGINE=InnoDB");
		first.setAutoCommit(false);
		first.createStatement().execute("INSERT INTO pending VALUES (1)");
		first.close();
		Connection next = DriverManager.getConnection("jdbc:lr:driver");
		ResultSet count = next.createStatement().executeQuery("SELECT COUNT(*) FROM pending");
		count.next();
		// Zero rows means close rolled back the open insert instead of committing it.
		assertEquals(0, count.getInt(1));
		next.close();
		LR_Driver.deRegisterDrivers();
	}

	@Test
	public void removedConnectionsAreClosed() throws Exception {
		LR_Pool pool = new LR_Pool("jdbc:mysql://127.0.0.1:59365/logradardb", "root", "", 1);
		Connection connection = pool.getConnection();
		connection.close();
		// Closing only returns the connection to the pool, so it is removing all connections that
		// must close it.
		pool.removeAllConnections();
		assertTrue(connection.isClosed());
		pool.shutdown();
	}

	@Test
	public void unmappedLogicalUrlGetsNoDriver() throws Exception {
		new LR_Driver(1, "localhost", "59365", "jdbc:lr:other");
		// No driver is expected to accept this URL even though one was built for it. Teardown
		// deregisters that driver.
		assertNoDriver("jdbc:lr:other");
	}

	@Test
	public void daoHandsItsConnectionBackToThePool() throws Exception {
		new LR_Driver(1, "localhost", "59365");
		SchemaDAO dao = new SchemaDAO();
		// The three-argument driver is expected to open logradardb.
		assertEquals("logradardb", dao.currentSchema());
		LR_Connection pooled = (LR_Connection) dao.connection;
		assertFalse(pooled.isInUse());
		dao.currentSchema();
		// closeConnection hands the connection back, and the next call is expected to receive that
		// same object.
		assertSame(pooled, dao.connection);
		LR_Driver.deRegisterDrivers();
		try {
			// With no driver registered, the DAO is expected to throw IllegalStateException rather
			// than go on.
			dao.currentSchema();
			fail("The DAO went on without a connection");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void connectionCheckOpensClosesAndDeregisters() throws Exception {
		DatabaseConnectionUtil util = new DatabaseConnectionUtil("localhost", "59365");
		assertTrue(util.connect());
		assertFalse(((LR_Connection) util.connection).isInUse());
		assertNoDriver("jdbc:lr:driver");
		// The first check leaves its connection idle and its driver gone, and a second check on
		// the same object returns false.
		assertFalse(util.connect());
	}

	private static void assertPooled(String logicalUrl, String schema) throws SQLException {
		Connection first = DriverManager.getConnection(logicalUrl);
		assertTrue(first instanceof LR_Connection);
		assertEquals(schema, first.getCatalog());
		first.close();
		Connection next = DriverManager.getConnection(logicalUrl);
		assertSame(first, next);
		next.close();
	}

	private static void assertNoDriver(String logicalUrl) {
		try {
			// DriverManager throws SQLException when no registered driver accepts the URL, which
			// is the expected outcome.
			DriverManager.getConnection(logicalUrl);
			fail("A driver answered " + logicalUrl);
		} catch (SQLException expected) {
		}
	}

	static class SchemaDAO extends BaseDAO {
		String currentSchema() throws SQLException {
			connectDefault();
			try {
				return connection.getCatalog();
			} finally {
				// This is in finally, so the connection goes back to the pool even when getCatalog
				// throws.
				closeConnection();
			}
		}
	}

}
