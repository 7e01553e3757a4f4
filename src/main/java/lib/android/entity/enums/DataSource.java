package lib.android.entity.enums;

/**
 * Where data handed to a cache request's callback came from.
 */
public enum DataSource {
    /**
     * The local cache, read before the server answers.
     */
    CACHE,
    /**
     * A fresh server response.
     */
    SERVER
}
