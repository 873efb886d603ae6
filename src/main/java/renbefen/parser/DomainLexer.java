/*
 * Turns a domain or problem text into tokens in one pass, tracking the 1-based line and column
 * where each token starts so that tokens and errors carry positions. A static table built from
 * tokenImage maps each keyword and symbol text to its kind, and it also serves DomainParser
 * through kindOf. tokenize calls next until it gets the EOF token; next skips blanks and comments,
 * then reads a word, a number or a symbol.
 */
package renbefen.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cuts a domain or problem text into tokens. Blanks and comments are skipped; keywords and symbols
 * take the kinds whose images DomainParserConstants lists.
 */
public class DomainLexer implements DomainParserConstants {

    // Keywords and symbols by their text, read from tokenImage (the quoted images after the
    // blanks and comments).
    private static final Map<String, Integer> kinds = new HashMap<>();

    static {
        // Kinds below ACTION are never entered. Only images starting with a quote are entered,
        // with their first and last characters cut off, so the quoted image of a brace is stored
        // under the brace alone.
        for (int kind = ACTION; kind < tokenImage.length; kind++) {
            String image = tokenImage[kind];
            if (image.startsWith("\"")) {
                kinds.put(image.substring(1, image.length() - 1), kind);
            }
        }
    }

    /**
     * Kind of a keyword or a symbol, e.g. kindOf("{").
     */
    public static int kindOf(String image) {
        Integer kind = kinds.get(image);
        if (kind == null) {
            throw new IllegalArgumentException("No token \"" + image + "\"");
        }
        return kind;
    }

    private final String text;
    private int pos = 0;
    private int line = 1;
    private int column = 1;

    public DomainLexer(String text) {
        this.text = text;
    }

    /**
     * All tokens of the text, ending with one EOF token.
     */
    public List<Token> tokenize() throws ParseException {
        List<Token> tokens = new ArrayList<>();
        Token t;
        do {
            t = next();
            tokens.add(t);
        } while (t.kind != EOF);
        return tokens;
    }

    private char peek(int offset) {
        // Past the end this returns '\0', so lookahead near the end needs no bounds check; '\0' is
        // neither a letter nor a digit, which ends the word and number loops.
        return pos + offset < text.length() ? text.charAt(pos + offset) : '\0';
    }

    private void advance() {
        // A newline moves to column 1 of the next line; every other character, tab and '\r'
        // included, counts as one column.
        if (text.charAt(pos) == '\n') {
            line++;
            column = 1;
        } else {
            column++;
        }
        pos++;
    }

    private void skipBlanksAndComments() throws ParseException {
        while (pos < text.length()) {
            char c = peek(0);
            if (c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f') {
                advance();
            } else if (c == '/' && peek(1) == '/') {
                while (pos < text.length() && peek(0) != '\n') {
                    advance();
                }
            } else if (c == '/' && peek(1) == '*') {
                int startLine = line, startColumn = column;
                advance();
                advance();
                // Past the end peek gives '\0', so an unclosed comment never matches the closing
                // pair and reaches the end check, which reports where the comment opened.
                while (!(peek(0) == '*' && peek(1) == '/')) {
                    if (pos >= text.length()) {
                        throw new ParseException("Comment is not closed", startLine, startColumn);
                    }
                    advance();
                }
                advance();
                advance();
            } else {
                return;
            }
        }
    }

    private Token next() throws ParseException {
        skipBlanksAndComments();
        int startLine = line, startColumn = column, start = pos;
        if (pos >= text.length()) {
            return new Token(EOF, "<EOF>", startLine, startColumn);
        }
        char c = peek(0);
        // A word starts with a letter or an underscore and may go on with digits. It is a keyword
        // only when its exact text, case included, is in the table.
        if (Character.isLetter(c) || c == '_') {
            while (Character.isLetterOrDigit(peek(0)) || peek(0) == '_') {
                advance();
            }
            String word = text.substring(start, pos);
            Integer kind = kinds.get(word);
            // Only words are looked up here, so a found kind is always a keyword.
            return new Token(kind != null ? kind : ID, word, startLine, startColumn);
        }
        if (Character.isDigit(c)) {
            while (Character.isDigit(peek(0))) {
                advance();
            }
            // The dot is taken only when a digit follows it, so 12.5 is one NUMBER, while in "12."
            // the number stops at 12 and the dot is lexed on its own. A leading minus is always a
            // separate token.
            if (peek(0) == '.' && Character.isDigit(peek(1))) {
                advance();
                while (Character.isDigit(peek(0))) {
                    advance();
                }
            }
            return new Token(NUMBER, text.substring(start, pos), startLine, startColumn);
        }
        // Two-character symbols before one-character ones, so "!=" is not read as "!" and "=".
        String two = pos + 1 < text.length() ? text.substring(pos, pos + 2) : null;
        // two is null when only one character is left, such as a final brace, which then falls
        // through to the one-character lookup.
        if (two != null && kinds.containsKey(two)) {
            advance();
            advance();
            return new Token(kinds.get(two), two, startLine, startColumn);
        }
        String one = String.valueOf(c);
        if (kinds.containsKey(one)) {
            advance();
            return new Token(kinds.get(one), one, startLine, startColumn);
        }
        throw new ParseException("Unexpected character '" + c + "'", startLine, startColumn);
    }
}
