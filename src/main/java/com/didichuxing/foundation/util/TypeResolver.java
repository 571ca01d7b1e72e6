/*
 * Walks a callback's class hierarchy by reflection to find the type argument that reaches
 * RpcService.Callback. Each recursive step maps the current supertype's type parameters to its
 * actual arguments. An argument that is itself a variable already bound lower down is replaced
 * with that binding, so a variable passed up through generic superclasses ends as the type given
 * at the bottom. The search is depth first, superclass before interfaces, and stops at the first
 * result.
 */
package com.didichuxing.foundation.util;

import com.didichuxing.foundation.rpc.RpcService;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the result type of a callback.
 */
public final class TypeResolver {

    private TypeResolver() {
    }

    /**
     * The type that the callback's class binds to {@code RpcService.Callback<T>}, e.g.
     * {@code Foo} for an anonymous {@code SimpleCallback<Foo>}; null when it binds none.
     */
    public static Type resolve(RpcService.Callback<?> callback) {
        // The search starts with no bindings because nothing sits below the instance's own class.
        return resolve(callback.getClass(), Collections.<TypeVariable<?>, Type>emptyMap());
    }

    private static Type resolve(Class<?> c, Map<TypeVariable<?>, Type> bindings) {
        List<Type> supertypes = new ArrayList<>();
        if (c.getGenericSuperclass() != null) {
            supertypes.add(c.getGenericSuperclass());
        }
        Collections.addAll(supertypes, c.getGenericInterfaces());
        for (Type supertype : supertypes) {
            Class<?> raw;
            Map<TypeVariable<?>, Type> next = new HashMap<>();
            if (supertype instanceof ParameterizedType) {
                raw = (Class<?>) ((ParameterizedType) supertype).getRawType();
                Type[] args = ((ParameterizedType) supertype).getActualTypeArguments();
                TypeVariable<?>[] vars = raw.getTypeParameters();
                for (int i = 0; i < vars.length; i++) {
                    Type arg = args[i];
                    // Example: with new B<Foo>(){} and B<T> implementing Callback<T>, the
                    // anonymous class maps T to Foo; at B, Callback's variable maps to T, which is
                    // found in bindings, so it becomes Foo.
                    next.put(vars[i], bindings.containsKey(arg) ? bindings.get(arg) : arg);
                }
                if (raw == RpcService.Callback.class) {
                    // Callback has one type parameter, so its binding is the answer.
                    return next.get(vars[0]);
                }
            } else {
                // For a raw supertype such as Object or a non-generic interface, an empty map goes
                // up, so nothing bound below passes through it.
                raw = (Class<?>) supertype;
            }
            Type type = resolve(raw, next);
            if (type != null) {
                return type;
            }
        }
        // Null when no branch reaches Callback; Object ends a branch because it has no generic
        // superclass and no interfaces.
        return null;
    }
}
