package beldetia.common.util.tex.simpletex;

/**
 * Gives the simple TeX command for a short TeX token character.
 */
public class SimpleTeXTokenExchanger {

    /**
     * @return the command for the token, or null if the character is no token
     */
    public String exchange(char token) {
        // Only '_' and '^' are tokens; ShortTeXDocument wraps the argument following the command
        // in braces.
        switch (token) {
            case '_':
                return "\\sub";
            case '^':
                return "\\sup";
            default:
                return null;
        }
    }
}
