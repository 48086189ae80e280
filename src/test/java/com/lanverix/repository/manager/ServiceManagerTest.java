/*
 * Expects five net stop calls in a fixed order, whether called directly or made by
 * RepositoryThread after finding an expired evaluation start.
 */
package com.lanverix.repository.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanverix.repository.thread.RepositoryThread;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs with stubs/ first on PATH, so each "net stop NAME" lands in net.log.
 */
public class ServiceManagerTest {

	private static final List<String> allStops = Arrays.asList("stop LogRadarC", "stop LogRadarAgg",
			"stop LogRadarRTM", "stop LogRadarArc", "stop LogRadarW");
	private final Path netLog = Paths.get("net.log");
	private final Path evalFile = Paths.get("LR-Eval");

	/**
	 * Runs before and after every test, so each test starts without net.log or LR-Eval and leaves
	 * neither behind.
	 */
	@Before
	@After
	public void removeFiles() throws Exception {
		Files.deleteIfExists(netLog);
		Files.deleteIfExists(evalFile);
	}

	@Test
	public void shutDownAllServicesStopsEachServiceInTurn() throws Exception {
		ServiceManager.shutDownAllServices();
		assertEquals(allStops, Files.readAllLines(netLog));
	}

	@Test
	public void expiredEvaluationStopsAllServices() throws Exception {
		// A start 31 days back exceeds EvaluationUtil's 30-day period, so the check reports
		// expired.
		Files.writeString(evalFile, String.valueOf(System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000));
		new RepositoryThread().run();
		assertEquals(allStops, Files.readAllLines(netLog));
	}

	@Test
	public void newEvaluationStopsNothing() {
		// With no LR-Eval, the check writes the current time and zero time has passed, so nothing
		// is stopped.
		new RepositoryThread().run();
		assertFalse(Files.exists(netLog));
		assertTrue(Files.exists(evalFile));
	}

}
