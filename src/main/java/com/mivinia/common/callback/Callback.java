/*
 * An action with no arguments that the dialogs and the stage run on close, on exit, or when an ad
 * finishes.
 */
package com.mivinia.common.callback;

public interface Callback {
	
	void call();

}
