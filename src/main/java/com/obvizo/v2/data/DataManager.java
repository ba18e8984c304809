package com.obvizo.v2.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.models.GBComment;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBItemsConstants;
import com.obvizo.v2.models.GBLivePlus;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.GBLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The data layer: fetches the sections' feeds from the backend on a background thread and answers
 * on the main thread, keeps the last items of each section, the favourites, and loads images,
 * fonts and raw resources.
 */
public class DataManager implements IDataManager {

	private static final String TAG = DataManager.class.getSimpleName();
	private static final String FAVORITES = "GB_FAVORITES";
	private static final String STAT_DEACTIVATED = "deactivated";

	private static DataManager sInstance;

	/**
	 * Every listener and every view update is posted here, so callers always get their answers on
	 * the main thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Feeds, pictures and photos share these three threads, so a run of image loads can delay a
	 * feed.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	/**
	 * mCache's lock also guards mSectionItems, which is always changed together with it.
	 */
	private final Map<String, ItemsContainer> mCache = new HashMap<String, ItemsContainer>();
	private final Map<Integer, List<GBItem>> mSectionItems = new HashMap<Integer, List<GBItem>>();
	private final Map<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();
	private final Map<String, Typeface> mTypefaces = new HashMap<String, Typeface>();
	/**
	 * Written on worker threads and read on the main thread.
	 */
	private volatile boolean mAppDeactivated;

	/**
	 * Made on first use; synchronized so two threads cannot each create an instance.
	 */
	public static synchronized DataManager instance() {
		if (sInstance == null) {
			sInstance = new DataManager();
		}
		return sInstance;
	}

	// ============================== feeds

	/**
	 * Fetches the first page of a section's feed.
	 */
	public void getItems(ItemsListener l, int sectionIndex, int subsectionIndex, boolean forceNetwork) {
		// Not a load-more page and cache allowed, so this answer replaces the section's items.
		getItems(l, Settings.getGbsettingsSectionsContentUrl(sectionIndex), sectionIndex, subsectionIndex,
				false, true, forceNetwork);
	}

	/**
	 * Fetches one page of a feed and answers on the main thread. A load-more page (isRTLM) is
	 * added to the section's items, any other page replaces them. With useCache, a page already
	 * fetched from that URL is answered without the network unless forceNetwork is set.
	 */
	public void getItems(final ItemsListener l, final String url, final int sectionIndex, final int subsectionIndex,
			final boolean isRTLM, boolean useCache, boolean forceNetwork) {
		final ItemsContainer cached;
		synchronized (mCache) {
			cached = (useCache && !forceNetwork) ? mCache.get(url) : null;
		}
		// A cached page is still posted, never answered inside the call, so callers see the same
		// order of events either way. A cached page leaves the section's items unchanged.
		if (cached != null) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					l.itemsRetrieved(cached);
				}
			});
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final ItemsContainer container = fetchItems(url, isRTLM);
				if (container != null) {
					synchronized (mCache) {
						mCache.put(url, container);
						List<GBItem> items = mSectionItems.get(sectionIndex);
						// Any page that is not a load-more page starts the section's list again; a
						// load-more page is added after what is already there.
						if (items == null || !isRTLM) {
							items = new ArrayList<GBItem>();
							mSectionItems.put(sectionIndex, items);
						}
						items.addAll(container.items);
					}
				}
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (container == null) {
							l.itemsNotRetrieved();
						} else {
							l.itemsRetrieved(container);
						}
					}
				});
			}
		});
	}

	/** @return the page read from the URL, or null when it failed or the app is deactivated */
	private ItemsContainer fetchItems(String url, boolean isRTLM) {
		try {
			JSONObject o = new JSONObject(new String(fetch(url), "UTF-8"));
			String stat = o.optString(GBItemsConstants.STAT);
			// Set on every answer that is read, so a later non-deactivated answer clears the flag.
			mAppDeactivated = STAT_DEACTIVATED.equals(stat);
			if (!GBItemsConstants.STAT_OK.equals(stat)) {
				return null;
			}
			ItemsContainer container = new ItemsContainer();
			container.isRTLM = isRTLM;
			// A missing or JSON null nextpage both become null, which means there is no further
			// page.
			container.nextPage = o.isNull(GBItemsConstants.NEXTPAGE) ? null : o.optString(GBItemsConstants.NEXTPAGE, null);
			container.items = new ArrayList<GBItem>();
			JSONArray items = o.optJSONArray(GBItemsConstants.ITEMS);
			for (int i = 0; items != null && i < items.length(); i++) {
				GBItem item = createItem(items.getJSONObject(i));
				// Items of unknown types are skipped, so a page can have fewer items than the feed
				// sent.
				if (item != null) {
					container.items.add(item);
				}
			}
			return container;
		} catch (Exception e) {
			GBLog.e(TAG, "Items not retrieved from " + url, e);
			return null;
		}
	}

	/** @return the item of the type and subtype that the JSON gives, or null for other types */
	static GBItem createItem(JSONObject o) {
		String type = o.optString(GBItem.TYPE);
		String subtype = o.optString(GBItem.SUBTYPE);
		if (GBItemsConstants.TYPE_MAPS.equals(type)) return new GBMaps(o);
		if (GBItemsConstants.TYPE_PHOTO.equals(type)) return new GBPhoto(o);
		if (GBItemsConstants.TYPE_VIDEO.equals(type)) return new GBVideo(o);
		if (GBItemsConstants.TYPE_COMMENT.equals(type)) return new GBComment(o);
		if (GBItemsConstants.TYPE_SOUND.equals(type)) {
			// Sound items are split by subtype; any other subtype becomes a plain GBSound.
			if (GBItemsConstants.SUBTYPE_SOUNDCLOUD.equals(subtype)) return new GBSoundCloud(o);
			if (GBItemsConstants.SUBTYPE_LIVEPLUS.equals(subtype)) return new GBLivePlus(o);
			return new GBSound(o);
		}
		GBLog.w(TAG, "Unknown item type " + type);
		return null;
	}

	/** @return true when the backend answered that the app is deactivated */
	public boolean isAppDeactivate() {
		return mAppDeactivated;
	}

	/**
	 * @return the section's last fetched items whose ids are given, in the order of the ids
	 */
	public List<? extends GBItem> getItemsFromCacheForDetails(ArrayList<String> ids, int sectionIndex, int subsectionIndex) {
		List<GBItem> result = new ArrayList<GBItem>();
		synchronized (mCache) {
			// Only the section's last fetched items are searched; ids not found there are skipped,
			// so the result can be shorter than ids.
			List<GBItem> items = mSectionItems.get(sectionIndex);
			for (String id : ids) {
				for (int i = 0; items != null && i < items.size(); i++) {
					if (id.equals(items.get(i).getId())) {
						result.add(items.get(i));
						break;
					}
				}
			}
		}
		return result;
	}

	/** @return the URL itself when absolute, else the URL on the backend */
	public String getItemsAbsoluteUrl(String url) {
		// For example, "feed" and "/feed" both become the base URL followed by "/feed".
		if (url == null || url.contains("://")) return url;
		return Settings.getBaseUrl() + (url.startsWith("/") ? "" : "/") + url;
	}

	// ============================== favourites

	private SharedPreferences favorites() {
		return GBApplication.getAppContext().getSharedPreferences(FAVORITES, Context.MODE_PRIVATE);
	}

	public boolean isFavorite(GBItem item) {
		return favorites().contains(item.getId());
	}

	public void addFavorite(GBItem item, int sectionIndex) {
		// Keyed by item id, with the section index as the value; commit writes to disk before it
		// returns.
		favorites().edit().putInt(item.getId(), sectionIndex).commit();
	}

	public void deleteFavorite(GBItem item) {
		favorites().edit().remove(item.getId()).commit();
	}

	// ============================== images, fonts, resources

	/**
	 * Shows the placeholder, then the picture at the URL once it has loaded.
	 */
	public void loadItemImage(String url, ImageView target, Bitmap placeholder) {
		loadItemImage(url, target, placeholder, false, false, false);
	}

	/**
	 * Shows the placeholder, then the picture at the URL once it has loaded, faded in, scaled to
	 * fill the view and blurred when asked. A view reused for another URL meanwhile is left alone.
	 */
	public void loadItemImage(final String url, final ImageView target, Bitmap placeholder, final boolean fadeIn,
			final boolean centerCrop, final boolean blur) {
		if (placeholder != null) {
			target.setImageBitmap(placeholder);
		}
		// The tag is set before the null check, so a null URL also makes an earlier load for this
		// view drop its picture.
		target.setTag(url);
		if (url == null) {
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap b = getBitmap(url);
				if (b != null && blur) {
					// Blur by shrinking to an eighth and scaling back, for example 800x600 to
					// 100x75 and back to 800x600. Math.max keeps pictures narrower than 8 pixels
					// at one pixel or more.
					b = Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(b, Math.max(1, b.getWidth() / 8),
							Math.max(1, b.getHeight() / 8), true), b.getWidth(), b.getHeight(), true);
				}
				final Bitmap bitmap = b;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The view may have been reused for another URL while this one loaded.
						if (bitmap == null || !url.equals(target.getTag())) return;
						if (centerCrop) target.setScaleType(ImageView.ScaleType.CENTER_CROP);
						target.setImageBitmap(bitmap);
						if (fadeIn) {
							AlphaAnimation fade = new AlphaAnimation(0f, 1f);
							fade.setDuration(300);
							target.startAnimation(fade);
						}
					}
				});
			}
		});
	}

	/**
	 * Downloads a picture into the cache folder, scaled down to width less the margin when a
	 * width is given, and answers with its local path on the main thread.
	 */
	public void getItemPhoto(final String photoId, final String url, final ImageListener l, final int width, final int margin) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap b = decode(fetch(url));
					// The listener is never called when the data is not a picture or the download
					// fails.
					if (b == null) return;
					int w = width - margin;
					// Only shrinks, keeping the aspect ratio: width 1080, margin 40 and a
					// 2000x1500 picture give 1040x780.
					if (width > 0 && w > 0 && b.getWidth() > w) {
						b = Bitmap.createScaledBitmap(b, w, b.getHeight() * w / b.getWidth(), true);
					}
					// Named by photoId, so a new download for the same id writes over the old
					// file.
					final File f = new File(GBApplication.getAppContext().getCacheDir(), photoId + ".png");
					FileOutputStream out = new FileOutputStream(f);
					b.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							l.imageRetrieved(photoId, f.getAbsolutePath());
						}
					});
				} catch (IOException e) {
					GBLog.e(TAG, "Photo not retrieved " + url, e);
				}
			}
		});
	}

	/** @return the picture at the URL, kept once loaded, or null */
	private Bitmap getBitmap(String url) {
		synchronized (mBitmaps) {
			if (mBitmaps.containsKey(url)) return mBitmaps.get(url);
		}
		Bitmap b = null;
		try {
			b = decode(fetch(url));
		} catch (Exception e) {
			GBLog.w(TAG, "Image not retrieved " + url + ": " + e.getMessage());
		}
		synchronized (mBitmaps) {
			// A failure is kept as null, so that URL is not fetched again while the app runs.
			mBitmaps.put(url, b);
		}
		return b;
	}

	/** @return the settings picture at the URL, or null when there is none */
	public Bitmap getSettingsBitmap(String url) {
		return (url == null) ? null : getBitmap(url);
	}

	/** @return the section's background picture, or its colour when it has no picture */
	public static Drawable getDefaultDrawable(String imageUrl, int fallbackColor) {
		Bitmap b = instance().getSettingsBitmap(imageUrl);
		return (b == null) ? new ColorDrawable(fallbackColor)
				: new BitmapDrawable(GBApplication.getAppResources(), b);
	}

	public Bitmap getBitmapFromResources(int drawableResId) {
		return BitmapFactory.decodeResource(GBApplication.getAppResources(), drawableResId);
	}

	/** @return the font at the URL, or the default font when there is none */
	public Typeface getTypeface(String fontUrl) {
		if (fontUrl == null) return Typeface.DEFAULT;
		synchronized (mTypefaces) {
			if (mTypefaces.containsKey(fontUrl)) return mTypefaces.get(fontUrl);
		}
		Typeface tf = Typeface.DEFAULT;
		try {
			// Typeface.createFromFile needs a file, so the font is written to the cache folder
			// first, named after the hash of its URL.
			File f = new File(GBApplication.getAppContext().getCacheDir(), "font" + fontUrl.hashCode() + ".ttf");
			FileOutputStream out = new FileOutputStream(f);
			out.write(fetch(fontUrl));
			out.close();
			tf = Typeface.createFromFile(f);
		} catch (Exception e) {
			GBLog.w(TAG, "Font not retrieved " + fontUrl + ": " + e.getMessage());
		}
		synchronized (mTypefaces) {
			// A failure is kept as the default font, so that URL is not fetched again.
			mTypefaces.put(fontUrl, tf);
		}
		return tf;
	}

	/** @return the text of a raw resource */
	public String getStringFromResources(int rawResId) {
		try {
			return new String(read(GBApplication.getAppResources().openRawResource(rawResId)), "UTF-8");
		} catch (IOException e) {
			GBLog.e(TAG, "Raw resource unreadable", e);
			// An unreadable resource gives an empty string.
			return "";
		}
	}

	// ============================== network

	/** @return the bytes answered at the URL, made absolute on baseUrl */
	private byte[] fetch(String url) throws IOException {
		url = getItemsAbsoluteUrl(url);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Both the connection and the read give up after 10 seconds.
		c.setConnectTimeout(10000);
		c.setReadTimeout(10000);
		try {
			// Any status other than 200 counts as a failure.
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + c.getResponseCode() + " for " + url);
			}
			return read(c.getInputStream());
		} finally {
			c.disconnect();
		}
	}

	private static Bitmap decode(byte[] data) {
		// Returns null when the bytes are not a picture.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		// The stream is closed here, so callers must not close it again.
		in.close();
		return out.toByteArray();
	}
}
