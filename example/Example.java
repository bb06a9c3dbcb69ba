/**
 * Prints the user's home directory, then asks the installed security manager whether reading its
 * source is allowed.
 */
public class Example {
	public static void main(String[] args) {
		SecurityManager sm = System.getSecurityManager();
		System.out.println( "home: " + System.getProperty( "user.home" ) );
		Object context = sm.getSecurityContext();
		sm.checkRead( "example/Example.java", context );
	}
}
