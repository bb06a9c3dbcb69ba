/*
 * Logs permission checks made by application code and throws no SecurityException itself.
 * getSecurityContext and the one-argument checkPermission both walk the current stack from the
 * third frame past any java., javax., sun., com.sun., jdk. or own-class frames. getSecurityContext
 * keeps the rest in a SecurityContextImpl, which the two-argument checkPermission prints later.
 */
package com.sollelia.bootstrap.securitymanager;

import java.security.Permission;

public class LoggingSecurityManager extends SecurityManager {

	/**
	 * Matching this name lets the stack walks skip this manager's own frames as well.
	 */
	protected final static String thisClassName = LoggingSecurityManager.class.getName();

	@Override
	public Object getSecurityContext() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();

		// Skip getStackTrace/this method, then all JDK and security manager frames.
		int idx = 2;
		boolean bSystem = true;
		// Stops at the first frame outside those prefixes; if every frame matches, idx ends equal
		// to stack.length.
		while ( idx < stack.length && bSystem ) {
			String className = stack[ idx ].getClassName();
			if ( className.startsWith( "java." ) ||
				className.startsWith( "javax." ) ||
				className.startsWith( "sun." ) ||
				className.startsWith( "com.sun." ) ||
				className.startsWith( "jdk." ) ||
				className.equals( thisClassName ) ) {
				++idx;
			}
			else {
				bSystem = false;
			}
		}

		// With a 10-frame stack and idx 6, the context keeps frames 6 to 9; with idx 10 it is
		// empty.
		return new SecurityContextImpl( stack, idx );
	}

	@Override
	public void checkPermission(Permission perm) {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();

		// Skip getStackTrace/this method, then all JDK and security manager frames.
		int idx = 2;
		boolean bSystem = true;
		while ( idx < stack.length && bSystem ) {
			String className = stack[ idx ].getClassName();
			if ( className.startsWith( "java." ) ||
				className.startsWith( "javax." ) ||
				className.startsWith( "sun." ) ||
				className.startsWith( "com.sun." ) ||
				className.startsWith( "jdk." ) ||
				className.equals( thisClassName ) ) {
				++idx;
			}
			else {
				bSystem = false;
			}
		}

		// Only log permission checks triggered by non-system code; nothing is denied.
		if ( idx < stack.length ) {
			// Prints the permission, then each remaining frame from the innermost caller outward.
			System.out.println( perm.getClass().getName() + " - " + perm.getName() + " - " + perm.getActions() );
			while ( idx < stack.length ) {
				StackTraceElement se = stack[ idx ];
				System.out.println( ">" + se.getClassName() + "." + se.getMethodName() + ":" + se.getLineNumber() );
				++idx;
			}
		}
	}

	@Override
	public void checkPermission(Permission perm, Object context) {
		// Null, or a context not made by getSecurityContext, is rejected.
		if ( !(context instanceof SecurityContextImpl) ) {
			throw new IllegalArgumentException( "Invalid security context!" );
		}
		SecurityContextImpl secContext = (SecurityContextImpl) context;
		StackTraceElement[] stack = secContext.partialStack;
		int idx = 0;
		// An empty context, captured when every frame was a system frame, prints nothing.
		if ( idx < stack.length ) {
			System.out.println( perm.getClass().getName() + " - " + perm.getName() + " - " + perm.getActions() );
			while ( idx < stack.length ) {
				StackTraceElement se = stack[ idx ];
				System.out.println( ">" + se.getClassName() + "." + se.getMethodName() + ":" + se.getLineNumber() );
				++idx;
			}
		}
	}

}
