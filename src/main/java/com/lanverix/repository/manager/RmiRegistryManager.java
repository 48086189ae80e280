package com.lanverix.repository.manager;

import com.lanverix.logging.core.Logger;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

public class RmiRegistryManager {

    private static Registry registry;

    /**
     * Errors are printed rather than thrown, and the debug line is logged only when creation succeeds.
     */
    public void startRegistry(int rmiPort) {
        try {
            registry = LocateRegistry.createRegistry(rmiPort);
            Logger.getLogger(RmiRegistryManager.class).debug("Registry created.");
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopRegistry() {
        // Unexports the registry, which frees its port, and drops the static reference.
        if (registry != null) {
            try {
                UnicastRemoteObject.unexportObject(registry, true);
            } catch (NoSuchObjectException e) {
                e.printStackTrace();
            }
            registry = null;
        }
    }

}
