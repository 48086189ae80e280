package com.lanverix.repository.common;

import com.lanverix.logging.core.Logger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * <p>
 * BaseDAO class used to DRY the code of any class that
 * needs to connect to a database. The class holds a Connection
 * and helpers to close Statement and ResultSet objects.
 * </p>
 * 
 */
public class BaseDAO {
	
	/**
	 * Database connection.
	 */
    protected transient Connection connection;
    
    /**
     * This method is used by other implementing classes
     * to get a new database connection.
     * @param url DB url and schema
     */
    protected void openConnection(String url) {
    	// If getConnection throws, the error is logged, connection is cleared and an
    	// IllegalStateException tells the caller that no connection is open.
    	try {
            connection = DriverManager.getConnection(url);
    	} catch (SQLException e) {
            connection = null;
            Logger.getLogger(BaseDAO.class).error("Error occured when getting database connection.", e);
            throw new IllegalStateException("No database connection for " + url + ".", e);
    	}
    }
    
    /**
     * Simply opens a connection to the default schema/database.
     */
    protected void connectDefault() {
    	// This URL is a key in LR_Driver's database map, so DriverManager hands it to the matching
    	// JdbcDriver, which returns a pooled connection.
    	openConnection("jdbc:lr:driver");
    }
    
    /**
     * Closes the connection this DAO is using.
     * This is a final method to ensure connection gets closed
     * by any classes using this DAO.
     */
    protected final void closeConnection() {
    	// For a pooled connection, close returns it to the pool instead of ending the physical
    	// link.
    	try { // Verify null before closing. Also, if already close, silently ignore
            if(connection != null && !connection.isClosed())
                connection.close();
    	} catch(SQLException e) {
            Logger.getLogger(BaseDAO.class).error("Error occured when closing connection.", e);
    	}
    }
    
    /**
     * Closes the result set over which this DAO is iterating.
     * This is a final method to ensure the result set gets closed
     * by any classes using this DAO.
     */
    protected final void closeResultSet(ResultSet resultSet) {
    	try { // Verify null before closing. Also, if already close, silently ignore
            if(resultSet != null)
                resultSet.close();
    	} catch(SQLException e) {
            // Failures are logged and swallowed, so these helpers can run in finally blocks
            // without replacing an earlier exception.
            Logger.getLogger(BaseDAO.class).error("Error occured when closing result set.", e);
    	}
    }
    
    /**
     * Closes the statement this DAO is iterating.
     * This is a final method to ensure the statement gets closed
     * by any classes using this DAO.
     */
    protected final void closeStatement(Statement statement) {
    	try { // Verify null before closing. Also, if already close, silently ignore
            if(statement != null)
                statement.close();
    	} catch(SQLException e) {
            Logger.getLogger(BaseDAO.class).error("Error occured when closing statement.", e);
    	}
    }
}
