package beldetia.jchem.base.storage;

import beldetia.util.ConnectionHandler;

/**
 * A structure record retriever that reads through a connection given before each use.
 */
public interface ComplexStructureRecordRetriever extends StructureRecordRetriever {

    /**
     * Replaces the connection that later retrieve calls read through.
     */
    void setConnectionHandler(ConnectionHandler ch);
}
