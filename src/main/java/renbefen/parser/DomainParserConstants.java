/*
 * Shared numeric codes for the domain-language lexer and parser: each token kind has an int, and
 * tokenImage maps a kind back to printable text for messages.
 */
package renbefen.parser;

public interface DomainParserConstants {

  /**
   * Kinds 1 to 7 and 11 have no named constant here, but tokenImage still keeps their slots so
   * every index stays aligned with its kind.
   */
  int EOF = 0;
  int SINGLE_LINE_COMMENT = 8;
  int FORMAL_COMMENT = 9;
  int MULTI_LINE_COMMENT = 10;
  int ACTION = 12;
  int FCM = 13;
  int CONDITIONS = 14;
  int CONSTANT = 15;
  int COST = 16;
  int CONTROLLED = 17;
  int CRITERIA = 18;
  int DECREASE = 19;
  int DEFINEDINFCM = 20;
  int DOMAIN = 21;
  int DURATION = 22;
  int EFFECTS = 23;
  int INPUTS = 24;
  int OUTPUTS = 25;
  int END = 26;
  int EXPONENTIAL = 27;
  int FUNCTION = 28;
  int INCREASE = 29;
  int OVERALL = 30;
  int PREDICATE = 31;
  int PROBABILITY = 32;
  int METHOD = 33;
  int NORMAL = 34;
  int NUMERIC = 35;
  int START = 36;
  int STATE = 37;
  int TYPES = 38;
  int CONCEPTS = 39;
  int UNDEFINED = 40;
  int UNIFORM = 41;
  int WORLD = 42;
  /**
   * ID, NUMBER, DIGIT and LETTER are pattern-based kinds, so their images appear in angle brackets
   * rather than as quoted text.
   */
  int ID = 43;
  int NUMBER = 44;
  int DIGIT = 45;
  int LETTER = 46;

  /**
   * A separate numbering from the token kinds above, naming the lexer's comment modes.
   */
  int DEFAULT = 0;
  int IN_FORMAL_COMMENT = 1;
  int IN_MULTI_LINE_COMMENT = 2;

  /**
   * Indexed by token kind, e.g. tokenImage[ACTION] (12) is the quoted "action"; entries from 47 on
   * are punctuation and operators with no named constant.
   */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\"",
    "\"\\f\"",
    "<token of kind 6>",
    "\"/*\"",
    "<SINGLE_LINE_COMMENT>",
    "\"*/\"",
    "\"*/\"",
    "<token of kind 11>",
    "\"action\"",
    "\"fcm\"",
    "\"conditions\"",
    "\"constant\"",
    "\"cost\"",
    "\"controlled\"",
    "\"criteria\"",
    "\"decrease\"",
    "\"definedinfcm\"",
    "\"domain\"",
    "\"duration\"",
    "\"effects\"",
    "\"inputs\"",
    "\"outputs\"",
    "\"end\"",
    "\"exponential\"",
    "\"function\"",
    "\"increase\"",
    "\"overall\"",
    "\"predicate\"",
    "\"probability\"",
    "\"method\"",
    "\"normal\"",
    "\"numeric\"",
    "\"start\"",
    "\"state\"",
    "\"types\"",
    "\"concepts\"",
    "\"undefined\"",
    "\"uniform\"",
    "\"world\"",
    "<ID>",
    "<NUMBER>",
    "<DIGIT>",
    "<LETTER>",
    "\"{\"",
    "\"}\"",
    "\",\"",
    "\"-\"",
    "\";\"",
    "\":\"",
    "\"@\"",
    "\"!\"",
    "\"!=\"",
    "\"=\"",
    "\"==\"",
    "\"<\"",
    "\"<=\"",
    "\">\"",
    "\">=\"",
    "\"+\"",
    "\"*\"",
    "\"/\"",
    "\"(\"",
    "\")\"",
    "\"+=\"",
    "\"-=\"",
  };

}
