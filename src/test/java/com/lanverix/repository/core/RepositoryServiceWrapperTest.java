/*
 * Starts the repository through its service wrapper and checks that MySQL on port 59365 and the
 * RMI registry both answer. It then stops the repository and expects the MySQL port to refuse
 * connections.
 */
package com.lanverix.repository.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.net.ConnectException;
import java.net.Socket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;

import org.junit.Assume;
import org.junit.Test;

public class RepositoryServiceWrapperTest {

    @Test
    public void startRunsServerAndRegistryUntilStop() throws Exception {
        Assume.assumeTrue(Arrays.asList("x86_64", "amd64", "i386", "x86").contains(System.getProperty("os.arch")));
        RepositoryServiceWrapper wrapper = new RepositoryServiceWrapper();
        assertNull(wrapper.start(new String[0]));
        try {
            Connection root = DriverManager.getConnection("jdbc:mysql://127.0.0.1:59365/", "root", "");
            root.close();
            // getRegistry only builds a stub, so list makes the remote call that proves the
            // registry is running.
            LocateRegistry.getRegistry(Registry.REGISTRY_PORT).list();
        } finally {
            // This is in finally, so a failed check still shuts everything down; stop(0) must
            // return 0.
            assertEquals(0, wrapper.stop(0));
        }
        try {
            new Socket("127.0.0.1", 59365).close();
            fail("MySQL still answers after stop");
        } catch (ConnectException expected) {
        }
    }

}
