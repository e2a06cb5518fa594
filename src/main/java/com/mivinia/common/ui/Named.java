/*
 * Gives clickable items a string id that click handlers branch on.
 */
package com.mivinia.common.ui;

public interface Named {
	
	String getId();

}
