package beldetia.jchem.base.storage.cache;

import beldetia.jchem.base.storage.PersistenceException;
import beldetia.jchem.base.storage.StructureRecordRetriever;
import beldetia.util.ConnectionHandler;

import java.util.Set;

/**
 * Keeps an in-memory structure cache in step with its table. A cycle: {@link #isValid} (nothing changed), else
 * {@link #markChanges}, {@link #getChanges}, reload the changed records, {@link #deleteMarkedChanges}.
 */
public interface CacheUpdater {

    /**
     * True when nothing changed, so the rest of the cycle can be skipped.
     */
    boolean isValid(ConnectionHandler ch) throws PersistenceException;

    void markChanges(ConnectionHandler ch) throws PersistenceException;

    CacheChanges getChanges(ConnectionHandler ch) throws PersistenceException;

    void deleteMarkedChanges(ConnectionHandler ch) throws PersistenceException;

    StructureRecordRetriever getStructureRecordRetriever(ConnectionHandler ch);

    /**
     * Whether the given number of invalid items out of itemCount calls for reloading everything
     * instead of only the changed records.
     */
    boolean isFullReloadNeeded(int invalidItemCount, int itemCount);

    /**
     * Removes the change logs of the cache ids that are not in validCacheIds.
     */
    void deleteLogsForInvalidCacheids(Set<String> validCacheIds, ConnectionHandler conh)
            throws PersistenceException;

    /**
     * Removes the logs kept for the one expired cache id.
     */
    void removeLogsForExpiredCacheid(ConnectionHandler ch, String expiredCacheId)
            throws PersistenceException;

    boolean isDataStoredInDB();

    boolean isAllDataStoredInCache();

    boolean isCachePreferred();

    void setCachePreferred(boolean cachePreferred);

    boolean isDbUsedForUpdate();
}
