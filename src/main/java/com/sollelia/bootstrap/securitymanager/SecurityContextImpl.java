/*
 * Copies the stack frames from a given index to the end, keeping the callers found by
 * getSecurityContext.
 */
package com.sollelia.bootstrap.securitymanager;

public final class SecurityContextImpl {

	protected StackTraceElement[] partialStack;

	protected SecurityContextImpl(StackTraceElement[] fullStack, int fIdx) {
		int partialLen = fullStack.length - fIdx;
		partialStack = new StackTraceElement[ partialLen ];
		System.arraycopy( fullStack, fIdx, partialStack, 0, partialLen );
	}

}
