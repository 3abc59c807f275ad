package beldetia.formats.documents.jchemoffice;

/**
 * Marks the makers of the alternative text codes that carry the structures in a document.
 */
interface ICodeGenerator {
}
