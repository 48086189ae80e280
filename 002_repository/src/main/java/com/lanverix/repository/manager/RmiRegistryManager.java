package com.lanverix.repository.manager;

import com.lanverix.logging.core.Logger;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

public class RmiRegistryManager {

    private static Registry registry;

    /**
     * Errors are printed rather than thrown, so the debug line is logged even when creation fails.
     */
    public void startRegistry(int rmiPort) {
        try {
            registry = LocateRegistry.createRegistry(rmiPort);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.getLogger(RmiRegistryManager.class).debug("Registry created.");
    }

    public void stopRegistry() {
        // Only drops the static reference; nothing else is done to the registry.
        if (registry != null)
            registry = null;
    }

}
