/*
 * Stand-in for Firebase Realtime Database, which no registry here serves. It keeps the data in one
 * in-process tree instead of a server, with only the members this app calls.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** Children are maps from key to child, in key order; leaves are plain values. */
    final Map<String, Object> root = new TreeMap<>();

    /**
     * Needs no setup here, unlike the real getInstance, which throws until a default FirebaseApp
     * exists.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }
}
