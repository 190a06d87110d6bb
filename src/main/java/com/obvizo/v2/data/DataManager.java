/*
 * A single shared loader that runs every network fetch on a four-thread pool and posts results
 * back through a main-looper Handler. All the list and search entry points lead to request. It
 * fetches the bytes, parses the JSON items as users, and stores the result per URL when caching is
 * on; on failure it falls back to the stored result. Images go through loadItemImage, which tags
 * the target view with its URL so that late downloads for a reused view are dropped. A 403 from
 * any fetch raises a shared deactivated flag, which also turns off the cache fallback.
 */
package com.obvizo.v2.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBUser;
import com.obvizo.v2.utils.GBLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the backend's items and images off the main thread and answers on the main thread.
 * Lists keep their last answer per URL in a cache, given back when a later request fails.
 */
public class DataManager implements IDataManager {

	private static final String TAG = DataManager.class.getSimpleName();
	private static final DataManager INSTANCE = new DataManager();

	/**
	 * Four threads cap how many downloads run at once; further tasks wait in the queue.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);
	/**
	 * Bound to the main looper, so listeners and image views are only touched on the UI thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Keyed by the full request URL, including any substituted location, so POSTs of different
	 * bodies to one URL share one entry. Pool threads and clearItemsCache lock on the map itself.
	 */
	private final Map<String, ItemsContainer> mItemsCache = new HashMap<String, ItemsContainer>();
	/**
	 * Volatile because pool threads write it while the main thread reads it through
	 * isAppDeactivate.
	 */
	private volatile boolean mAppDeactivated;

	public static DataManager instance() {
		return INSTANCE;
	}

	public void getItems(ItemsListener listener, String url, String sectionId, int subsectionIndex, String sorting, boolean unused, boolean isRTLM, boolean useCache, boolean unused2) {
		// The URL is fetched as given, with a GET.
		request(listener, url, null, isRTLM, useCache);
	}

	/** GETs the section's, or with an index other than -1 the subsection's, content URL as it stands. */
	public void getItems(ItemsListener listener, String sectionId, int subsectionIndex, boolean useCache) {
		// With index 2 the URL comes from the third subsection. A missing section or subsection
		// gives a null URL, which fails inside the task, so the listener gets itemsNotRetrieved
		// unless a cached entry exists.
		String url = subsectionIndex == -1 ? Settings.getGbsettingsSectionsContentUrl(sectionId)
				: Settings.getGbsettingsSectionsSubsectionsContentUrl(sectionId, subsectionIndex);
		request(listener, url, null, false, useCache);
	}

	public void getItemsByGeoloc(ItemsListener listener, String url, String sectionId, int subsectionIndex, String sorting, boolean unused, boolean isRTLM, boolean useCache) {
		request(listener, withGeoloc(url), null, isRTLM, useCache);
	}

	public void searchUsers(ItemsListener listener, String url, String sectionId, int subsectionIndex, String sorting, boolean unused, boolean isRTLM, boolean useCache, boolean unused2, HttpEntity entity) {
		request(listener, url, entity, isRTLM, useCache);
	}

	/** POSTs the entity to the section's search URL as it stands. */
	public void searchUsers(ItemsListener listener, String sectionId, int subsectionIndex, boolean useCache, HttpEntity entity) {
		request(listener, Settings.getGbsettingsSectionsSearchurl(sectionId), entity, false, useCache);
	}

	public void searchUsersByGeoloc(ItemsListener listener, String url, String sectionId, int subsectionIndex, String sorting, boolean unused, boolean isRTLM, boolean useCache, HttpEntity entity) {
		request(listener, withGeoloc(url), entity, isRTLM, useCache);
	}

	/** True once the backend has answered that the app is deactivated, until it answers again. */
	public boolean isAppDeactivate() {
		return mAppDeactivated;
	}

	/**
	 * processGoneFishing calls this, so failures after deactivation find no old lists to fall back
	 * on.
	 */
	public void clearItemsCache() {
		synchronized (mItemsCache) {
			mItemsCache.clear();
		}
	}

	/** Shows the default bitmap at once, then the downloaded image unless the view was given another URL meanwhile. */
	public void loadItemImage(final String url, final ImageView imageView, Bitmap defaultBitmap) {
		// The tag is set first so that an older download still in flight sees a different URL and
		// skips its update.
		imageView.setTag(url);
		imageView.setImageBitmap(defaultBitmap);
		if (url == null) {
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs on a pool thread. A non-200 answer throws and the view keeps the
					// default bitmap; a 403 here also marks the app deactivated.
					byte[] data = fetch(url, null);
					// decodeByteArray gives null for bytes that are not an image, and the posted
					// check then leaves the view alone.
					final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (bitmap != null && url.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				} catch (IOException e) {
					GBLog.d(TAG, "Image not loaded " + url + ": " + e);
				}
			}
		});
	}

	public Bitmap getBitmapFromResources(int id) {
		// Relies on the application context that GBApplication stores in onCreate.
		return BitmapFactory.decodeResource(GBApplication.getAppContext().getResources(), id);
	}

	private String withGeoloc(String url) {
		Location location = GBGeolocManager.getInstance().getLastLocation();
		// Replaces every [GEOLOC] placeholder with "lat,lng", for example 12.5,-3.25. With no
		// known location the placeholder becomes empty.
		return url.replace("[GEOLOC]", location == null ? "" : location.getLatitude() + "," + location.getLongitude());
	}

	private void request(final ItemsListener listener, final String url, final HttpEntity entity, final boolean isRTLM, final boolean useCache) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				ItemsContainer container = null;
				try {
					container = parse(new String(fetch(url, entity), "UTF-8"), isRTLM);
					// Any successful parse clears the flag, so one good answer turns the cache
					// fallback back on.
					mAppDeactivated = false;
					if (useCache) {
						synchronized (mItemsCache) {
							mItemsCache.put(url, container);
						}
					}
				} catch (Exception e) {
					GBLog.d(TAG, "Items not retrieved " + url + ": " + e);
					// The fallback is skipped once a 403 has been seen, so a deactivated app gets
					// itemsNotRetrieved instead of old items.
					if (useCache && !mAppDeactivated) {
						synchronized (mItemsCache) {
							container = mItemsCache.get(url);
						}
					}
				}
				// Copied into a final local so the posted runnable can read it.
				final ItemsContainer answer = container;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (answer != null) {
							listener.itemsRetrieved(answer);
						} else {
							listener.itemsNotRetrieved();
						}
					}
				});
			}
		});
	}

	private ItemsContainer parse(String body, boolean isRTLM) throws JSONException {
		JSONObject json = new JSONObject(body);
		JSONArray array = json.getJSONArray("items");
		List<GBItem> items = new ArrayList<GBItem>();
		for (int i = 0; i < array.length(); i++) {
			// Every entry becomes a GBUser built from its JSON object; an entry that is not an
			// object throws JSONException and fails the whole page.
			items.add(new GBUser(array.getJSONObject(i)));
		}
		ItemsContainer container = new ItemsContainer();
		container.items = items;
		// A missing next_page key gives null, which marks the last page.
		container.nextPage = json.optString("next_page", null);
		container.isRTLM = isRTLM;
		return container;
	}

	/** GETs the URL, or POSTs the entity to it; a 403 marks the app deactivated. */
	private byte[] fetch(String url, HttpEntity entity) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// 10 s to connect and 20 s between reads; a timeout surfaces as an IOException like
			// any other failure.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			if (entity != null) {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				if (entity.getContentType() != null) {
					// Sends the entity's own content type so the server can tell how the body is
					// encoded.
					connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
				}
				try (OutputStream out = connection.getOutputStream()) {
					entity.writeTo(out);
				}
			}
			int code = connection.getResponseCode();
			// Only a 403 raises the flag, and fetch never lowers it; only a later successful parse
			// in request does.
			if (code == HttpURLConnection.HTTP_FORBIDDEN) {
				mAppDeactivated = true;
			}
			// Every status other than 200, including other 2xx codes, counts as a failure.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				// Reads in 8 KB chunks until the end of the stream, holding the whole body in
				// memory.
				for (int n; (n = in.read(buffer)) != -1;) {
					bytes.write(buffer, 0, n);
				}
				return bytes.toByteArray();
			}
		} finally {
			// Runs on success and failure alike, so the connection is always released.
			connection.disconnect();
		}
	}
}
