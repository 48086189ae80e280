package com.lanverix.repository.core;

import com.lanverix.logging.core.Logger;
import com.lanverix.repository.manager.DBManager;
import com.lanverix.repository.manager.RmiRegistryManager;
import com.lanverix.repository.thread.RepositoryThread;
import com.lanverix.repository.util.DatabaseConnectionUtil;

import java.rmi.registry.Registry;
import java.util.Timer;

/**
 * Starts the embedded MySQL server and the RMI registry, checks the default schema through the
 * pool, and runs the evaluation check at once and then every hour.
 */
public class RepositoryDaemon {

    private static final long checkInterval = 60 * 60 * 1000; // 1 hour

    private final DBManager dbManager = new DBManager();
    private final RmiRegistryManager rmiRegistryManager = new RmiRegistryManager();
    private Timer timer;

    public void start() {
        dbManager.startMysql();
        rmiRegistryManager.startRegistry(Registry.REGISTRY_PORT);
        try {
            new DatabaseConnectionUtil("localhost", "59365").connect();
        } catch (Exception e) {
            Logger.getLogger(RepositoryDaemon.class).error("Exception occurred when checking the database connection.", e);
        }
        timer = new Timer();
        timer.schedule(new RepositoryThread(), 0, checkInterval);
    }

    public void stop() {
        timer.cancel();
        rmiRegistryManager.stopRegistry();
        dbManager.stopMysql();
    }

}
