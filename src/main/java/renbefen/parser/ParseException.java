package renbefen.parser;

/**
 * A syntax error or an unknown name in a domain or problem text, with the line and column where it
 * was found.
 */
public class ParseException extends Exception {

    private final int line;
    private final int column;

    public ParseException(String message, int line, int column) {
        super("Line " + line + ", column " + column + ": " + message);
        this.line = line;
        this.column = column;
    }

    public ParseException(String message, Token token) {
        this(message, token.beginLine, token.beginColumn);
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }
}
