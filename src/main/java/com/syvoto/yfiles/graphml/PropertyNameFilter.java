package com.syvoto.yfiles.graphml;

import com.syvoto.util.Func2;
import com.syvoto.util.StringExtensions;

/**
 * Matches a PropertyInfo whose simple name equals the stored name, or whose GraphML annotations,
 * inherited ones included, declare that name. The first match returns true, and a property with
 * neither a matching name nor a matching annotation yields false.
 */
class PropertyNameFilter extends Object implements Func2<com.syvoto.util.typesystem.PropertyInfo,Boolean> {
    final String name;
    final XamlReader xamlReader;
    PropertyNameFilter(XamlReader xamlReader, String name) {
        this.xamlReader = xamlReader;
        this.name = name;
    }
    @Override
    public Boolean func(com.syvoto.util.typesystem.PropertyInfo p) {
        boolean controlFlag = GraphMLIOHandler.controlFlag;
        if (StringExtensions.equals(p.getSimpleName(), this.name)) {
            return true;
        } else {
            // match the names given by GraphML annotations
            GraphML[] gmls = p.getCustomAnnotations(GraphML.class, true);
            for (GraphML gml : gmls) {
                if (StringExtensions.equals(gml.name(), this.name)) {
                    return true;
                }
                if (controlFlag) {
                    continue;
                }
            }
        }
        return false;
    }
}
