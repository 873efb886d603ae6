/*
 * Wraps java.lang.reflect lookups into PropertyInfo, FieldInfo, MethodInfo and ConstructorInfo
 * objects, filtering members through BindingFlags and memoizing the resulting arrays in one shared
 * concurrent cache keyed by class, flags and info kind. Property discovery builds on getMethods,
 * pairing get/is getters with set setters by their name suffix. Separate static maps memoize
 * genericity answers, resolve primitive names such as "java.lang.int", and link class loaders with
 * registered names in both directions. The annotation helpers return typed arrays holding zero or
 * one annotation.
 */
package com.syvoto.util.typesystem;

import com.syvoto.util.AbstractStruct;
import com.syvoto.util.ObjectExtensions;
import com.syvoto.util.annotation.Internal;

import java.lang.annotation.Annotation;
import java.lang.ref.SoftReference;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reflection helpers that expose classes, members and annotations through the type system's info objects.
 */
@Internal
public class TypeExtensions {

	/**
	 * A shared zero-length array; because it is empty, handing the same instance to many callers
	 * is harmless.
	 */
	public static final Class<?>[] EMPTY_CLASS = new Class<?>[0];

	//values are soft references so that the cached member infos can be cleared under memory pressure;
	//the cache key only holds a soft reference to the class itself.
	private static final Map<MemberCacheKey, SoftReference<Object>> infoCache = new ConcurrentHashMap<MemberCacheKey, SoftReference<Object>>();

	/**
	 * Maps "java.lang." plus the primitive name, for example "java.lang.int" to int.class, so
	 * getType(ClassLoader, ...) can resolve names that Class.forName cannot load.
	 */
	private static final HashMap<String, Class> primitiveTypes = new HashMap<>();

	static {
		// void is not in this list, so "java.lang.void" is not resolved through this map.
		for (Class primitive : new Class[]{boolean.class, byte.class, char.class, short.class, int.class, float.class, double.class, long.class}) {
			primitiveTypes.put("java.lang." + primitive.getName(), primitive);
		}
	}

	/**
	 * Shares its cache entry with the two-argument overload whenever the same flag combination is
	 * passed there.
	 */
	public static PropertyInfo[] getProperties(Class type) {
		return getProperties(type, BindingFlags.PUBLIC.or(BindingFlags.FLATTEN_HIERARCHY));
	}

	public static FieldInfo[] getFields(Class type) {
		return getFields(type, BindingFlags.PUBLIC.or(BindingFlags.FLATTEN_HIERARCHY));
	}

	/**
	 * Checks the class itself first; when nothing is found and inherit is set, it searches the
	 * superclass chain depth-first, then each interface in declaration order, returning the first
	 * non-empty result. The result therefore never holds more than one element.
	 */
	public static <T extends Annotation> T[] getCustomAnnotations(Class type, Class<T> annotationClass, boolean inherit) {
		Annotation annotation = ((Class<?>) type).getAnnotation(annotationClass);
		if (annotation == null) {
			if (inherit) {
				Class<?> superclass = ((Class<?>) type).getSuperclass();
				if (superclass != null) {
					Annotation[] interitedAnnotations = getCustomAnnotations(superclass, annotationClass, inherit);
					if (interitedAnnotations.length > 0) {
						return ((T[]) interitedAnnotations);
					}
				}
				for (Class<?> intfc : ((Class<?>) type).getInterfaces()) {
					Annotation[] interfaceAnnotations = getCustomAnnotations(intfc, annotationClass, inherit);
					if (interfaceAnnotations.length > 0) {
						return ((T[]) interfaceAnnotations);
					}
				}
			}
			// Array.newInstance creates a real array of the annotation type, which a plain generic
			// T[] allocation cannot do, so the unchecked cast holds at runtime.
			return (T[]) Array.newInstance(annotationClass, 0);
		} else {
			T[] result = (T[]) Array.newInstance(annotationClass, 1);
			result[0] = (T) annotation;
			return result;
		}
	}

	/**
	 * Returns null when nothing matches and throws when the info object reports more than one
	 * annotation of the class.
	 */
	public static <T extends Annotation> T getCustomAnnotation(MemberInfo obj, Class<T> annotationClass, boolean inherit) {
		Annotation[] attributes = obj.getCustomAnnotations(annotationClass, inherit);
		if (attributes.length == 0) {
			return null;
		} else if (attributes.length == 1) {
			return (T) attributes[0];
		} else {
			throw new RuntimeException("Ambiguous match: More then one annotation of the given class was found");
		}
	}

	public static <T extends Annotation> T[] getCustomAnnotations(MemberInfo obj, Class<T> annotationClass, boolean inherit) {
		return obj.getCustomAnnotations(annotationClass, inherit);
	}

	public static Class makeGenericType(Class baseTypeDefinition, Object... paramters) {
		return baseTypeDefinition;
	}

	public static String getFullName(Class t) {
		return t.getName();
	}

	/**
	 * Strict test: a class is not its own subclass, so isSubclassOf(Number.class, Number.class) is
	 * false while isSubclassOf(Integer.class, Number.class) is true; interfaces count through
	 * isAssignableFrom.
	 */
	public static boolean isSubclassOf(Class<?> type, Class<?> superType) {
		return !superType.equals(type) && superType.isAssignableFrom(type);
	}

	public static boolean isPublic(Class clazz) {
		return (clazz.getModifiers() & Modifier.PUBLIC) == Modifier.PUBLIC;
	}

	public static Type[] getGenericArguments(Class parent) {
		return parent.getTypeParameters();
	}

	/**
	 * Linear scan over the cached property array with a case-sensitive match on the suffix-derived
	 * name, so a property from getFoo is found only as "Foo"; returns null when none matches.
	 */
	public static PropertyInfo getProperty(Class type, String name, BindingFlags bindingFlags) {
		for (PropertyInfo descriptor : getProperties(type, bindingFlags)) {
			if(descriptor.getSimpleName().equals(name)) {
				return descriptor;
			}
		}
		return null;
	}

	/**
	 * A missing entry and a cleared soft reference both fall through to rebuilding the array
	 * below.
	 */
	public static PropertyInfo[] getProperties(Class type, BindingFlags flags) {
		MemberCacheKey key = new MemberCacheKey(type, flags, PropertyInfo.class);
		SoftReference ref = infoCache.get(key);
		if(ref != null) {
			PropertyInfo[] obj = (PropertyInfo[])ref.get();
			if(obj != null) {
				return obj;
			}
		}

		List<PropertyInfo> result = new ArrayList<>();
		MethodInfo[] methods = getMethods(type, flags);
		Map<String, MethodInfo> getter = new HashMap<>(), setter = new HashMap<>();

		for (MethodInfo method : methods) {
			String methodName = method.getSimpleName();
			// The length check keeps a method named just "get" out; getFoo() registers under the
			// key "Foo".
			if(methodName.startsWith("get") && methodName.length() > 3 && method.getParameters().length == 0) {
				getter.put(methodName.substring(3), method);
			}
			else if(methodName.startsWith("is") && methodName.length() > 2 && method.getReturnType().equals(boolean.class) && method.getParameters().length == 0) {
				// Only a primitive boolean return qualifies, not Boolean. If both getFoo and isFoo
				// exist they share the key "Foo" and whichever appears later in the method array
				// wins.
				getter.put(methodName.substring(2), method);
			}
			else if(methodName.startsWith("set") && methodName.length() > 3 && method.getReturnType() ==  void.class && method.getParameters().length == 1) {
				// Overloaded setters of the same name share one key, so the last one seen replaces
				// the earlier ones.
				setter.put(methodName.substring(3), method);
			}
		}

		// Properties come only from getters; a setter with no matching getter is dropped. A setter
		// is attached only when its parameter type equals the getter's return type exactly, so
		// getAge() returning int with setAge(long) yields a read-only property.
		for(Map.Entry<String, MethodInfo> entry : getter.entrySet()) {
			MethodInfo setterInfo = setter.get(entry.getKey());
			if(setterInfo != null) {
				if (setterInfo.getParameters()[0].getParameterType().equals(entry.getValue().getReturnType())) {
					result.add(new PropertyInfo(entry.getKey(), 1, entry.getValue().getDeclaringType(),
						type, entry.getValue(), setterInfo));
					continue;
				}
			}
			result.add(new PropertyInfo(entry.getKey(), 1, entry.getValue().getDeclaringType(),
				type, entry.getValue(), null));
		}

		// Two threads missing the cache at the same time each build an array and the later put
		// replaces the earlier one; no lock is held.
		PropertyInfo[] result2 = result.toArray(new PropertyInfo[result.size()]);
		infoCache.put(key, new SoftReference<Object>(result2));
		return result2;
	}

	/**
	 * DECLARED_ONLY selects getDeclaredFields, which covers every access level but only this
	 * class; otherwise getFields lists public fields including inherited ones, and
	 * matchesModifiers then filters either set.
	 */
	public static FieldInfo[] getFields(Class type, BindingFlags flags) {
		MemberCacheKey key = new MemberCacheKey(type, flags, FieldInfo.class);
		SoftReference ref = infoCache.get(key);
		if(ref != null) {
			FieldInfo[] obj = (FieldInfo[])ref.get();
			if(obj != null) {
				return obj;
			}
		}

		Field[] fields;
		if((flags.and(BindingFlags.DECLARED_ONLY) == BindingFlags.DECLARED_ONLY)) {
			fields = type.getDeclaredFields();
		} else {
			fields = type.getFields();
		}

		List<FieldInfo> result = new ArrayList<>();
		for(Field f : fields) {
			if(matchesModifiers(f.getModifiers(), flags))
				result.add(new FieldInfo(f, type));
		}

		FieldInfo[] result2 = result.toArray(new FieldInfo[result.size()]);
		infoCache.put(key, new SoftReference<Object>(result2));
		return result2;
	}

	/**
	 * Each flag that is set adds one constraint and unset flags impose none. STATIC demands a
	 * static member, PUBLIC rejects protected and private but lets package-private through,
	 * NON_PUBLIC rejects public, and INSTANCE rejects static. With PUBLIC and STATIC, a
	 * package-private static field passes while a private static one fails.
	 */
	private static boolean matchesModifiers(int modifiers, BindingFlags flags) {
		if(flags.and(BindingFlags.STATIC) == BindingFlags.STATIC && (modifiers & Modifier.STATIC) == 0)
			return false;
		if(flags.and(BindingFlags.PUBLIC) == BindingFlags.PUBLIC &&
			(modifiers & (Modifier.PROTECTED | Modifier.PRIVATE)) != 0)
			return false;
		if(flags.and(BindingFlags.NON_PUBLIC) == BindingFlags.NON_PUBLIC &&
			(modifiers & (Modifier.PUBLIC)) != 0)
			return false;
		if(flags.and(BindingFlags.INSTANCE) == BindingFlags.INSTANCE &&
			(modifiers & Modifier.STATIC) != 0)
			return false;
		if(flags.and(BindingFlags.INSTANCE) == BindingFlags.INSTANCE &&
					(modifiers & Modifier.STATIC) != 0)
		return false;
		return true;
	}

	/**
	 * Class.getField sees only public fields, inherited ones included; returns null when the field
	 * is absent or its modifiers fail the flags. Nothing here goes through the cache.
	 */
	public static FieldInfo getField(Class type, String name, BindingFlags flags) {
		Field f;
		try {
			f = type.getField(name);
		} catch (NoSuchFieldException e) {
			return null;
		}
		if(matchesModifiers(f.getModifiers(), flags))
			return new FieldInfo(f, type);
		return null;
	}

	/**
	 * Without DECLARED_ONLY the lookup uses getConstructors, which lists public constructors only.
	 */
	public static ConstructorInfo[] getConstructors(Class type) {
		return getConstructors(type, BindingFlags.PUBLIC);
	}

	public static ConstructorInfo[] getConstructors(Class type, BindingFlags flags) {
		MemberCacheKey key = new MemberCacheKey(type, flags, ConstructorInfo.class);
		SoftReference ref = infoCache.get(key);
		if(ref != null) {
			ConstructorInfo[] result = (ConstructorInfo[])ref.get();
			if(result != null) {
				return result;
			}
		}

		Constructor[] constructors;
		if((flags.and(BindingFlags.DECLARED_ONLY) == BindingFlags.DECLARED_ONLY)) {
			constructors = type.getDeclaredConstructors();
		} else {
			constructors = type.getConstructors();
		}

		List<ConstructorInfo> result = new ArrayList<>();
		for(Constructor constructor : constructors) {
			if(matchesModifiers(constructor.getModifiers(), flags)) {
				result.add(new ConstructorInfo(constructor, (Class<?>)((type != null) ? type : null)));
			}
		}

		ConstructorInfo[] result2 = result.toArray(new ConstructorInfo[result.size()]);
		infoCache.put(key, new SoftReference<Object>(result2));
		return result2;
	}

	/**
	 * Needs a public constructor with exactly these parameter types and returns null otherwise;
	 * not cached.
	 */
	public static ConstructorInfo getConstructor(Class type, Class[] parameterTypes) {
		Constructor constructor;
		try {
			constructor = type.getConstructor(parameterTypes);
		} catch (NoSuchMethodException e) {
			return null;
		}
		return new ConstructorInfo(constructor, (Class<?>)((type != null) ? type : null));
	}

	/**
	 * Arrays recurse to their component type, so int[][] ends at int and yields "java.lang", as
	 * does String[].
	 */
	public static String getPackageName(Class type) {
		if (type.isArray()) {
			return getPackageName(type.getComponentType());
		}
		return type.isPrimitive() ? "java.lang" : type.getPackage().getName();
	}

	/**
	 * Same cache pattern as getProperties. getMethods yields public methods including inherited
	 * and interface ones, while getDeclaredMethods yields every access level declared by this
	 * class alone.
	 */
	public static MethodInfo[] getMethods(Class type, BindingFlags flags) {
		MemberCacheKey key = new MemberCacheKey(type, flags, MethodInfo.class);
		SoftReference ref = infoCache.get(key);
		if(ref != null) {
			MethodInfo[] method = (MethodInfo[])ref.get();
			if(method != null) {
				return method;
			}
		}

		Method[] methods;
		if((flags.and(BindingFlags.DECLARED_ONLY) == BindingFlags.DECLARED_ONLY)) {
			methods = type.getDeclaredMethods();
		} else {
			methods = type.getMethods();
		}

		List<MethodInfo> result = new ArrayList<>();
		for(Method method : methods) {
			if(matchesModifiers(method.getModifiers(), flags))
				result.add(new MethodInfo(method, type));
		}

		MethodInfo[] result2 = result.toArray(new MethodInfo[result.size()]);
		infoCache.put(key, new SoftReference<Object>(result2));
		return result2;
	}

	public static Type getGenericTypeDefinition(Class type) {
		return type;
	}

	/**
	 * A plain HashMap behind a lock holds strong references to every Type it has answered for, so
	 * entries stay for as long as this class is loaded.
	 */
	private static final Map<Type, Boolean> genericCache = Collections.synchronizedMap(new HashMap<Type, Boolean>());

	/**
	 * Results are memoized in a synchronized map shared with isGenericTypeDefinition(Class); both
	 * store the same answer for a Class, namely whether it declares type parameters.
	 */
	public static boolean isGenericType(Type type) {
		Boolean isGeneric = genericCache.get(type);
		if(isGeneric != null)
			return isGeneric;
		// List<String> is true as a ParameterizedType, List.class is true through its type
		// parameter, String.class is false, and any other Type kind such as a TypeVariable is
		// false.
		isGeneric = (type instanceof ParameterizedType) || (type instanceof Class && ((Class) type).getTypeParameters().length > 0);
		genericCache.put(type, isGeneric);
		return isGeneric;
	}

	/**
	 * Only public methods, inherited ones included, are found; returns null when no signature
	 * matches, and the result is not cached.
	 */
	public static MethodInfo getMethod(Class type, String methodName, Class... parameters) {
		Method m;
		try {
			m = type.getMethod(methodName, parameters);
		} catch (NoSuchMethodException e) {
			return null;
		}
		return new MethodInfo(m, type);
	}

	/**
	 * Treats primitives and their wrappers as isPrimitive defines them, String, every enum and
	 * every AbstractStruct subclass as value types.
	 */
	public static boolean isValueType(Type type) {
		return isPrimitive(type) || type == String.class || (type instanceof Class && (((Class) type).isEnum() || AbstractStruct.class.isAssignableFrom((Class) type)));
	}

	public static boolean isPrimitive(Type type) {
		// Any Number subclass counts, so BigDecimal is true; Character and Boolean are listed
		// separately because they do not extend Number. Non-Class types are always false.
		return type instanceof Class && (((Class) type).isPrimitive() || Number.class.isAssignableFrom((Class) type) || type == Character.class || type == Boolean.class);
	}

	/**
	 * Holds the class through a soft reference so a cache key does not strongly pin it; the hash
	 * is computed once at construction and stays fixed even after that reference is cleared.
	 */
	final static class MemberCacheKey {
		private SoftReference<Class> typeRef;
		private BindingFlags flags;
		private Class<?> memberType;
		private final int hash;

		public MemberCacheKey(Class type, BindingFlags bindingFlags, Class<?> memberType) {
			this.typeRef = new SoftReference<Class>(type);
			this.flags = bindingFlags;
			this.memberType = memberType;
			// Computes (classHash * 961 + flags.intValue()) * 31 + memberTypeHash in int
			// arithmetic, which wraps silently on overflow.
			this.hash = ((type.hashCode()*31*31+bindingFlags.intValue())*31+memberType.hashCode());
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			final MemberCacheKey that = (MemberCacheKey) o;
			// Differing precomputed hashes reject quickly before the costlier field comparison.
			if(hash != that.hash) return false;

			return flags.equals(that.flags) && ObjectExtensions.equals(typeRef.get(), that.typeRef.get()) && memberType.equals(that.memberType);
		}

		@Override
		public int hashCode() {
			return hash;
		}

	}

	/**
	 * Bootstrap classes such as String.class report a null loader, so the system class loader is
	 * returned in their place.
	 */
	public static ClassLoader getClassLoader(Class type) {
		ClassLoader cl = type.getClassLoader();
		if(cl == null) {
			return ClassLoader.getSystemClassLoader();
		}
		return cl;
	}

	/**
	 * Weak keys let an unreachable loader drop its name, while the reverse map keeps loaders only
	 * softly.
	 */
	private static WeakHashMap<ClassLoader, String> classLoaderNames = new WeakHashMap<>();
	private static HashMap<String, SoftReference<ClassLoader>> classLoadersByName = new HashMap<>();

	//register names for some common cases
	static {
		// This block must stay below both map declarations, because static initializers run in
		// textual order and the maps would otherwise still be null here.
		registerClassLoaderName(ClassLoader.getSystemClassLoader(), "SystemClassLoader");
		// When this class is loaded by the system loader, the second call overwrites its forward
		// name with "default", while both names still resolve to it in the reverse map.
		registerClassLoaderName(TypeExtensions.class.getClassLoader(), "default");
	}

	/**
	 * Returns the registered name of the given class loader or its {@code toString()}.
	 * @param cl The class loader.
	 * @return The name of the class loader or its {@code toString()}.
	 * @see #getRegisteredName(ClassLoader)
	 */
	public static String getFullName(ClassLoader cl) {
		String name = classLoaderNames.get(cl);
		return name != null ? name : cl.toString();
	}

	/**
	 * Returns the registered name of the given class loader or {@code null}.
	 * @param cl The class loader.
	 * @return The registered name of the class loader or {@code null}.
	 * @see #registerClassLoaderName
	 */
	public static String getRegisteredName(ClassLoader cl) {
		return classLoaderNames.get(cl);
	}

	/**
	 * Registers a name for a given class loader.
	 * @param cl The class loader.
	 * @param name The name that should be used for the given class loader.
	 */
	public static void registerClassLoaderName(ClassLoader cl, String name) {
		// Registering a loader again changes its forward name, but the old name still resolves in
		// the reverse map; reusing a name for another loader rebinds that name.
		classLoaderNames.put(cl, name);
		classLoadersByName.put(name, new SoftReference<ClassLoader>(cl));
	}

	/**
	 * Returns the registered class loader for a given name or {@code null}
	 * @param name The registered name of the class loader
	 * @return The class loader or {@code null}.
	 */
	public static ClassLoader getClassLoaderForName(String name) {
		// Returns null both for an unknown name and for a loader whose soft reference has been
		// cleared.
		SoftReference<ClassLoader> ref = classLoadersByName.get(name);
		return ref != null ? ref.get() : null;
	}

	public static <T extends Annotation> T[] getCustomAnnotations(ClassLoader cl, Class<T> annotationClass, boolean inherit) {
		Annotation annotation = annotationClass.getAnnotation(annotationClass);
		if(annotation == null) {
			return (T[])Array.newInstance(annotationClass, 0);
		}
		T[] result = (T[])Array.newInstance(annotationClass, 1);
		result[0] = (T)annotation;
		return result;
	}

	/**
	 * Only annotations present on the package itself are read; the result has length zero or one.
	 */
	public static <T extends Annotation> T[] getCustomAnnotations(Package p, Class<T> annotationClass, boolean inherit) {
		Annotation annotation = p.getAnnotation(annotationClass);
		if(annotation == null) {
			return (T[])Array.newInstance(annotationClass, 0);
		}
		T[] result = (T[])Array.newInstance(annotationClass, 1);
		result[0] = (T)annotation;
		return result;
	}

	public static boolean isNestedPublic(Class type) {
		return (type.getModifiers() & Modifier.PUBLIC) == Modifier.PUBLIC;
	}

	public static boolean isGenericTypeDefinition(Class type) {
		Boolean isGeneric = genericCache.get(type);
		if(isGeneric != null)
			return isGeneric;
		TypeVariable[] typeParameters = type.getTypeParameters();
		if(typeParameters == null || typeParameters.length == 0) {
			genericCache.put(type, Boolean.FALSE);
			return false;
		}
		genericCache.put(type, Boolean.TRUE);
		return true;
	}

	/**
	 * Recurses through the type structure: List<T> and List<?> are true, List<String> is false
	 * because String has no type parameters, T[] is true through its component, and a Class defers
	 * to the cached overload.
	 */
	public static boolean isGenericTypeDefinition(Type type) {
		if(type instanceof ParameterizedType) {
			for(Type t : ((ParameterizedType)type).getActualTypeArguments()) {
				if(isGenericTypeDefinition(t)) {
					return true;
				}
			}
		} else if(type instanceof WildcardType) {
			return true;
		}
		else if(type instanceof TypeVariable) {
			return true;
		}
		else if(type instanceof Class) {
			return isGenericTypeDefinition((Class)type);
		}
		else if(type instanceof GenericArrayType) {
			return isGenericTypeDefinition(((GenericArrayType)type).getGenericComponentType());
		}
		return false;
	}

	/**
	 * Class.forName with a single argument uses the loader of this class; a ClassNotFoundException
	 * surfaces wrapped in a RuntimeException.
	 */
	public static Class getType(String name, boolean deferErrors) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}


	/**
	 * Primitive names are checked first; otherwise Class.forName initializes the class through the
	 * given loader and null is returned when it cannot be found.
	 */
	public static Class getType(ClassLoader classLoader, String fullyQualifiedTypeName, boolean throwExceptionIfNotFound) {
		try {
			if (primitiveTypes.containsKey(fullyQualifiedTypeName)) {
				return primitiveTypes.get(fullyQualifiedTypeName);
			}
			return Class.forName(fullyQualifiedTypeName, true, classLoader);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * A ParameterizedType is unwrapped to its raw type, so Map<String, Integer> gives Map.class;
	 * type variables, wildcards and generic array types give null.
	 */
	public static Class getClassFromType(Type type) {
		if (type instanceof Class) {
			return (Class) type;
		}
		if (type instanceof ParameterizedType) {
			return getClassFromType(((ParameterizedType) type).getRawType());
		}
		return null;
	}
}
