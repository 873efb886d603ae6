/*
 * Flags enumeration of reflection binding options built on FlagsEnum. Each constant carries an int
 * value and a name. fromOrdinal maps a value back to its constant, and fromName finds a constant
 * by its string form, ignoring case.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.FlagsEnum;
import com.syvoto.yfiles.utils.Internal;

/**
 * This enum specifies flags that control binding and
             * the way in which the search for members and types is conducted
             * by reflection.
             */
            @Deprecated
@Internal
public final class BindingFlags  extends FlagsEnum<BindingFlags>  {

/**
 *Specifies that no binding flags are defined.
 */
public static final  BindingFlags DEFAULT = new BindingFlags(0,"DEFAULT");
/**
 *Specifies that only members declared at the level of the supplied type's hierarchy
                         *should be considered. Inherited members are not considered.
 */
public static final  BindingFlags DECLARED_ONLY = new BindingFlags(2,"DECLARED_ONLY");
/**
 *Specifies that instance members are to be included in the search.
 */
public static final  BindingFlags INSTANCE = new BindingFlags(4,"INSTANCE");
/**
 *Specifies that static members are to be included in the search.
 */
public static final  BindingFlags STATIC = new BindingFlags(8,"STATIC");
/**
 *Specifies that public members are to be included in the search.
 */
public static final  BindingFlags PUBLIC = new BindingFlags(16,"PUBLIC");
/**
 *Specifies that non-public members are to be included in the search.
 */
public static final  BindingFlags NON_PUBLIC = new BindingFlags(32,"NON_PUBLIC");
public static final  BindingFlags FLATTEN_HIERARCHY = new BindingFlags(64,"FLATTEN_HIERARCHY");

    /**
     * getItems returns this array, and fromName searches it; a new constant has to be added here
     * as well as in fromOrdinal.
     */
    private static final BindingFlags[] allFlags = new BindingFlags[]{
            DEFAULT, 
            DECLARED_ONLY, 
            INSTANCE, 
            STATIC, 
            PUBLIC, 
            NON_PUBLIC, 
            FLATTEN_HIERARCHY, 
    };

    @Override
    protected final BindingFlags[] getItems(){
        return allFlags;
    }

    private BindingFlags(int value,String name) {
    super(value,name);
  }


    @Override
    protected final BindingFlags fromOrdinalImpl(int ordinal){
        return fromOrdinal(ordinal);
    }


    /**
     * A single listed value returns its shared constant; any other value falls to the default
     * case.
     */
    public static final BindingFlags fromOrdinal(int ordinal) {
    switch(ordinal){
        case 0:
                  return DEFAULT;
          
                case 2:
                  return DECLARED_ONLY;
          
                case 4:
                  return INSTANCE;
          
                case 8:
                  return STATIC;
          
                case 16:
                  return PUBLIC;
          
                case 32:
                  return NON_PUBLIC;
          
                case 64:
                  return FLATTEN_HIERARCHY;
          
      default:
        // For example, 20 (PUBLIC 16 plus INSTANCE 4) yields a new unnamed instance each call, so
        // combined values are never one of the listed constants by identity.
        return new BindingFlags(ordinal,null);
    }
  }

  /**
   * Compares each listed constant's toString() with the name, ignoring case, and returns null when
   * none matches; combined values are never found this way.
   */
  public static final BindingFlags fromName(String name){
          for(BindingFlags value:allFlags){
              if(value.toString().compareToIgnoreCase(name)==0){
                  return value;
              }
          }
    return null;
  }
}
