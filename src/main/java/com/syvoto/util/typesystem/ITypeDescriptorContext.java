package com.syvoto.util.typesystem;

import com.syvoto.util.ServiceProvider;

/**
 * Provides context information to a {@link TypeConverter}; the services of the context are found with
 * {@link #lookup(Class)}.
 */
public interface ITypeDescriptorContext extends ServiceProvider {
}
