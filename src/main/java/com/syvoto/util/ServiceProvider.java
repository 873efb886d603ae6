package com.syvoto.util;

/**
 * Provides services, such as the context of a parse, to the objects that need them.
 */
public interface ServiceProvider extends ILookup {
}
