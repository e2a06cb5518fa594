/*
 * Receives a progress update as a single float value.
 */
package com.mivinia.common.listener;

public interface ProgressListener {
	
	void onProgress(float percent);

}
