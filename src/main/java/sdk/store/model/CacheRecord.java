/*
 * Holds one cached entry's id, key, one-byte kind and creation time. The constructor sets them
 * once and only getters expose them.
 */
package sdk.store.model;

public class CacheRecord {
    long createdAt;
    long id;
    String key;
    byte kind;

    public CacheRecord(long id, String key, byte kind, long createdAt) {
        this.id = id;
        this.key = key;
        this.kind = kind;
        this.createdAt = createdAt;
    }

    public long getId() {
        return this.id;
    }

    public String getKey() {
        return this.key;
    }

    public byte getKind() {
        return this.kind;
    }

    public long getCreatedAt() {
        return this.createdAt;
    }
}
