/*
 * Receives the Named item whose touch was released over it.
 */
package com.mivinia.common.listener;

import com.mivinia.common.ui.Named;

public interface ItemClickListener {

	public abstract void onClick(Named item);

}
