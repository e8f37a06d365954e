// Replacement for the Firebase Realtime Database DataSnapshot: an unchanging copy of the data at
// a location (children in query order when it comes from an ordered query).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference mRef;
    private final Object mNode;
    private final Comparator<Map.Entry<String, Object>> mOrder;

    DataSnapshot(DatabaseReference ref, Object node) {
        this(ref, node, null);
    }

    DataSnapshot(DatabaseReference ref, Object node, Comparator<Map.Entry<String, Object>> order) {
        mRef = ref;
        mNode = node;
        mOrder = order;
    }

    public String getKey() {
        return mRef.getKey();
    }

    public DatabaseReference getRef() {
        return mRef;
    }

    public boolean exists() {
        return mNode != null;
    }

    /** A Map, List, String, Long, Double or Boolean, or null when there is no data. */
    public Object getValue() {
        return Mapper.toPlain(mNode);
    }

    public <T> T getValue(Class<T> valueType) {
        return Mapper.toClass(mNode, valueType);
    }

    public DataSnapshot child(String path) {
        DatabaseReference ref = mRef.child(path);
        return new DataSnapshot(ref, Repo.getAt(mNode, ref.mPath.subList(mRef.mPath.size(), ref.mPath.size())));
    }

    public long getChildrenCount() {
        return mNode instanceof Map ? ((Map<?, ?>) mNode).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (!(mNode instanceof Map)) return children;
        List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) mNode).entrySet());
        if (mOrder != null) Collections.sort(entries, mOrder);
        for (Map.Entry<String, Object> entry : entries) {
            children.add(new DataSnapshot(mRef.child(entry.getKey()), entry.getValue()));
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + mNode + " }";
    }
}
