package beldetia.jchem.base.storage;

import beldetia.jchem.base.persist.impl.InputData;

import java.util.Map;

/**
 * Reads the stored structures of a structure table, for example those a cache has to reload.
 */
public interface StructureRecordRetriever {

    /**
     * The structures of the given record ids, or of all records when ids is null, by record id.
     */
    Map<Integer, InputData> retrieve(int[] ids) throws PersistenceException;
}
