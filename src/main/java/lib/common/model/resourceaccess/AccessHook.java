package lib.common.model.resourceaccess;

/**
 * Decides, for one access, whether the local copy is used and whether it is fetched, and hears the
 * result of the fetch. param is the local file the resource maps to.
 */
public interface AccessHook {

    /**
     * Called first. Returning true means the local copy is taken as it is and nothing is fetched.
     */
    boolean onStartCache(Object param);

    /**
     * Called when the local copy was not taken. Returning true fetches the resource into the local
     * file.
     */
    boolean onStartGenerate(Object param);

    /**
     * Called once a fetch ends: null when the local file now holds the resource, otherwise the
     * failure.
     */
    void onGenerateException(Exception e);
}
