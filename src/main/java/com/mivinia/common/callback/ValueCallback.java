package com.mivinia.common.callback;

import rx.functions.Action1;

/**
 * An RxJava one-argument action that takes the value as a plain Object.
 */
public interface ValueCallback<T> extends Action1<Object> {
	
	@Override
	void call(Object value);

}
