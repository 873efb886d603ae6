/*
 * Holds a table of static string constants, most of them stored shifted and restored at class load
 * by decode. decode moves each letter and digit forward by one with wrap-around and leaves all
 * other characters as they are. Several constants are built by concatenating decoded parts with
 * text1, and two are stored verbatim without decoding. The class has only static members and a
 * private constructor, so it is never instantiated.
 */
package com.syvoto.yfiles.graph;

final class Strings {

  /**
   * text1 has to stay above the constants that concatenate it, because static fields initialize in
   * textual order.
   */
  static final String text1 = decode("xEhkdr enq IzuzEW");

  static final String text2 = decode("xehkdrizuzew@xvnqjr.bnl");

  static final String text3 = decode("Hmuzkhc khbdmrd hmenqlzshnm");

  static final String text4 = decode("Khbdmrd bzmmns ad trdc vhsg duzktzshnm udqrhnm");

  static final String text5 = decode("Duzktzshnm khbdmrd bzmmns ad trdc vhsg etkk udqrhnm");

  static final String text6 = decode("tmkhlhsdc");

  static final String text7 = decode("mn dwohqzshnm czsd");

  /**
   * Only the literal prefix goes through decode; text1 is appended already decoded, so it is not
   * shifted a second time.
   */
  static final String text8 = decode("Sghr khbdmrd hr mns uzkhc enq ") + text1;

  static final String text9 = decode("Khbdmrd hr uzkhc");

  static final String text10 = decode("Hmuzkhc khbdmrd enqlzs");

  static final String text11 = decode("Mn khbdmrd ehkd entmc!");

  static final String text12 = decode("Sghr khbdmrd cndr mns zkknv NtsNeAqnvrdq rdrrhnmr");

  static final String text13 = decode("Sghr khbdmrd cndr mns zkknv ehkdrxrsdl rdrrhnmr");

  static final String text14 = decode("Xntq khbdmrd hr mns uzkhc enq sgd cnlzhm {9}. Zkknvdc cnlzhm(r): {0}.");

  static final String text15 = decode("Sghr khbdmrd cndr mns zkknv bnmmdbshnmr eqnl knbzkgnrs");

  static final String text16 = text1 + decode("{9} Cdudknodq Khbdmrd");

  static final String text17 = decode("Xntq ") + text1 + decode(" khbdmrd gzr dwohqdc.");

  static final String text18 = decode("Khbdmrd hr uzkhc. {9} {0} qdlzhmhmf.");

  static final String text19 = decode("Khbdmrd hr mns uzkhc enq sghr udqrhnm ne ") + text1 + ".";

  static final String text20 = decode("Khbdmrd hr mns uzkhc enq sghr udqrhnm ne ") + text1 + decode(". Rtarbqhoshnm dwohqdc");

  static final String text21 = decode("nnaZkknvdc");

  static final String text22 = decode("knbzkgnrs");

  static final String text23 = decode("ehkdRxrsdlZkknvdc");

  static final String text24 = decode("cnlzhmr");

  static final String text25 = decode("cnlzhm");

  static final String text26 = decode("khbdmrd");

  static final String text27 = decode("chrsqhatshnm");

  static final String text28 = decode("jdx");

  static final String text29 = decode("oqnctbs");

  static final String text30 = decode("vzsdqlzqj");

  static final String text31 = decode("dwohqdr");

  static final String text32 = decode("czxr");

  static final String text33 = decode("czx");

  static final String text34 = decode("udqrhnm");

  static final String text35 = decode("czsd");

  static final String text36 = decode("rtarbqhoshnm");

  static final String text37 = decode("sxod");

  static final String text38 = decode("ozbjzfd");

  static final String text39 = decode("khbdmrdehkdudqrhnm");

  static final String text40 = decode("rhmfkdcdudknodq");

  static final String text41 = decode("oqnidbs");

  static final String text42 = decode("oqnlnshnm");

  static final String text43 = decode("duzk");

  static final String text44 = decode("rhsd");

  static final String text45 = decode("chrsqhatshnm");

  static final String text46 = decode("khbdmrd-dwohqzshnm-czsd");

  static final String text47 = decode("khbdmrd-czxr-qdlzhmhmf");

  static final String text48 = decode("gsso://ja.xvnqjr.bnl/khbdmrdEzhktqd.gslk");

  static final String text49 = decode("gsso://ja.xvnqjr.bnl/dqqnqEddcazbj.gslk");

  static final String text50 = decode("bnl.xvnqjr.xehkdr.izuzew.cdudknoldmskhbdmrd.wlk");

  static final String text51 = decode("bnl.xvnqjr.xehkdr.izuzew.khbdmrd.wlk");

  static final String text52 = decode("sgqnv mdv Dqqnq(\"{9}\");");

  static final String text53 = decode("xVnqjr_JmnvkdcfdAzrd");

  /**
   * text54 and text55 are assigned without decode, so their characters are used exactly as
   * written.
   */
  static final String text54 = "agdjAEIbnnaeabmfaudfm_~+*+~_%57)%4123(30*###";

  /**
   * Passing these digits through decode would shift each one, for example '1' to '2' and '9' to
   * '0'.
   */
  static final String text55 = "103941711693688048219079276766407487056767221733927537678925251602111997481186675015837581463260605070402816563896590401012186441472814368116015746826949549699148584086308729728059035562290693380374540685362715907971592689848945789970123655288526575306871867571764637153394465484011101238679628507083543649309";

  static final String text56 = decode("2.0");

  static final double number1 = 3.1;

  /**
   * decode returns null for null input, so text57 is null.
   */
  static final String text57 = decode(null);

  static final String text58 = decode("bnlokdsd");

  static final String text59 = decode("00/94/1906");

  static final double number2 = 1.0;

  static final String text60 = decode("xEhkdr Khbdmrd Dqqnq");

  static final String text61 = decode("Sgdqd hr z oqnakdl vhsg sgd khbdmrd enq ") + text1 + ".";

  static final String text62 = decode("xEhkdr etmbshnmzkhsx mns zuzhkzakd.");

  /**
   * The private constructor keeps the class from being instantiated; all access goes through the
   * static fields.
   */
  private Strings()
  {
  }

  /**
   * Maps each character on its own, so the output has the same length as the input; for example
   * "Az9." becomes "Ba0.".
   */
  private static String decode(String value)
  {
    if (value == null)
      return null;

    // The builder is presized to the input length because each input character yields exactly one
    // output character.
    StringBuilder decoded = new StringBuilder(value.length());
    char[] chars = value.toCharArray();
    for (char c : chars)
    {
      // The characters '9', 'Z' and 'z' are tested before the ranges, whose upper bounds exclude
      // them, so they wrap to '0', 'A' and 'a' instead of stepping to the next code point.
      if (c == '9')
        decoded.append('0');

      else if (c >= '0' && c < '9')
        decoded.append((char)(c + 1));

      else if (c == 'Z')
        decoded.append('A');

      else if (c == 'z')
        decoded.append('a');

      else if (c >= 'A' && c < 'Z')
        decoded.append((char)(c + 1));

      else if (c >= 'a' && c < 'z')
        decoded.append((char)(c + 1));

      else
        decoded.append(c);
    }

    return decoded.toString();
  }
}
