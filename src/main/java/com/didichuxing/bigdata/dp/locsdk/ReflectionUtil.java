/*
 * Looks up static fields and methods by name through reflection and opens them with setAccessible;
 * every method passes reflection failures to the caller as Exception.
 */
package com.didichuxing.bigdata.dp.locsdk;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射工具
 */
public class ReflectionUtil {

    public static Object getStaticField(String className, String fieldName) throws Exception {
        Class<?> clazz = Class.forName(className);
        // getField finds only public fields, including inherited ones; the argument passed to get
        // is ignored for a static field.
        Field field = clazz.getField(fieldName);
        field.setAccessible(true);
        return field.get(clazz);
    }

    public static int getStaticIntField(String className, String fieldName) throws Exception {
        // Unboxing throws if the field holds something other than an Integer, or null.
        return (Integer) getStaticField(className, fieldName);
    }

    public static Object invokeMethod(Object instance,String methodName,Object... params) throws  Exception{
        Class<?> c = instance.getClass();
        Class<?>[] paramTypes = new Class[params.length];
        for (int i = 0,size = params.length;i<size;i++){
            // Parameter types come from the arguments' runtime classes, so a null argument throws,
            // and only Integer is mapped to its primitive; a method taking long or boolean is not
            // matched from a Long or Boolean.
            paramTypes[i] = params[i].getClass();
            if(paramTypes[i] == Integer.class) paramTypes[i] = int.class;
        }
        // getDeclaredMethod searches only the instance's own class, not its superclasses.
        Method method = c.getDeclaredMethod(methodName,paramTypes);
        if(!method.isAccessible()) method.setAccessible(true);
        return method.invoke(instance,params);
    }

    public static int invokeIntMethod(Object instance,String methodName,Object... params) throws  Exception{
        Class<?> c = instance.getClass();
        Class<?>[] paramTypes = new Class[params.length];
        for (int i = 0,size = params.length;i<size;i++){
            paramTypes[i] = params[i].getClass();
            if(paramTypes[i] == Integer.class) paramTypes[i] = int.class;
        }
        Method method = c.getDeclaredMethod(methodName,paramTypes);
        if(!method.isAccessible()) method.setAccessible(true);
        return (Integer)method.invoke(instance,params);
    }

    public static Object invokeStaticMethod(String className,String methodName,Object[] params,Class<?>[] paramTypes) throws  Exception{
        Class<?> c = Class.forName(className);
        // Explicit parameter types here allow primitive parameters and null arguments; invoking
        // with a null target works because the method is static.
        Method method = c.getDeclaredMethod(methodName,paramTypes);
        if(!method.isAccessible()) method.setAccessible(true);
        return method.invoke(null,params);
    }
}
