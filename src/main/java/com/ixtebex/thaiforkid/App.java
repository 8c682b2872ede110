package com.ixtebex.thaiforkid;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the Volley queue the screens send their requests through. When the
 * system property thaiforkid.server names a base address (e.g. http://127.0.0.1:8765), requests
 * to the app's score and version servers go there instead; it is unset by default.
 */
public class App extends Application {
	private static App instance;
	private RequestQueue requestQueue;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	private RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this, new HurlStack(App::rewriteUrl));
		}
		return requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> request, String tag) {
		request.setTag(tag);
		getRequestQueue().add(request);
	}

	static String rewriteUrl(String url) {
		String server = System.getProperty("thaiforkid.server", "");
		if (server.isEmpty()) return url;
		return url.replaceFirst("^https?://(scores|versions)\\.example", server);
	}
}
