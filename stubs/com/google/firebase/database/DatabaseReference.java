/*
 * Stand-in for Firebase Realtime Database (see FirebaseDatabase): a path in the in-process tree.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /**
     * Empty segments are dropped, but keys are not checked for the characters the real client
     * rejects.
     */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /** Stores the value under this path; a bean is stored as its properties, null removes. */
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        // Returns nothing here, whereas the real setValue returns a Task that completes once the
        // write is done.
        synchronized (database) {
            Map<String, Object> parent = database.root;
            for (String key : path.subList(0, path.size() - 1)) {
                Object child = parent.get(key);
                if (!(child instanceof Map)) {
                    child = new TreeMap<String, Object>();
                    parent.put(key, child);
                }
                parent = (Map<String, Object>) child;
            }
            String key = path.get(path.size() - 1);
            if (value == null) {
                parent.remove(key);
            } else {
                parent.put(key, toTree(value));
            }
        }
    }

    /** Hands a snapshot of this path to the listener on the main thread, as the real client does. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        // onCancelled is never called here, whereas the real client calls it when the server
        // refuses the read.
        final DataSnapshot snapshot;
        synchronized (database) {
            Object node = database.root;
            for (String key : path) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
            }
            snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), copy(node));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    private static Object toTree(Object value) {
        if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Map) {
            return copy(value);
        }
        Map<String, Object> properties = new TreeMap<>();
        try {
            // Only public getters are read, whereas the real client also reads public fields and
            // honours annotations such as Exclude.
            for (Method method : value.getClass().getMethods()) {
                String name = method.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix == 0 || name.length() == prefix || method.getParameterTypes().length > 0
                        || Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class) {
                    continue;
                }
                Object property = method.invoke(value);
                if (property != null) {
                    String key = Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
                    properties.put(key, toTree(property));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot store " + value.getClass().getName(), e);
        }
        return properties;
    }
}
