package com.drarolia.android.account;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.drarolia.stub.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.ShadowLooper;

/**
 * A sign-in page in one of the app's WebViews. Robolectric's WebView loads nothing, so the page the
 * screen sent its WebView to is fetched from the stand-in (the fixed host swapped for the stand-in's),
 * then the screen's own WebViewClient and JavaScript bridge are called as that page would call them.
 */
final class SignInPage {
	final WebView view;
	final String url;
	final String html;

	private SignInPage(WebView view, String url, String html) {
		this.view = view;
		this.url = url;
		this.html = html;
	}

	/** Loads the page the WebView was last sent to. */
	static SignInPage open(WebView view, StubServer server) throws Exception {
		String url = shadowOf(view).getLastLoadedUrl();
		URL original = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + original.getFile()).openConnection();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		}
		return new SignInPage(view, url, new String(out.toByteArray(), StandardCharsets.UTF_8));
	}

	/** A page the sign-in service hands back as it is (one the stand-in does not serve). */
	static SignInPage of(WebView view, String html) {
		return new SignInPage(view, shadowOf(view).getLastLoadedUrl(), html);
	}

	/** The page's visible text. */
	String text() {
		return html.replaceAll("<[^>]*>", "").trim();
	}

	/** The text of the element with this id. */
	String element(String id) {
		int start = html.indexOf('>', html.indexOf("id=\"" + id + "\"")) + 1;
		return html.substring(start, html.indexOf('<', start)).trim();
	}

	/** The WebView reports the page loaded to the screen's client. */
	void finished() {
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
	}

	/**
	 * The page's script calls a method of the bridge the screen registered under this name; as in a
	 * WebView of this target SDK, only methods marked @JavascriptInterface are reachable, and they run
	 * on the WebView's own bridge thread. Then the main looper runs what the bridge posted to it.
	 */
	void callBridge(String bridge, String method, Object... args) throws Exception {
		Object target = shadowOf(view).getJavascriptInterface(bridge);
		for (Method each : target.getClass().getDeclaredMethods()) {
			if (each.getName().equals(method) && each.getParameterCount() == args.length
					&& each.isAnnotationPresent(JavascriptInterface.class)) {
				each.setAccessible(true);
				Throwable[] failure = new Throwable[1];
				Thread thread = new Thread(() -> {
					try {
						each.invoke(target, args);
					} catch (Throwable e) {
						failure[0] = e instanceof InvocationTargetException ? e.getCause() : e;
					}
				}, "JavaBridge");
				thread.start();
				thread.join();
				if (failure[0] != null) {
					throw new AssertionError("bridge method " + method + " failed", failure[0]);
				}
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("the page cannot reach bridge method " + method);
	}
}
