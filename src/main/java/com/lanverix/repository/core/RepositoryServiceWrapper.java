package com.lanverix.repository.core;

import org.tanukisoftware.wrapper.WrapperListener;
import org.tanukisoftware.wrapper.WrapperManager;

/**
 * Runs the repository daemon under the Java Service Wrapper, which calls start, stop and
 * controlEvent.
 */
public class RepositoryServiceWrapper implements WrapperListener {

    private RepositoryDaemon daemon;

    @Override
    public Integer start(final String[] args) {
        // A daemon kept from an earlier start is reused rather than replaced.
        if (daemon == null) {
            daemon = new RepositoryDaemon();
        }
        daemon.start();
        return null; // null tells the wrapper that startup succeeded
    }

    @Override
    public int stop(final int exitCode) {
        if (daemon != null) {
            daemon.stop();
            // Clearing the field makes a later start build a fresh daemon.
            daemon = null;
        }
        System.gc();
        return exitCode;
    }

    @Override
    public void controlEvent(final int event) {
        // Only Ctrl-C is acted on, and it asks the wrapper for a clean stop with exit code 0.
        if (event == WrapperManager.WRAPPER_CTRL_C_EVENT) {
            WrapperManager.stop(0);
        }
    }

    /**
     * The standard Java main entry point - delegates to the WrapperManager
     *
     * @param args the string arguments from command line
     */
    public static void main(final String[] args) {
        WrapperManager.start(new RepositoryServiceWrapper(), args);
    }
}
