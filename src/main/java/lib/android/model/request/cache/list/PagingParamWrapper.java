package lib.android.model.request.cache.list;

/**
 * The params of a paged request, as PagingDataHandler sets them page by page.
 */
public interface PagingParamWrapper {

    /**
     * Sets how many items a page may hold (page_limit).
     */
    void setPageSize(int count);

    /**
     * Asks for the items after last, the last loaded item (max_id = its id).
     */
    void setMaxIdByTailItem(Object last);

    /**
     * Asks for the first items again.
     */
    void removeMaxId();

    /**
     * The params sent with the request.
     */
    Object getParam();
}
