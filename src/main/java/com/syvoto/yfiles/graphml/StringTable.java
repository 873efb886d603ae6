/*
 * Supplies the package's fixed text as static final fields: messages, labels, property keys, class
 * names, file names and links. The static initializer fills each field exactly once, when the
 * class is first used. Most values come from passing a stored literal through decode. Several
 * messages join the already decoded productName to decoded fragments, so productName has to be
 * assigned before them. Two long literals are kept exactly as written, two fields are plain
 * numbers, and the class cannot be instantiated.
 */
package com.syvoto.yfiles.graphml;

/**
 * String constants of the library. The literals are stored with each letter and digit shifted back by one and are
 * decoded when the class is initialized.
 */
final class StringTable {
  /**
   * Every field below is a blank final, so each needs exactly one assignment in the static block;
   * a field added here without an assignment there does not compile.
   */
  static final String productName;
  static final String supportAddress;
  static final String missingLicenseInfo;
  static final String licenseEvaluationMessage;
  static final String evaluationExpiredMessage;
  static final String trialLabel;
  static final String expirationDateLabel;
  static final String licenseNotFoundMessage;
  static final String licenseRequiredMessage;
  static final String invalidLicenseMessage;
  static final String noLicenseMessage;
  static final String unlicensedFeatureMessage;
  static final String unlicensedSessionMessage;
  static final String licenseFormatMessage;
  static final String licenseLoadFailedMessage;
  static final String productEditionLabel;
  static final String licenseNotUsedMessage;
  static final String licenseExpiredMessage;
  static final String licenseVersionMessage;
  static final String licenseVersionExpiredMessage;
  static final String licensedTo;
  static final String licenseeLabel;
  static final String fileSystemLicensed;
  static final String domainsLabel;
  static final String domainLabel;
  static final String licenseElement;
  static final String distributionLabel;
  static final String extensionValue;
  static final String productIdentifier;
  static final String watermarkLabel;
  static final String expiresLabel;
  static final String dataSuffix;
  static final String dataShortName;
  static final String versionText;
  static final String dateLabel;
  static final String subscriptionLabel;
  static final String typeLabel;
  static final String packageLabel;
  static final String licenseFileVersionLabel;
  static final String singleDeveloperLabel;
  static final String projectLabel;
  static final String promotionLabel;
  static final String evalLabel;
  static final String siteLabel;
  static final String distributionTypeLabel;
  static final String licenseExpirationDateProperty;
  static final String licenseDataRemainingProperty;
  static final String licenseHelpUrl;
  static final String errorFeedbackUrl;
  static final String developerLicenseClassName;
  static final String licenseClassName;
  static final String throwErrorStatement;
  static final String licenseFileName;
  static final String encodedKeyData;
  static final String keyTable;
  static final String versionNumber;
  static final double versionThreshold;
  static final String nullLabel;
  static final String platformName;
  static final String expiryDate;
  static final double unitValue;
  static final String licenseErrorTitle;
  static final String licenseProblemMessage;
  static final String productFunctionalityMessage;

  private StringTable() {
    // prevent instantiation
  }

  static {
    // Assigned first because later lines append it; in a static initializer, reading a blank final
    // by simple name before its assignment is a compile error, so this line cannot move below
    // them.
    productName = decode("xEhkdr enq IzuzEW");
    supportAddress = decode("xehkdrizuzew@xvnqjr.bnl");
    missingLicenseInfo = decode("Hmuzkhc khbdmrd hmenqlzshnm");
    licenseEvaluationMessage = decode("Khbdmrd bzmmns ad trdc vhsg duzktzshnm udqrhnm");
    evaluationExpiredMessage = decode("Duzktzshnm khbdmrd bzmmns ad trdc vhsg etkk udqrhnm");
    trialLabel = decode("tmkhlhsdc");
    expirationDateLabel = decode("mn dwohqzshnm czsd");
    // Only the fragment goes through decode and productName is appended afterwards, so the product
    // name, already decoded, is not shifted a second time.
    licenseNotFoundMessage = decode("Sghr khbdmrd hr mns uzkhc enq ") + productName;
    licenseRequiredMessage = decode("Khbdmrd hr uzkhc");
    invalidLicenseMessage = decode("Hmuzkhc khbdmrd enqlzs");
    noLicenseMessage = decode("Mn khbdmrd ehkd entmc!");
    unlicensedFeatureMessage = decode("Sghr khbdmrd cndr mns zkknv NtsNeAqnvrdq rdrrhnmr");
    unlicensedSessionMessage = decode("Sghr khbdmrd cndr mns zkknv ehkdrxrsdl rdrrhnmr");
    // Braces pass through decode unchanged while the digits inside them are shifted, so the
    // placeholder indices in the result are not the ones written here; code that fills these
    // placeholders has to use the decoded indices.
    licenseFormatMessage = decode("Xntq khbdmrd hr mns uzkhc enq sgd cnlzhm {9}. Zkknvdc cnlzhm(r): {0}.");
    licenseLoadFailedMessage = decode("Sghr khbdmrd cndr mns zkknv bnmmdbshnmr eqnl knbzkgnrs");
    // Unlike the other joined messages, here the decoded fragment follows productName, so the
    // result begins with the product name.
    productEditionLabel = productName + decode("{9} Cdudknodq Khbdmrd");
    licenseNotUsedMessage = decode("Xntq ") + productName + decode(" khbdmrd gzr dwohqdc.");
    licenseExpiredMessage = decode("Khbdmrd hr uzkhc. {9} {0} qdlzhmhmf.");
    licenseVersionMessage = decode("Khbdmrd hr mns uzkhc enq sghr udqrhnm ne ") + productName + ".";
    licenseVersionExpiredMessage = decode("Khbdmrd hr mns uzkhc enq sghr udqrhnm ne ") + productName + decode(". Rtarbqhoshnm dwohqdc");
    licensedTo = decode("nnaZkknvdc");
    licenseeLabel = decode("knbzkgnrs");
    fileSystemLicensed = decode("ehkdRxrsdlZkknvdc");
    domainsLabel = decode("cnlzhmr");
    domainLabel = decode("cnlzhm");
    licenseElement = decode("khbdmrd");
    distributionLabel = decode("chrsqhatshnm");
    extensionValue = decode("jdx");
    productIdentifier = decode("oqnctbs");
    watermarkLabel = decode("vzsdqlzqj");
    expiresLabel = decode("dwohqdr");
    dataSuffix = decode("czxr");
    dataShortName = decode("czx");
    versionText = decode("udqrhnm");
    dateLabel = decode("czsd");
    subscriptionLabel = decode("rtarbqhoshnm");
    typeLabel = decode("sxod");
    packageLabel = decode("ozbjzfd");
    licenseFileVersionLabel = decode("khbdmrdehkdudqrhnm");
    singleDeveloperLabel = decode("rhmfkdcdudknodq");
    projectLabel = decode("oqnidbs");
    promotionLabel = decode("oqnlnshnm");
    evalLabel = decode("duzk");
    siteLabel = decode("rhsd");
    distributionTypeLabel = decode("chrsqhatshnm");
    licenseExpirationDateProperty = decode("khbdmrd-dwohqzshnm-czsd");
    licenseDataRemainingProperty = decode("khbdmrd-czxr-qdlzhmhmf");
    licenseHelpUrl = decode("gsso://ja.xvnqjr.bnl/khbdmrdEzhktqd.gslk");
    errorFeedbackUrl = decode("gsso://ja.xvnqjr.bnl/dqqnqEddcazbj.gslk");
    developerLicenseClassName = decode("bnl.xvnqjr.xehkdr.izuzew.cdudknoldmskhbdmrd.wlk");
    licenseClassName = decode("bnl.xvnqjr.xehkdr.izuzew.khbdmrd.wlk");
    // Escaped quotes, parentheses and the semicolon are neither letters nor digits, so decode
    // copies them as they are.
    throwErrorStatement = decode("sgqnv mdv Dqqnq(\"{9}\");");
    licenseFileName = decode("xVnqjr_JmnvkdcfdAzrd");
    // These two values are assigned without decode, so they are used character for character as
    // written here.
    encodedKeyData = "agdjAEIbnnaeabmfaudfm_~+*+~_%57)%4123(30*###";
    keyTable = "103941711693688048219079276766407487056767221733927537678925251602111997481186675015837581463260605070402816563896590401012186441472814368116015746826949549699148584086308729728059035562290693380374540685362715907971592689848945789970123655288526575306871867571764637153394465484011101238679628507083543649309";

    // decode shifts the digits and keeps the dot, so the field holds the decoded text, not this
    // literal.
    versionNumber = decode("2.0");
    // This and unitValue are numeric literals and take no part in decoding.
    versionThreshold = 3.1;
    // decode returns null for null input, so this field is null rather than an empty string.
    nullLabel = decode(null);
    platformName = decode("bnlokdsd");
    expiryDate = decode("00/94/1906");
    unitValue = 1d;
    licenseErrorTitle = decode("xEhkdr Khbdmrd Dqqnq");
    licenseProblemMessage = decode("Sgdqd hr z oqnakdl vhsg sgd khbdmrd enq ") + productName + ".";
    productFunctionalityMessage = decode("xEhkdr etmbshnmzkhsx mns zuzhkzakd.");
  }

  /**
   * Decodes a stored literal by shifting every letter and digit forward by one, wrapping '9' to '0', 'Z' to 'A' and
   * 'z' to 'a'; other characters are kept.
   * @return the decoded string, or {@code null} if the input is {@code null}
   * @param value - The input string
   */
  private static String decode(final String value) {
    // Null is passed through instead of being dereferenced, which lets a field be set to null
    // through decode.
    if (value == null) {
      return null;
    }
    // Each input character yields exactly one output character, so the input length is the exact
    // capacity needed.
    StringBuilder sb = new StringBuilder(value.length());
    for (char c : value.toCharArray()) {
      // The wrap cases are tested before their ranges, and each range stops below its last
      // character with <, so '9', 'Z' and 'z' reach only their own branches; for example '5'
      // becomes '6' but '9' becomes '0'.
      if (c == '9') {
        sb.append('0');
      } else if (c >= '0' && c < '9') {
        sb.append((char)(c + 1));
      } else if (c == 'Z') {
        sb.append('A');
      } else if (c == 'z') {
        sb.append('a');
      } else if (c >= 'A' && c < 'Z') {
        sb.append((char)(c + 1));
      } else if (c >= 'a' && c < 'z') {
        sb.append((char)(c + 1));
      } else {
        // Everything outside the ASCII letters and digits is copied unchanged, including spaces,
        // punctuation and non-ASCII letters.
        sb.append(c);
      }
    }
    return sb.toString();
  }
}
