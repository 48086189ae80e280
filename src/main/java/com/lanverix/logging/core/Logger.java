package com.lanverix.logging.core;

import java.util.logging.Level;

/**
 * The product's logger, a thin layer over java.util.logging. Debug messages go out at FINE.
 */
public class Logger {
	private final java.util.logging.Logger logger;

	private Logger( java.util.logging.Logger logger ) {
		this.logger = logger;
	}

	public static Logger getLogger( Class<?> type ) {
		return new Logger( java.util.logging.Logger.getLogger( type.getName() ) );
	}

	public void debug( String message ) {
		logger.fine( message );
	}

	public void warn( String message ) {
		logger.warning( message );
	}

	public void error( String message ) {
		logger.severe( message );
	}

	public void error( String message, Throwable t ) {
		logger.log( Level.SEVERE, message, t );
	}
}
