package renbefen.parser;

/**
 * A token of a domain or problem text: its kind (a code of DomainParserConstants), its text and
 * where it begins.
 */
public class Token {

    public final int kind;
    public final String image;
    public final int beginLine;
    public final int beginColumn;

    public Token(int kind, String image, int beginLine, int beginColumn) {
        this.kind = kind;
        this.image = image;
        this.beginLine = beginLine;
        this.beginColumn = beginColumn;
    }

    @Override
    public String toString() {
        return image;
    }
}
