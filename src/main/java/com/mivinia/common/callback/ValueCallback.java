package com.mivinia.common.callback;

import rx.b.a_2;
import rx.b.d_2;

/**
 * Extends two single-letter interfaces and narrows their single-argument call to one signature.
 */
public interface ValueCallback<T> extends a_2, d_2 {
	
	@Override
	void call(Object value);

}
