/*
 * Keeps HTTP responses in memory for a limited time, in one process-wide instance. Entries are
 * keyed by the string that HttpApiBase.getHttpCacheKey returns. Two maps share that key: one holds
 * the cached response and the other its absolute expiry time. Every method that touches both maps
 * locks on mExpire, so a key is added to or dropped from both together. put stores an entry and
 * get reads it back, evicting it lazily once expired; cleanExpireEntry sweeps out all expired
 * keys, and clearByApiName drops every key belonging to one API name.
 */
package net.fennora.sytaren.common.httpapi;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fennora.sytaren.utils.L;

public class HttpCache {


    public static final String TAG = "HttpCache";
    /**
     * Is only modified while holding the mExpire lock, so it stays in step with mExpire.
     */
    private final Map<String, CacheEntry> mCache = Collections.synchronizedMap(new HashMap<String, CacheEntry>());
    /**
     * Holds expiry times as epoch milliseconds. A key's presence here is what get checks first.
     */
    private final Map<String, Long> mExpire = Collections.synchronizedMap(new HashMap<String, Long>());
    @NonNull
    private static HttpCache sInstance = new HttpCache();

    private HttpCache() {

    }

    public @NonNull static HttpCache getInstance() {
        return sInstance;
    }


    /**
     * Collects the expired keys first and removes them afterwards. Removing them while iterating
     * entrySet would throw ConcurrentModificationException. Iterating a synchronizedMap view also
     * requires holding that map's lock, which is why the block locks mExpire.
     */
    public void cleanExpireEntry() {
        List<String> keys = new ArrayList<>();
        synchronized (mExpire) {
            for (Map.Entry<String, Long> entry : mExpire.entrySet()) {
                // Uses a strict greater-than, so an entry whose expiry equals the current
                // millisecond survives this sweep. get, which uses >=, would still treat that
                // entry as expired.
                if (System.currentTimeMillis() > entry.getValue()) {
                    keys.add(entry.getKey());
                }
            }
            if (!keys.isEmpty()) {
                for (String key : keys) {
                    mExpire.remove(key);
                    mCache.remove(key);
                }
            }

            // Logs only when entries remain or some were removed, so an empty cache stays silent.
            if (mExpire.size() != 0 || keys.size() != 0) {
                L.e(TAG, "Clean , total:" + mExpire.size() + ",remove:" + keys.size());
            }
        }
    }

    /**
     * Returns null when the key is absent or expired, and deletes the expired entry on the way
     * out. Any exception, for example from computing the key, is logged and also yields null.
     */
    public @Nullable CacheEntry get(@NonNull HttpApiBase http) {
        try {
            String k = http.getHttpCacheKey();
            synchronized (mExpire) {
                if (!mExpire.containsKey(k))
                    return null;
                Long expire = mExpire.get(k);
                // An entry counts as expired from its expiry millisecond onward. Example: put at
                // t=1000 with expire 500 stores 1500. A get at 1499 hits, while a get at 1500
                // removes the entry and returns null.
                if (expire == null || System.currentTimeMillis() >= expire) {
                    mCache.remove(k);
                    mExpire.remove(k);
                    return null;
                }
                L.e(TAG, "get response from cache:" + k);
                return mCache.get(k);
            }
        } catch (Exception e) {
            L.e(TAG, e);
        }
        return null;
    }

    public void clearByApiName(@NonNull HttpApiBase http) {
        try {
            // The trailing newline keeps a short API name from matching a longer one. For example,
            // the prefix "login\n" does not match keys starting with "login2".
            String prefix = http.getApiName() + "\n";
            List<String> keyList = new ArrayList<>();
            synchronized (mExpire) {
                // The matching keys are gathered into a separate list before any removal, for the
                // same reason as in cleanExpireEntry.
                Set<String> keySet = mExpire.keySet();
                for (String k : keySet) {
                    if (k.startsWith(prefix)) {
                        keyList.add(k);
                    }
                }
                if (keyList.size() > 0) {
                    for (String k : keyList) {
                        mCache.remove(k);
                        mExpire.remove(k);
                        L.d(TAG, "remove:" + k);
                    }
                }
            }
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    /**
     * expire is a lifetime in milliseconds, counted from now. A null or empty rawResp, or an
     * expire of zero or less, stores nothing and leaves any existing entry for the key in place. A
     * valid call replaces the previous entry and restarts its timer.
     */
    public void put(@NonNull HttpApiBase http, long expire, Object jsonObject, @Nullable String rawResp) {
        try {
            String k = http.getHttpCacheKey();
            synchronized (mExpire) {
                if (rawResp == null
                        || rawResp.length() <= 0) {
                    return;
                }
                if (expire <= 0) {
                    return;
                }
                mCache.put(k, new CacheEntry(jsonObject, rawResp));
                mExpire.put(k, System.currentTimeMillis() + expire);
            }
        } catch (Exception e) {
            L.e(TAG, e);
        }
    }

    /**
     * Pairs the parsed response object with the raw response text. Both fields are public and
     * mutable.
     */
    public static class CacheEntry {
        public String RawString;
        public Object JSonObject;

        public CacheEntry(Object jsonObject, String rawString) {
            this.JSonObject = jsonObject;
            this.RawString = rawString;
        }
    }

}
