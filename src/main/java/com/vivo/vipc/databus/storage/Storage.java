package com.vivo.vipc.databus.storage;

import android.os.Bundle;

/** A store of the bus, keyed by authority and key; {@link #call} is its provider side. */
public interface Storage {
    boolean put(String authority, String schema, String key, byte[] data);

    byte[] take(String authority, String schema, String key);

    boolean putComplex(String authority, String schema, String key, Bundle complexData);

    Bundle takeComplex(String authority, String schema, String key);

    Bundle call(String method, Bundle args);
}
