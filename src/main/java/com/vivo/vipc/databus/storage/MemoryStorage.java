/*
 * Keeps byte arrays and Bundles in memory under an authority and key, either in this process or in
 * another one through a content provider. Each public put or take first asks isSelf whether the
 * authority belongs to this package. If it does, the call reads or writes the local LRU caches.
 * Otherwise it packs the arguments into a Bundle and sends them with ContentProviderClient.call to
 * the "memory" path of that authority. On the receiving side call() unpacks the same keys and runs
 * the local insert or get. Values pushed out of an LRU cache move into a static weak map, which
 * the local reads fall back to.
 */
package com.vivo.vipc.databus.storage;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.text.TextUtils;
import android.util.LruCache;

import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.utils.BusUtil;
import com.vivo.vipc.internal.utils.LogUtils;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class MemoryStorage implements Storage {
    private final String TAG = "MemoryStorage";
    /**
     * Method names sent by the ByProvider methods and matched by the switch in call(). The sending
     * and receiving processes only work together while both use the same strings.
     */
    private final String PUT = "put";
    private final String PUT_COMPLEX = "putComplex";
    private final String TAKE = "take";
    private final String TAKE_COMPLEX = "takeComplex";

    /**
     * Bundle keys shared by requests and replies. A key that is absent reads back as null from
     * getString, getByteArray and getParcelable, and as false from getBoolean.
     */
    private final String _KEY = "key";
    private final String _SCHEMA = "schema";
    private final String _AUTHORITY = "authority";
    private final String _DATA = "data";
    private final String _EXTRA = "extra";
    private final String _RESULT = "result";
    /**
     * volatile so that the unsynchronized read in getInstance sees a fully constructed instance.
     */
    private static volatile MemoryStorage mInstance;

    /**
     * Used only to reach the ContentResolver for the cross-process paths.
     */
    private Context mContext;

    // Entries evicted from the LRU cache are kept here until garbage collected.
    private static final Map<String, byte[]> ScalingCache = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * LruCache counts each entry as size 1 unless sizeOf is overridden, so this caps the
     * byte-array cache at 1024 entries whatever the array lengths.
     */
    private final int CORE_CACHE_SIZE = 1024;
    private final LruCache<String, byte[]> coreCache = new LruCache<String, byte[]>(CORE_CACHE_SIZE) {
        // LruCache calls this on eviction, on remove and when put replaces an existing key. In
        // each case the old value goes to ScalingCache under the same key, so a replaced value can
        // still sit there; get checks coreCache first and so returns the newer value.
        @Override
        protected void entryRemoved(boolean evicted, String key, byte[] oldValue, byte[] newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            LogUtils.d(TAG, "coreCache entryRemoved key=" + key);
            ScalingCache.put(key, oldValue);
        }
    };

    /**
     * Static and weakly keyed: an entry can vanish once nothing else holds its key string. Lookups
     * still hit while it is present, because WeakHashMap matches keys with equals, so the freshly
     * built key in getComplex finds it.
     */
    private static final Map<String, Bundle> complexScalingCache = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Also counted per entry, so this allows up to 1024 * 500 = 512000 Bundles rather than setting
     * a byte budget.
     */
    private final int COMPLEX_CORE_CACHE_SIZE = 1024 * 500;
    private final LruCache<String, Bundle> complexCoreCache = new LruCache<String, Bundle>(COMPLEX_CORE_CACHE_SIZE) {
        @Override
        protected void entryRemoved(boolean evicted, String key, Bundle oldValue, Bundle newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            LogUtils.d(TAG, "complexCoreCache entryRemoved key=" + key);
            complexScalingCache.put(key, oldValue);
        }
    };

    /**
     * Double-checked locking. The first check serves the common case without a lock, and the
     * second check inside the lock stops two racing threads from both constructing an instance.
     * The context comes from BusConfig on the first call only.
     */
    public static MemoryStorage getInstance() {
        if (mInstance != null) {
            return mInstance;
        } else {
            synchronized (MemoryStorage.class) {
                if (mInstance != null) {
                    return mInstance;
                }
                mInstance = new MemoryStorage(BusConfig.getApplicationContext());
            }
        }
        return mInstance;
    }

    private MemoryStorage(Context context) {
        mContext = context;
    }

    /**
     * A local write always reports true; a remote write reports the provider's answer, or false on
     * any failure.
     */
    @Override
    public boolean put(String authority, String schema, String key, byte[] data) {
        LogUtils.d(TAG, "put---authority=" + authority + ",  schema=" + schema + ",  key=" + key);

        if (isSelf(authority)) {
            return insert(authority, schema, key, data);
        }
        return insertByProvider(authority, schema, key, data);
    }

    /**
     * Returns null both when the key is absent and when the remote call fails, so callers cannot
     * tell these cases apart.
     */
    @Override
    public byte[] take(String authority, String schema, String key) {
        LogUtils.d(TAG, "take---authority=" + authority + ",  schema=" + schema + ",  key=" + key);

        if (isSelf(authority)) {
            return get(authority, schema, key);
        }
        return takeByProvider(authority, schema, key);
    }

    @Override
    public boolean putComplex(String authority, String schema, String key, Bundle complexData) {
        LogUtils.d(TAG, "putComplex---authority=" + authority + ",  schema=" + schema + ",  key=" + key
                + ", complexData=" + complexData);

        if (isSelf(authority)) {
            return insertComplex(authority, schema, key, complexData);
        }
        return insertComplexByProvider(authority, schema, key, complexData);
    }

    @Override
    public Bundle takeComplex(String authority, String schema, String key) {
        LogUtils.d(TAG, "takeComplex---authority=" + authority + ",  schema=" + schema + ",  key=" + key);

        if (isSelf(authority)) {
            return getComplex(authority, schema, key);
        }
        return takeComplexByProvider(authority, schema, key);
    }

    /**
     * Receiving end of the provider path. It always stores or reads locally without calling
     * isSelf, since the request has already reached the process that owns the data. A null method
     * throws NullPointerException from the string switch. An unknown method gets an empty Bundle,
     * which the put senders read as false and the take senders read as null.
     */
    @Override
    public Bundle call(String method, Bundle args) {
        switch (method) {
            case PUT:
                String authority = args.getString(_AUTHORITY);
                String schema = args.getString(_SCHEMA);
                String key = args.getString(_KEY);
                byte[] data = args.getByteArray(_DATA);
                LogUtils.d(TAG, "put authority=" + authority + ", schema=" + schema
                        + ", key=" + key + ", data=" + data);

                // A PUT whose data is missing reaches insert with null, and LruCache.put throws
                // NullPointerException for a null value.
                boolean result = insert(authority, schema, key, data);
                Bundle bundle = new Bundle();
                bundle.putBoolean(_RESULT, result);
                return bundle;
            case PUT_COMPLEX:
                authority = args.getString(_AUTHORITY);
                schema = args.getString(_SCHEMA);
                key = args.getString(_KEY);
                Bundle extra = args.getParcelable(_EXTRA);
                LogUtils.d(TAG, "put_complex authority=" + authority + ", schema=" + schema
                        + ", key=" + key + ", extra=" + extra);

                result = insertComplex(authority, schema, key, extra);
                bundle = new Bundle();
                bundle.putBoolean(_RESULT, result);
                return bundle;
            case TAKE:
                authority = args.getString(_AUTHORITY);
                schema = args.getString(_SCHEMA);
                key = args.getString(_KEY);
                byte[] takeData = get(authority, schema, key);
                Bundle takeResult = new Bundle();
                // A missing entry is stored as a null byte array, which takeByProvider reads back
                // as null.
                takeResult.putByteArray(_DATA, takeData);
                return takeResult;
            case TAKE_COMPLEX:
                authority = args.getString(_AUTHORITY);
                schema = args.getString(_SCHEMA);
                key = args.getString(_KEY);
                Bundle takeComplexResult = new Bundle();
                // A null result from getComplex is stored as a null parcelable, which
                // takeComplexByProvider reads back as null.
                takeComplexResult.putParcelable(_EXTRA, getComplex(authority, schema, key));
                return takeComplexResult;
            default:
                break;
        }
        return new Bundle();
    }

    private boolean insert(String authority, String schema, String key,
                           byte[] data) {
        LogUtils.d(TAG, "insert---authority=" + authority + ",  schema=" + schema + ",  key=" + key);

        // The schema is not part of the entry key. For example, authority "a" and key "b" give
        // "a_b" for every schema, so the same key under two schemas shares one entry.
        String module = authority + "_" + key;
        // LruCache.put throws NullPointerException on a null key or value, so null data is never
        // stored. Putting an existing key fires entryRemoved with the old array.
        coreCache.put(module, data);
        LogUtils.d(TAG, "insert success");
        return true;
    }

    private byte[] get(String authority, String schema, String key) {
        byte[] data = null;
        String module = authority + "_" + key;
        LogUtils.d(TAG, "get---module=" + module + "  key=" + key);

        // coreCache.get also marks the entry as most recently used. A hit in ScalingCache is
        // returned without being moved back into coreCache, so it can still disappear later.
        data = coreCache.get(module);
        if (data == null) {
            LogUtils.d(TAG, "get from coreCache, data=null key=" + key);
            data = ScalingCache.get(module);
        }
        if (data == null) {
            LogUtils.d(TAG, "get from ScalingCache, data=null key=" + key);
        }
        return data;
    }

    private boolean insertComplex(String authority, String schema, String key,
                                  Bundle data) {
        LogUtils.d(TAG, "insertComplex---authority=" + authority + ",  schema=" + schema + ",  key=" + key);

        String module = authority + "_" + key;
        // Same null rule as insert. Replacing a key pushes the old Bundle into
        // complexScalingCache.
        complexCoreCache.put(module, data);
        LogUtils.d(TAG, "insertComplex success");
        return true;
    }

    private Bundle getComplex(String authority, String schema, String key) {
        Bundle data = null;
        String module = authority + "_" + key;
        LogUtils.d(TAG, "getComplex---module=" + module + "  key=" + key);

        // Same two-level lookup as get, using the complex caches.
        data = complexCoreCache.get(module);
        if (data == null) {
            LogUtils.d(TAG, "getComplex from coreCache, data=null key=" + key);
            data = complexScalingCache.get(module);
        }
        if (data == null) {
            LogUtils.d(TAG, "getComplex from ScalingCache, data=null key=" + key);
        }
        return data;
    }

    private boolean insertByProvider(String authority, String schema, String key,
                                     byte[] data) {
        // Builds the target URI from the authority with a user id and the "memory" path. The same
        // path string is passed as the arg of call.
        Uri uri = BusUtil.getUriWithUserID(authority, "memory");
        LogUtils.d(TAG, "insertByProvider uri=" + uri);

        boolean result = true;
        ContentProviderClient client = null;
        try {
            // An unstable client means that if the provider process dies, the call throws
            // DeadObjectException here instead of also ending this process.
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                LogUtils.e(TAG, "insertByProvider: client=null");
                result = false;
                // Returning from inside try still runs finally; client is null on this path, so
                // finally has nothing to release.
                return result;
            }
            Bundle bundle = new Bundle();
            bundle.putString(_AUTHORITY, authority);
            bundle.putString(_SCHEMA, schema);
            bundle.putString(_KEY, key);
            bundle.putByteArray(_DATA, data);
            // The request Bundle is replaced by the reply, and the reply is checked for null
            // before use.
            bundle = client.call(PUT, "memory", bundle);
            if (bundle == null) {
                LogUtils.e(TAG, "insertByProvider bundle=null");
                result = false;
                return result;
            }
            // getBoolean defaults to false, so a reply without the result key counts as a failure.
            result = bundle.getBoolean(_RESULT);
            LogUtils.d(TAG, "insertByProvider: result=" + result);
        } catch (DeadObjectException e) {
            LogUtils.e(TAG, "insertByProvider: DeadObjectException=" + e);
            result = false;
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "insertByProvider: illegalArgumentException=" + e);
            result = false;
        } catch (Exception e) {
            LogUtils.e(TAG, "insertByProvider: exception=" + e.getMessage(), e);
            result = false;
        } catch (UnsatisfiedLinkError error) {
            LogUtils.e(TAG, "insertByProvider: error=" + error);
            result = false;
        } finally {
            // Failures in release are only logged, so they cannot replace the result already
            // computed.
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e) {
                    LogUtils.e(TAG, "insertByProvider client.release: " + e.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * Same flow as insertByProvider, using PUT_COMPLEX and a nested Bundle instead of a byte
     * array.
     */
    private boolean insertComplexByProvider(String authority, String schema, String key,
                                            Bundle data) {
        Uri uri = BusUtil.getUriWithUserID(authority, "memory");
        LogUtils.d(TAG, "insertComplexByProvider uri=" + uri);

        boolean result = true;
        ContentProviderClient client = null;
        try {
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                LogUtils.e(TAG, "insertComplexByProvider: client=null");
                result = false;
                return result;
            }
            Bundle bundle = new Bundle();
            bundle.putString(_AUTHORITY, authority);
            bundle.putString(_SCHEMA, schema);
            bundle.putString(_KEY, key);
            // The Bundle travels nested as a parcelable under the extra key, and call() on the
            // receiving side reads it back with getParcelable.
            bundle.putParcelable(_EXTRA, data);
            bundle = client.call(PUT_COMPLEX, "memory", bundle);
            if (bundle == null) {
                LogUtils.e(TAG, "insertComplexByProvider bundle=null");
                result = false;
                return result;
            }
            result = bundle.getBoolean(_RESULT);
            LogUtils.d(TAG, "insertComplexByProvider: result=" + result);
        } catch (DeadObjectException e) {
            LogUtils.e(TAG, "insertComplexByProvider: DeadObjectException=" + e);
            result = false;
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "insertComplexByProvider: illegalArgumentException=" + e);
            result = false;
        } catch (Exception e) {
            LogUtils.e(TAG, "insertComplexByProvider: exception=" + e.getMessage(), e);
            result = false;
        } catch (UnsatisfiedLinkError error) {
            LogUtils.e(TAG, "insertComplexByProvider: error=" + error);
            result = false;
        } finally {
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e) {
                    LogUtils.e(TAG, "insertComplexByProvider client.release: " + e.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * Returns null for no client, a null reply, a reply without the data key, or any caught
     * failure; otherwise it returns the array from the reply.
     */
    private byte[] takeByProvider(String authority, String schema, String key) {
        Uri uri = BusUtil.getUriWithUserID(authority, "memory");
        LogUtils.d(TAG, "takeByProvider uri=" + uri);

        byte[] data = null;
        ContentProviderClient client = null;
        try {
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                LogUtils.e(TAG, "takeByProvider: client=null");
                return null;
            }
            Bundle bundle = new Bundle();
            bundle.putString(_AUTHORITY, authority);
            bundle.putString(_SCHEMA, schema);
            bundle.putString(_KEY, key);

            // The request carries no data, only the three strings that call() uses to rebuild the
            // entry key on the owning side.
            bundle = client.call(TAKE, "memory", bundle);
            if (bundle == null) {
                LogUtils.e(TAG, "takeByProvider bundle=null");
                return null;
            }
            data = bundle.getByteArray(_DATA);
        } catch (DeadObjectException e) {
            LogUtils.e(TAG, "takeByProvider: DeadObjectException=" + e);
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "takeByProvider: illegalArgumentException=" + e);
        } catch (Exception e) {
            LogUtils.e(TAG, "takeByProvider: exception=" + e.getMessage(), e);
        } catch (UnsatisfiedLinkError error) {
            LogUtils.e(TAG, "takeByProvider: error=" + error);
        } finally {
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e) {
                    LogUtils.e(TAG, "takeByProvider client.release: " + e.getMessage());
                }
            }
        }

        return data;
    }

    /**
     * Same flow as takeByProvider, for Bundles stored through putComplex.
     */
    private Bundle takeComplexByProvider(String authority, String schema, String key) {
        Uri uri = BusUtil.getUriWithUserID(authority, "memory");
        LogUtils.d(TAG, "takeComplexByProvider uri=" + uri);

        Bundle data = null;
        ContentProviderClient client = null;
        try {
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client == null) {
                LogUtils.e(TAG, "takeComplexByProvider: client=null");
                return null;
            }
            Bundle bundle = new Bundle();
            bundle.putString(_AUTHORITY, authority);
            bundle.putString(_SCHEMA, schema);
            bundle.putString(_KEY, key);

            bundle = client.call(TAKE_COMPLEX, "memory", bundle);
            if (bundle == null) {
                LogUtils.e(TAG, "takeComplexByProvider bundle=null");
                return null;
            }
            // Sets this class's loader before the nested Bundle is unparceled, so classes inside
            // it can be resolved in this process.
            bundle.setClassLoader(getClass().getClassLoader());
            data = bundle.getParcelable(_EXTRA);
        } catch (DeadObjectException e) {
            LogUtils.e(TAG, "takeComplexByProvider: DeadObjectException=" + e);
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "takeComplexByProvider: illegalArgumentException=" + e);
        } catch (Exception e) {
            LogUtils.e(TAG, "takeComplexByProvider: exception=" + e.getMessage(), e);
        } catch (UnsatisfiedLinkError error) {
            LogUtils.e(TAG, "takeComplexByProvider: error=" + error);
        } finally {
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e) {
                    LogUtils.e(TAG, "takeComplexByProvider client.release: " + e.getMessage());
                }
            }
        }

        return data;
    }

    /**
     * Uses a substring test rather than equality: with package "com.x", the authority "com.x.bus"
     * counts as local, and so does any other authority containing "com.x". If either value is
     * empty, the request goes through the provider.
     */
    private boolean isSelf(String authority) {
        String pkgName = BusUtil.pkgName();
        LogUtils.d(TAG, "isSelf---authority=" + authority + "--pkgName=" + pkgName);

        if (TextUtils.isEmpty(authority) || TextUtils.isEmpty(pkgName)) {
            return false;
        }

        return authority.contains(pkgName);
    }
}
