// Replacement for the Firebase Realtime Database Query: an ordered, optionally limited view of
// the children of a node in the in-memory database.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {
    final Repo mRepo;
    final List<String> mPath;
    private final String mOrderByChild;
    private final int mLimitToFirst;

    Query(Repo repo, List<String> path, String orderByChild, int limitToFirst) {
        mRepo = repo;
        mPath = path;
        mOrderByChild = orderByChild;
        mLimitToFirst = limitToFirst;
    }

    public Query orderByChild(String path) {
        // A second orderByChild call quietly replaces the earlier one here, whereas Firebase
        // throws when orderBy calls are combined.
        return new Query(mRepo, mPath, path, mLimitToFirst);
    }

    public Query limitToFirst(int limit) {
        if (limit <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        // A limit set earlier is overwritten here; Firebase throws when a query already has a
        // limit.
        return new Query(mRepo, mPath, mOrderByChild, limit);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(mRepo, mPath);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        mRepo.addValueListener(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = snapshotOf(valueIn(mRepo.root()));
        mRepo.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        mRepo.addChildListener(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        mRepo.removeListener(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        mRepo.removeListener(this, listener);
    }

    /** Nulls first, then false, true, numbers, strings and objects; ties in key order. */
    Comparator<Map.Entry<String, Object>> order() {
        if (mOrderByChild == null) return null;
        final List<String> path = Repo.parsePath(Collections.<String>emptyList(), mOrderByChild);
        return new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                Object va = Repo.getAt(a.getValue(), path);
                Object vb = Repo.getAt(b.getValue(), path);
                int result = Integer.compare(rank(va), rank(vb));
                if (result == 0 && va instanceof Number) {
                    result = Double.compare(((Number) va).doubleValue(), ((Number) vb).doubleValue());
                } else if (result == 0 && va instanceof String) {
                    result = ((String) va).compareTo((String) vb);
                }
                return result != 0 ? result : Repo.KEY_ORDER.compare(a.getKey(), b.getKey());
            }
        };
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return (Boolean) value ? 2 : 1;
        if (value instanceof Number) return 3;
        if (value instanceof String) return 4;
        return 5;
    }

    /** The children that this query shows, in query order. */
    List<Map.Entry<String, Object>> childrenIn(Object root) {
        Object node = Repo.getAt(root, mPath);
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        if (!(node instanceof Map)) return children;
        children.addAll(((Map<String, Object>) node).entrySet());
        if (order() != null) Collections.sort(children, order());
        if (mLimitToFirst > 0 && children.size() > mLimitToFirst) {
            return new ArrayList<>(children.subList(0, mLimitToFirst));
        }
        return children;
    }

    Object valueIn(Object root) {
        if (mLimitToFirst == 0) return Repo.getAt(root, mPath);
        TreeMap<String, Object> window = new TreeMap<>(Repo.KEY_ORDER);
        for (Map.Entry<String, Object> child : childrenIn(root)) {
            window.put(child.getKey(), child.getValue());
        }
        return window.isEmpty() ? null : window;
    }

    DataSnapshot snapshotOf(Object value) {
        return new DataSnapshot(getRef(), value, order());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Query)) return false;
        Query other = (Query) o;
        return mRepo == other.mRepo && mPath.equals(other.mPath)
                && Objects.equals(mOrderByChild, other.mOrderByChild)
                && mLimitToFirst == other.mLimitToFirst;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mPath, mOrderByChild, mLimitToFirst);
    }
}
