/*
 * Loads drawables off the calling thread and hands them back through a callback. Both URL loaders
 * first look in their own map of soft references and return a cached drawable at once. Otherwise
 * they return null, download on the shared thread pool, cache a non-null result and post it to a
 * Handler that invokes the callback on the caller's thread. The local loader reads a file under
 * external storage through FileUtil and never caches.
 */
package com.drarolia.android.common;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public class AsyncImageLoader {
	/**
	 * Values are soft references, so the garbage collector may clear them under memory pressure; a
	 * cleared entry stays in the map and just triggers a fresh download.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * Rounded images are kept apart from plain ones because the same URL can be loaded both ways;
	 * this map is keyed by URL alone, so a cached rounded image is returned whatever roundPix is
	 * asked for.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCacheForRound = new HashMap<String, SoftReference<Drawable>>();

	private ExecutorService executorService = ThreadPoolHelper.getInstance()
			.getPool();

	/**
	 * Returns the cached drawable, or null once a download has been started; in that case the
	 * callback later receives the drawable, or null if the download failed.
	 */
	public Drawable loadDrawable(final String imageUrl,
			final ImageView imageView, final boolean roundFlag,
			final ImageCallback imageCallback) {
		synchronized (imageCache) {
			if (imageCache.containsKey(imageUrl)) {
				SoftReference<Drawable> softReference = imageCache.get(imageUrl);
				Drawable drawable = softReference.get();
				if (drawable != null) {
					return drawable;
				}
			}
		}
		// Created on the calling thread, so that thread needs a Looper, normally the UI thread;
		// the callback then runs there and may touch the ImageView.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageView,
						imageUrl);
			}
		};

		executorService.submit(new Runnable() {
			public void run() {
				Drawable icon = null;
				try {
					ImageUtil imageUtil = new ImageUtil();
					icon = imageUtil.getDrawableFromUrl(imageUrl);
					if (icon != null) {
						// Locking the map keeps puts from pool threads from racing with lookups on
						// the caller's thread.
						synchronized (imageCache) {
							imageCache.put(imageUrl, new SoftReference<Drawable>(
									icon));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					Message message = handler.obtainMessage(0, icon);
					handler.sendMessage(message);
				} catch (Exception e) {
					executorService.shutdown();
				}
			}
		});
		return null;
	}

	public Drawable loadDrawableForRoundAndBorder(final String imageUrl,
			final ImageView imageView, final int roundPix,
			final ImageCallback imageCallback) {
		synchronized (imageCacheForRound) {
			if (imageCacheForRound.containsKey(imageUrl)) {
				SoftReference<Drawable> softReference = imageCacheForRound
						.get(imageUrl);
				Drawable drawable = softReference.get();
				if (drawable != null) {
					return drawable;
				}
			}
		}
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageView,
						imageUrl);
			}
		};

		executorService.submit(new Runnable() {
			public void run() {
				Drawable icon = null;
				try {
					ImageUtil imageUtil = new ImageUtil();
					icon = imageUtil.geRoundDrawableFromUrl(imageUrl, roundPix);
					if (icon != null) {
						synchronized (imageCacheForRound) {
							imageCacheForRound.put(imageUrl,
									new SoftReference<Drawable>(icon));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					Message message = handler.obtainMessage(0, icon);
					handler.sendMessage(message);
				} catch (Exception e) {
					executorService.shutdown();
				}
			}
		});
		return null;
	}

	/**
	 * Always delivers asynchronously; filePath is relative to the external storage root, and a
	 * missing file gives a null drawable in the callback.
	 */
	public void loadDrawableFromLocal(final String filePath,
			final ImageView imageView, final ImageCallback imageCallback) {
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageView,
						filePath);
			}
		};

		executorService.submit(new Runnable() {
			public void run() {
				Drawable icon = null;
				try {
					FileUtil fileUtil = new FileUtil();
					File file = fileUtil.getFile(filePath);
					if (file.exists()) {
						icon = Drawable.createFromPath(file.getAbsolutePath());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					Message message = handler.obtainMessage(0, icon);
					handler.sendMessage(message);
				} catch (Exception e) {
					executorService.shutdown();
				}
			}
		});
	}

	/**
	 * Invoked on the thread that asked for the load, with the drawable possibly null and the URL
	 * or path of the request, so callers can check that the view still wants that image.
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, ImageView imageView,
				String imageUrl);
	}
}
