/*
 * After the base session setup, queues a guaranteed "user/profile" request whose reply
 * CacheManager.onResponseData stores as the user's info.
 */
package com.teldetec.api.lib.core;

import android.app.Application;

import com.galleno.lib.core.BaseAppSuite;

public abstract class CachedApplication extends BaseAppSuite {

	public CachedApplication(Application application, int version) {
		super(application, version);
	}

	@Override
	protected void init(String sessionId) {
		super.init(sessionId);
		getEnvironment().new TextRequest()
				.guaranteed()
				.append("user/profile", null, null).send(null);
	}

}
