/*
 * Checks the logging security manager's output: a permission's class, name and actions joined by "
 * - ", then a line starting with ">" naming the calling class.method. One test runs a child JVM
 * with the manager installed by system property; the rest call the manager directly and capture
 * System.out through log.
 */
package com.sollelia.bootstrap.securitymanager;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.security.Permission;
import java.util.PropertyPermission;
import java.util.concurrent.FutureTask;
import org.junit.Test;

public class LoggingSecurityManagerTest {

	private final LoggingSecurityManager sm = new LoggingSecurityManager();
	private final Permission perm = new PropertyPermission( "user.home", "read" );

	/** Run by the job-1 test in a JVM started under the manager. */
	public static void main(String[] args) {
		System.getProperty( "user.home" );
		System.out.println( "ran" );
	}

	@Test
	public void programStartedUnderManagerHasItsOwnChecksLogged() throws Exception {
		String java = System.getProperty( "java.home" ) + "/bin/java";
		Process p = new ProcessBuilder( java, "-Djava.security.manager=" + LoggingSecurityManager.class.getName(),
			"-cp", "target/classes" + File.pathSeparator + "target/test-classes", getClass().getName() )
			.redirectError( ProcessBuilder.Redirect.DISCARD ).start();
		// Reading all output before waitFor keeps the child from stalling on a full pipe.
		String[] lines = new String( p.getInputStream().readAllBytes() ).split( "\\R" );
		assertEquals( 0, p.waitFor() );
		// The child's user.home lookup is logged before it prints "ran".
		assertEquals( "java.util.PropertyPermission - user.home - read", lines[ 0 ] );
		assertTrue( lines[ 1 ], lines[ 1 ].startsWith( ">" + getClass().getName() + ".main:" ) );
		assertEquals( "ran", lines[ 2 ] );
	}

	/**
	 * Taking the context here puts this method's frame first in the saved context.
	 */
	private Object takeContext() {
		return sm.getSecurityContext();
	}

	@Test
	public void checkWithSavedContextLogsTheSavedFrames() {
		Object context = takeContext();
		String[] lines = log( () -> sm.checkPermission( perm, context ) ).split( "\\R" );
		assertEquals( "java.util.PropertyPermission - user.home - read", lines[ 0 ] );
		assertTrue( lines[ 1 ], lines[ 1 ].startsWith( ">" + getClass().getName() + ".takeContext:" ) );
	}

	@Test
	public void invalidContextThrowsAndAllJdkContextLogsNothing() throws Exception {
		// Null and an arbitrary Object are both rejected.
		for ( Object context : new Object[] { null, new Object() } ) {
			assertEquals( "Invalid security context!",
				assertThrows( IllegalArgumentException.class, () -> sm.checkPermission( perm, context ) ).getMessage() );
		}
		// A context taken on a fresh thread holds only JDK frames, so checking against it prints
		// nothing.
		FutureTask<Object> task = new FutureTask<>( sm::getSecurityContext );
		new Thread( task ).start();
		Object context = task.get();
		assertEquals( "", log( () -> sm.checkPermission( perm, context ) ) );
	}

	private static String log(Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush sends each println to the buffer at once.
		System.setOut( new PrintStream( buffer, true ) );
		try {
			action.run();
		}
		finally {
			// Restoring in finally keeps a throwing action from leaving System.out redirected.
			System.setOut( out );
		}
		return buffer.toString();
	}

}
