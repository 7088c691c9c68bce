/*
 * One-method callback that takes and returns nothing; callers learn only that it fired.
 */
package com.galrorio.net.util.callback;

public interface SoundCallback {
	public void callback();
}
