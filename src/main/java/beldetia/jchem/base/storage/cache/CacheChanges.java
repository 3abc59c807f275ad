package beldetia.jchem.base.storage.cache;

import beldetia.common.util.IntVector;

/**
 * The changes of a structure table a cache has to apply: the record ids updated, inserted and deleted, or
 * that the cache has to compare its id list with the table's, or to reload everything.
 */
public class CacheChanges {

    private final IntVector updatedIds;
    private final IntVector insertedIds;
    private final IntVector deletedIds;
    /**
     * Whether the cache has to compare its record id list with the table's instead of using the id
     * lists.
     */
    private final boolean loadByComparingIDList;
    /**
     * Whether the cache has to reload every record.
     */
    private final boolean loadAll;

    public CacheChanges(IntVector updatedIds, IntVector insertedIds, IntVector deletedIds,
            boolean loadByComparingIDList, boolean loadAll) {
        // The vectors are kept as given, not copied, so later changes to them show here.
        this.updatedIds = updatedIds;
        this.insertedIds = insertedIds;
        this.deletedIds = deletedIds;
        this.loadByComparingIDList = loadByComparingIDList;
        this.loadAll = loadAll;
    }

    public IntVector getUpdatedIds() {
        return updatedIds;
    }

    public IntVector getInsertedIds() {
        return insertedIds;
    }

    public IntVector getDeletedIds() {
        return deletedIds;
    }

    public boolean isLoadByComparingIDList() {
        return loadByComparingIDList;
    }

    public boolean isLoadAll() {
        return loadAll;
    }
}
