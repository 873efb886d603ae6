package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.GraphItemTypes;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.StripeTypes;
import com.syvoto.yfiles.utils.IStruct;

import java.net.URI;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Contains constants for a number of keys that configure default aspects of
 * GraphML serialization.
 */
public final class SerializationProperties {

  /**
   * Only holds key constants, so instantiation is blocked.
   */
  private SerializationProperties() {
  }

  /**
   * Key to specify that the specified {@link com.syvoto.yfiles.graph.GraphItemTypes types} of items
   * shall not be written with user tags.
   * The value is a {@link TypedKey#getDefaultValue() default value} of {@link GraphItemTypes#NONE}.
   */
  public static final TypedKey<GraphItemTypes> DISABLE_USER_TAGS = new TypedKey<GraphItemTypes>(
      GraphItemTypes.class,
      "yWorks.yFiles.GraphML.Writer.SerializationProperties.DisableUserTags",
      GraphItemTypes.NONE);

  /**
   * Key to specify that the specified {@link com.syvoto.yfiles.graph.GraphItemTypes types} of items
   * shall not be written with styles.
   * The value is a {@link TypedKey#getDefaultValue() default value} of {@link GraphItemTypes#NONE}.
   */
  public static final TypedKey<GraphItemTypes> DISABLE_STYLES = new TypedKey<GraphItemTypes>(
      GraphItemTypes.class,
      "yWorks.yFiles.GraphML.Writer.SerializationProperties.DisableStyles",
      GraphItemTypes.NONE);

  /**
   * Key to specify that the specified {@link com.syvoto.yfiles.graph.GraphItemTypes types} of items
   * shall not be written at all.
   * The value is a {@link TypedKey#getDefaultValue() default value} of {@link GraphItemTypes#NONE}.
   */
  public static final TypedKey<GraphItemTypes> DISABLE_ITEMS = new TypedKey<GraphItemTypes>(
      GraphItemTypes.class,
      "yWorks.yFiles.GraphML.Writer.SerializationProperties.DisableItems",
      GraphItemTypes.NONE);

  /**
   * Key to specify that the specified {@link com.syvoto.yfiles.graph.GraphItemTypes types} of items
   * shall not be written with their geometric data.
   * The value is a {@link TypedKey#getDefaultValue() default value} of {@link GraphItemTypes#NONE}.
   */
  public static final TypedKey<GraphItemTypes> DISABLE_GEOMETRY = new TypedKey<GraphItemTypes>(
      GraphItemTypes.class,
      "yWorks.yFiles.GraphML.Writer.SerializationProperties.DisableGeometry",
      GraphItemTypes.NONE);

  /**
   * Key to specify that the specified stripe types shall not be written with user tags. The value is
   * a {@link TypedKey#getDefaultValue() default value} of {@link StripeTypes#NONE}.
   */
  public static final TypedKey<StripeTypes> DISABLE_STRIPE_USER_TAGS = new TypedKey<StripeTypes>(
      StripeTypes.class,
      "yworks.yFiles.GraphML.Writer.SerializationProperties.DisableStripeUserTags",
      StripeTypes.NONE);

  /**
   * Key to specify that the specified stripe types shall not be written with their styles. The value
   * is a {@link TypedKey#getDefaultValue() default value} of {@link StripeTypes#NONE}.
   */
  public static final TypedKey<StripeTypes> DISABLE_STRIPE_STYLES = new TypedKey<StripeTypes>(
      StripeTypes.class,
      "yworks.yFiles.GraphML.Writer.SerializationProperties.DisableStripeStyles",
      StripeTypes.NONE);

  /**
   * Key to specify that the specified stripe types shall not be written with their labels. The value
   * is a {@link TypedKey#getDefaultValue() default value} of {@link StripeTypes#NONE}.
   */
  public static final TypedKey<StripeTypes> DISABLE_STRIPE_LABELS = new TypedKey<StripeTypes>(
      StripeTypes.class,
      "yworks.yFiles.GraphML.Writer.SerializationProperties.DisableStripeLabels",
      StripeTypes.NONE);

  /**
   * Key to specify that the graph settings shall not be written.
   * The value is a {@link TypedKey#getDefaultValue() default value} of <code>false</code>.
   */
  public static final TypedKey<Boolean> DISABLE_GRAPH_SETTINGS = new TypedKey<Boolean>(
      Boolean.class,
      "yWorks.yFiles.GraphML.Writer.SerializationProperties.DisableGraphSettings",
      false);

  /**
   * Key to specify whether the case of property names shall be ignored.
   * The value is a {@link TypedKey#getDefaultValue() default value} of <code>false</code>.
   */
  public static final TypedKey<Boolean> IGNORE_PROPERTY_CASE = new TypedKey<Boolean>(
      Boolean.class,
      "yWorks.yFiles.GraphML.Writer.SerializationProperties.IgnorePropertyCase",
      false);

  /**
   * Key to enable or disable the indenting of the output for easier inspection.
   * The value is a {@link TypedKey#getDefaultValue() default value} of <code>true</code>.
   */
  public static final TypedKey<Boolean> INDENT_OUTPUT = new TypedKey<Boolean>(
      Boolean.class,
      "yWorks.yFiles.GraphML.Writer.SerializationProperties.IndentOutput",
      true);

  /**
   * Key to expose the {@link ObjectPair} instance that represents the currently wrapped object.
   * <p>
   * The value is a {@link TypedKey#getDefaultValue() default value} of an empty {@link ObjectPair}.
   * </p>
   */
  static final TypedKey<ObjectPair> WRAPPED_OBJECT = new TypedKey<ObjectPair>(
      ObjectPair.class,
      "yWorks.yFiles.GraphML.Writer.SerializationProperties.WrappedObject",
      new ObjectPair()
  );

  /**
   * Key to expose the object currently being serialized.
   * <p>
   * The value is a {@link TypedKey#getDefaultValue() default value} of <code>null</code>.
   * </p>
   */
  static final TypedKey<Object> CURRENT_SERIALIZED_ITEM = new TypedKey<Object>(
      Object.class,
      "yWorks.yFiles.GraphML.Writer.SerializationProperties.CurrentSerializedItem",
      null
  );

  /**
   * Key for the current {@link KeyScope}.
   * The value is a {@link TypedKey#getDefaultValue() default value} of {@link KeyScope#ALL}.
   */
  public static final TypedKey<KeyScope> CURRENT_KEY_SCOPE = new TypedKey<KeyScope>(
      KeyScope.class,
      "yWorks.yFiles.GraphML.Writer.SerializationProperties.CurrentKeyScope",
      KeyScope.ALL
  );

  /**
   * Key to expose the represented edge.
   * <p>
   * The value is a {@link TypedKey#getDefaultValue() default value} of <code>null</code>.
   * </p>
   */
  public static final TypedKey<IEdge> REPRESENTED_EDGE = new TypedKey<IEdge>(
      IEdge.class,
      "yWorks.yFiles.GraphML.Writer.SerializationProperties.RepresentedEdge",
      null
  );

  /**
   * Key to force writing an enclosing tag.
   * <p>
   * The value is a {@link TypedKey#getDefaultValue() default value} of <code>false</code>.
   * </p>
   */
  static final TypedKey<Boolean> FORCE_ENCLOSING_TAG = new TypedKey<Boolean>(
      Boolean.class,
      "yWorks.yFiles.GraphML.Writer.SerializationProperties.ForceEnclosingTag",
      false);

  /**
   * Key to control writing defaults for node styles. The value is a {@link TypedKey#getDefaultValue()
   * default value} of <code>false</code>.
   */
  public static final TypedKey<Boolean> WRITE_NODE_STYLE_DEFAULT = new TypedKey<Boolean>(
      Boolean.class,
      "yWorks.yFiles.GraphML.Writer.SerializationProperties.WriteNodeStyleDefault",
      false);

  /**
   * Key to control writing defaults for edge styles. The value is a {@link TypedKey#getDefaultValue()
   * default value} of <code>false</code>.
   */
  public static final TypedKey<Boolean> WRITE_EDGE_STYLE_DEFAULT = new TypedKey<Boolean>(
      Boolean.class,
      "yWorks.yFiles.GraphML.Writer.SerializationProperties.WriteEdgeStyleDefault",
      false);

  /**
   * Key to control writing defaults for port styles. The value is a {@link TypedKey#getDefaultValue()
   * default value} of <code>true</code>.
   */
  public static final TypedKey<Boolean> WRITE_PORT_STYLE_DEFAULT = new TypedKey<Boolean>(
      Boolean.class,
      "yWorks.yFiles.GraphML.Writer.SerializationProperties.WritePortStyleDefault",
      true);

  /**
   * Key to control writing defaults for stripes. The value is a {@link TypedKey#getDefaultValue()
   * default value} of <code>true</code>.
   */
  public static final TypedKey<Boolean> WRITE_STRIPE_DEFAULTS = new TypedKey<Boolean>(
      Boolean.class,
      "yWorks.yFiles.GraphML.Writer.SerializationProperties.WriteStripeDefaults",
      true);

  /**
   * Key to specify a predicate that determines for which labels their sizes are written.
   * <p>
   * The value is a default value of <code>null</code>.
   * </p>
   */
  public static final TypedKey<Predicate<ILabel>> WRITE_LABEL_SIZE_PREDICATE = new TypedKey<Predicate<ILabel>>(
      Predicate.class,
      "yWorks.yFiles.GraphML.Writer.SerializationProperties.WriteLabelSizePredicate",
      null);

  /**
   * Key to control parsing of sizes of labels. The value is a {@link TypedKey#getDefaultValue()
   * default value} of <code>true</code>.
   */
  public static final TypedKey<Boolean> PARSE_LABEL_SIZE = new TypedKey<Boolean>(
      Boolean.class,
      "yWorks.yFiles.GraphML.Writer.SerializationProperties.ParseLabelSize",
      true);

  /**
   * Key to specify the base URI that is used to resolve relative paths.
   */
  public static final TypedKey<URI> BASE_URI = new TypedKey<URI>(URI.class,
    "yWorks.yFiles.GraphML.BaseUri",
    null);

  /**
   * Key to specify whether relative resource URI's are rewritten.
   * The default value is <code>true</code>.
   */
  public static final TypedKey<Boolean> REWRITE_RELATIVE_RESOURCE_URIS = new TypedKey<Boolean>(
    Boolean.class,
    "yWorks.yFiles.GraphML.Writer.SerializationProperties.RewriteRelativeResourceUris",
    true);

  /**
   * Key to specify that XAML deserialization errors should be ignored.
   * Default is <code>false</code>.
   */
  public static final TypedKey<Boolean> IGNORE_XAML_DESERIALIZATION_ERRORS = new TypedKey<Boolean>(
    Boolean.class,
    "yWorks.yFiles.GraphML.Xaml.XamlDeserializer.IgnoreXamlDeserializationErrors",
    false);

  /**
   * Key for internal use of the writer that indicates the current pass.
   */
  static final TypedKey<Integer> PASS = new TypedKey<Integer>(Integer.class,
    "yWorks.yFiles.GraphML.Writer.Pass", 0);

  /**
   * Key for internal use of the writer that will contain the document's header comment.
   */
  static final TypedKey<String> HEADER_COMMENT = new TypedKey<String>(String.class,
    "yWorks.yFiles.GraphML.Writer.HeaderComment",
    null);

  /**
   * Key for internal use of the writer that will contain the top level namespaces used in the serialization.
   */
  static final TypedKey<Map<String, String>> TOPLEVEL_NAMESPACES = new TypedKey<Map<String, String>>(Map.class,
    "yWorks.yFiles.GraphML.Writer.ToplevelNamespaces",
    null);

  /**
   * Key for internal use of the writer that will contain the schema locations.
   */
  static final TypedKey<Map<String, String>> SCHEMA_LOCATIONS = new TypedKey<Map<String, String>>(Map.class,
    "yWorks.yFiles.GraphML.Writer.SchemaLocations",
    null);

  /**
   * Key for internal use of the writer that specifies whether schema locations shall be included.
   */
  static final TypedKey<Boolean> WRITE_SCHEMA_LOCATIONS = new TypedKey<Boolean>(Boolean.class,
    "yWorks.yFiles.GraphML.Writer.WriteSchemaLocations",
    false);

  /**
   * The precision that the key definitions of folding view states name when they are written by
   * this version; view states of another precision take the values they leave unset from the
   * master items.
   */
  static final java.math.BigDecimal DEFAULT_PRECISION = new java.math.BigDecimal("1.0");

  /**
   * Key of the deserialization property that holds the
   * {@link com.syvoto.yfiles.graph.FoldingManager} whose view states a read fills in.
   */
  static final TypedKey<com.syvoto.yfiles.graph.FoldingManager> FOLDING_MANAGER = new TypedKey<com.syvoto.yfiles.graph.FoldingManager>(
    com.syvoto.yfiles.graph.FoldingManager.class, "yWorks.yFiles.GraphML.Reader.FoldingManager", null);

  /**
   * Key for internal use of the parser that holds the id of the current graph.
   */
  static final TypedKey<String> GRAPH_ID = new TypedKey<String>(String.class, "yWorks.yFiles.GraphML.Parser.GraphId", null);

  /**
   * Key that specifies whether external references are cached.
   * <br/>The default is <code>true</code>.
   */
  public static final TypedKey<Boolean> CACHE_EXTERNAL_REFERENCES = new TypedKey<Boolean>(Boolean.class,
    "yWorks.yFiles.GraphML.Writer.SerializationProperties.CacheExternalReferences",
    true);

  /**
   * Key for internal use of the xaml writer that specifies whether primitives are written in element syntax.
   * <br/>The default is <code>false</code>.
   */
  static final TypedKey<Boolean> IN_PRIMITIVES_ELEMENT_SYNTAX = new TypedKey<Boolean>(Boolean.class,
    "yWorks.yFiles.GraphML.Writer.XamlSerializer.InPrimitivesElementSyntax",
    false);

  /**
   * Key to expose the factory for default value serializers.
   */
  static final TypedKey<DefaultValueSerializerFactory> DEFAULT_VALUE_SERIALIZER_FACTORY = new TypedKey<DefaultValueSerializerFactory>(DefaultValueSerializerFactory.class,
    "yWorks.yFiles.GraphML.DefaultValueSerializerFactory",
    null);

  /**
   * Key to configure the maximum recursion depth that is used for converting relative resource URI's.
   */
  public static final TypedKey<Integer> REWRITE_RELATIVE_RESOURCE_URIS_MAX_DEPTH = new TypedKey<Integer>(Integer.class,
    "yWorks.yFiles.GraphML.Writer.SerializationProperties.RewriteRelativeResourceUrisMaxDepth",
    null);

  /**
   * A simple struct implementation that holds a pair of objects.
   */
  static final class ObjectPair implements IStruct {
    /**
     * Gets the first object.
     * @return The first object or <code>null</code>.
     */
    final Object getFirst() {
      return first;
    }
    /**
     * Final and set only in the constructors, so a pair never changes after creation; this keeps
     * equals and hashCode stable while a pair is used as a key.
     */
    private final Object first;

    /**
     * Gets the second object.
     * @return The second object or <code>null</code>.
     */
    final Object getSecond() {
      return second;
    }
    /**
     * Final like first, so both halves are fixed for the lifetime of the pair.
     */
    private final Object second;

    /**
     * Both halves null; this is the pair used as the default value of WRAPPED_OBJECT.
     */
    public ObjectPair() {
      first = null;
      second = null;
    }

    /**
     * Either argument may be null; equals and hashCode treat null as a value of its own.
     */
    public ObjectPair(Object obj1, Object obj2) {
      first = obj1;
      second = obj2;
    }

    @Override
    public boolean equals(Object obj) {
      // Identity shortcut; also covers comparing a pair with itself when its members are not
      // comparable by equals.
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      // Any object that is not an ObjectPair is never equal, including subclasses of unrelated
      // types.
      if (!(obj instanceof ObjectPair)) {
        return false;
      }
      final ObjectPair other = (ObjectPair) obj;
      // Each half matches if both are the same reference (which covers both null) or if a non-null
      // left side reports equals; a null left side against a non-null right side fails.
      return (this.first == other.first || (this.first != null && this.first.equals(other.first)))
              && (this.second == other.second || (this.second != null && this.second.equals(other.second)));
    }

    @Override
    public int hashCode() {
      // Order-sensitive combination, so (a, b) and (b, a) usually hash differently. Example: first
      // hashes to 5 and second to 7 gives (0 * 31 + 5) * 31 + 7 = 162.
      int hash = 0;
      // A null half contributes 0, matching how equals treats two nulls as equal.
      hash = hash * 31 + ((this.first != null) ? this.first.hashCode() : 0);
      hash = hash * 31 + ((this.second != null) ? this.second.hashCode() : 0);
      return hash;
    }

    /**
     * Shallow copy: the clone refers to the same first and second objects.
     */
    @Override
    public ObjectPair clone() {
      try {
        // The covariant return avoids a cast at call sites.
        return (ObjectPair)super.clone();
      } catch (CloneNotSupportedException e) {
        // The checked exception is turned into an error so callers need not handle it; it is
        // reached only if the superclass refuses to clone.
        throw new InternalError();
      }
    }
  }
}
