package com.teldetec.api.lib.core;

import android.app.Application;

import com.galleno.lib.core.BaseAppSuite;

public abstract class CachedApplication extends BaseAppSuite {

	public CachedApplication(Application application, int logFileSizeMax) {
		super(application, logFileSizeMax);
	}

	@Override
	protected void init(String topDomain) {
		super.init(topDomain);
		getEnvironment().new TextRequest()
				.guaranteed()
				.append("user/profile", null, null).send(null);
	}

}
