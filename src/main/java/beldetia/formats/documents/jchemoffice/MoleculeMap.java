/*
 * Pairs molecule data with the Location where it sits in a document. IsEmpty is true when the data
 * is missing or empty, or when the location is null. The Empty instance, built from
 * MoleculeData.Empty with no location, is therefore empty.
 */
package beldetia.formats.documents.jchemoffice;

public class MoleculeMap
{
    IMoleculeData _moleculeData;

    public IMoleculeData getMoleculeData()
    {
        return _moleculeData;
    }
    Location _location;

    public Location getLocation()
    {
        return _location;
    }
    public static MoleculeMap Empty = new MoleculeMap();

    private MoleculeMap()
    {
        this(MoleculeData.Empty, null);
    }

    public MoleculeMap(IMoleculeData moleculeData, Location location)
    {
        _moleculeData = moleculeData;
        _location = location;
    }

    public boolean IsEmpty()
    {
        boolean returnValue = true;

        IMoleculeData data = getMoleculeData();
        if (data != null)
        {
            returnValue = data.IsEmpty();
        }
        
        returnValue |= (getLocation() == null);

        return returnValue;
    }
}
