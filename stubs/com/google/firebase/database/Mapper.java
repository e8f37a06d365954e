// Part of the in-memory replacement for the Firebase Realtime Database: converts between stored
// nodes, plain values (Map/List/String/Long/Double/Boolean) and POJOs, by the rules of Firebase's
// class mapper (public getters and fields out; setters or fields of those properties in).
package com.google.firebase.database;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Mapper {
    private static final String TAG = "Mapper";

    private Mapper() {
    }

    /** Plain value or POJO to stored node; empty maps and nulls become null (no data). */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 1L << 53 ? (Object) (long) d : (Object) d;
        }
        TreeMap<String, Object> node = new TreeMap<>(Repo.KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                putChild(node, (String) entry.getKey(), entry.getValue());
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) putChild(node, String.valueOf(i++), item);
        } else {
            // Any other value, including arrays and enums, is read as a bean here; Firebase's
            // mapper rejects arrays and stores an enum by its name. An array has no getters other
            // than Object's and no public fields, so it ends up as null here and deletes the
            // location.
            try {
                for (Method getter : value.getClass().getMethods()) {
                    if (isGetter(getter)) putChild(node, propertyName(getter), getter.invoke(value));
                }
                for (Field field : value.getClass().getFields()) {
                    if (isProperty(field) && !node.containsKey(field.getName())) {
                        putChild(node, field.getName(), field.get(value));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Could not serialize " + value.getClass().getName(), e);
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(TreeMap<String, Object> node, String key, Object value) {
        Object child = toTree(value);
        if (child != null) node.put(key, child);
    }

    /** Stored node to a fresh plain value; maps keyed 0..n (mostly filled) come back as Lists. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> children = (Map<String, Object>) node;
        boolean allIntegerKeys = true;
        int maxKey = 0;
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> child : children.entrySet()) {
            map.put(child.getKey(), toPlain(child.getValue()));
            Integer index = Repo.asInt(child.getKey());
            if (index == null || index < 0) {
                allIntegerKeys = false;
            } else {
                maxKey = Math.max(maxKey, index);
            }
        }
        if (!allIntegerKeys || maxKey >= 2 * children.size()) return map;
        List<Object> list = new ArrayList<>();
        for (int i = 0; i <= maxKey; i++) list.add(map.get(String.valueOf(i)));
        return list;
    }

    static <T> T toClass(Object node, Class<T> type) {
        return (T) convert(node, type);
    }

    private static Object convert(Object node, Type type) {
        if (node == null) return null;
        if (type instanceof WildcardType) return convert(node, ((WildcardType) type).getUpperBounds()[0]);
        Class<?> raw = type instanceof ParameterizedType
                ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
        Type[] args = type instanceof ParameterizedType
                ? ((ParameterizedType) type).getActualTypeArguments() : null;

        if (raw == Object.class) return toPlain(node);
        if (raw == String.class) return expect(node, String.class, raw);
        if (raw == Boolean.class || raw == boolean.class) return expect(node, Boolean.class, raw);
        if (raw == Integer.class || raw == int.class) {
            long l = toLong(node, raw);
            if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) throw failed(node, raw);
            return (int) l;
        }
        if (raw == Long.class || raw == long.class) return toLong(node, raw);
        if (raw == Double.class || raw == double.class) return expect(node, Number.class, raw).doubleValue();
        if (raw == Float.class || raw == float.class) return expect(node, Number.class, raw).floatValue();
        if (Map.class.isAssignableFrom(raw)) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> child : ((Map<String, Object>) expect(node, Map.class, raw)).entrySet()) {
                map.put(child.getKey(), convert(child.getValue(), args == null ? Object.class : args[1]));
            }
            return map;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            int size = expect(toPlain(node), List.class, raw).size();
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                list.add(convert(((Map<?, ?>) node).get(String.valueOf(i)), args == null ? Object.class : args[0]));
            }
            return list;
        }
        return toBean(expect(node, Map.class, raw), raw);
    }

    private static Object toBean(Map<String, Object> node, Class<?> type) {
        Object bean;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + type.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not deserialize object of type " + type.getName(), e);
        }
        List<String> properties = new ArrayList<>();
        for (Method method : type.getMethods()) {
            if (isGetter(method) || isSetter(method)) properties.add(propertyName(method));
        }
        for (Field field : type.getFields()) {
            if (isProperty(field)) properties.add(field.getName());
        }
        for (Map.Entry<String, Object> child : node.entrySet()) {
            String name = child.getKey();
            if (!properties.contains(name) || !assign(bean, type, name, child.getValue())) {
                Log.w(TAG, "No setter/field for " + name + " found on class " + type.getName());
            }
        }
        return bean;
    }

    /** Sets a property through its setter, or else its field, searching the class hierarchy. */
    private static boolean assign(Object bean, Class<?> type, String name, Object node) {
        try {
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    if (isSetter(method) && propertyName(method).equals(name)) {
                        method.setAccessible(true);
                        method.invoke(bean, convert(node, method.getGenericParameterTypes()[0]));
                        return true;
                    }
                }
            }
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (isProperty(field) && field.getName().equals(name)) {
                        field.setAccessible(true);
                        field.set(bean, convert(node, field.getGenericType()));
                        return true;
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not set " + name + " on " + type.getName(), e);
        }
        return false;
    }

    private static boolean isGetter(Method method) {
        String name = method.getName();
        return !Modifier.isStatic(method.getModifiers()) && method.getParameterTypes().length == 0
                && method.getReturnType() != void.class && method.getDeclaringClass() != Object.class
                && ((name.startsWith("get") && name.length() > 3) || (name.startsWith("is") && name.length() > 2));
    }

    private static boolean isSetter(Method method) {
        return !Modifier.isStatic(method.getModifiers()) && method.getParameterTypes().length == 1
                && method.getName().startsWith("set") && method.getName().length() > 3;
    }

    private static boolean isProperty(Field field) {
        int modifiers = field.getModifiers();
        return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic();
    }

    /** getPill_id -> pill_id, isURLSet -> urlSet: the prefix dropped, leading capitals lowered. */
    private static String propertyName(Method method) {
        String name = method.getName();
        char[] chars = name.substring(name.startsWith("is") ? 2 : 3).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static long toLong(Object node, Class<?> type) {
        Number number = expect(node, Number.class, type);
        if (number instanceof Double) {
            double d = number.doubleValue();
            if (d < Long.MIN_VALUE || d > Long.MAX_VALUE) throw failed(node, type);
        }
        return number.longValue();
    }

    private static <V> V expect(Object node, Class<V> expected, Class<?> type) {
        if (!expected.isInstance(node)) throw failed(node, type);
        return (V) node;
    }

    private static DatabaseException failed(Object node, Class<?> type) {
        String from = node instanceof Map ? "java.util.Map" : node.getClass().getName();
        return new DatabaseException("Failed to convert value of type " + from + " to " + type.getName());
    }
}
