package beldetia.formats.documents.jchemoffice;

/**
 * A named value attached to a shape of a slide show.
 */
class Tag {
    private final String _name;
    private final String _value;

    Tag(String name, String value) {
        _name = name;
        _value = value;
    }

    String getName() {
        return _name;
    }

    String getValue() {
        return _value;
    }
}
