package com.soldavia.multimeter.lib.data;

/**
 * A key and a value with a time stamp; ActivityMainBase keeps a resend count in k, the resend
 * action in v and the last send time in t.
 */
public class KV<K, V> {
    public K k;
    public V v;
    /**
     * The constructor leaves t unset, so it starts at 0.
     */
    public long t;

    public KV(K k, V v) {
        this.k = k;
        this.v = v;
    }
}
