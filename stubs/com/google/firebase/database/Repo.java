// Part of the in-memory replacement for the Firebase Realtime Database: holds the data tree and
// the listeners. Writes apply at once; like Firebase, events reach the listeners later, posted
// to the main thread in the order of the writes.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

final class Repo {
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    /** Firebase key order: keys that are 32-bit integers first, numerically, then the rest as text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a);
            Integer ib = asInt(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    // Nodes are String, Long, Double, Boolean or TreeMap<String, Object>; a stored map is never
    // changed afterwards, writes copy the maps along their path, so snapshots can share them.
    private Object mRoot;
    private final List<Registration> mRegistrations = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final Random mRandom = new Random();
    private long mLastPushTime;
    private final int[] mLastRandChars = new int[12];

    static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long l = Long.parseLong(key);
        return l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE ? (int) l : null;
    }

    static List<String> parsePath(List<String> base, String path) {
        List<String> result = new ArrayList<>(base);
        // Segments are not checked for '.', '#', '$', '[' or ']' here; Firebase rejects paths that
        // contain them.
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) result.add(segment);
        }
        return result;
    }

    static Object getAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    private static Object setAt(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) copy.putAll((Map<String, ?>) node);
        Object child = setAt(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            copy.remove(path.get(i));
        } else {
            copy.put(path.get(i), child);
        }
        return copy.isEmpty() ? null : copy;
    }

    Object root() {
        return mRoot;
    }

    Object get(List<String> path) {
        return getAt(mRoot, path);
    }

    void set(List<String> path, Object node) {
        Map<List<String>, Object> one = new HashMap<>();
        one.put(path, node);
        update(one);
    }

    void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    /** Applies all writes first and raises the events once afterwards. */
    void update(Map<List<String>, Object> writes) {
        Object root = mRoot;
        // Overlapping paths in one update are each applied over the result of the earlier ones, in
        // map order; Firebase rejects an update whose paths overlap.
        for (Map.Entry<List<String>, Object> write : writes.entrySet()) {
            root = setAt(root, write.getKey(), 0, write.getValue());
        }
        mRoot = root;
        final Object written = root;
        post(new Runnable() {
            @Override
            public void run() {
                for (Registration registration : new ArrayList<>(mRegistrations)) {
                    if (registration.mActive && registration.mStarted) registration.refresh(written);
                }
            }
        });
    }

    void addValueListener(Query query, ValueEventListener listener) {
        start(new ValueRegistration(query, listener));
    }

    void addChildListener(Query query, ChildEventListener listener) {
        start(new ChildRegistration(query, listener));
    }

    private void start(final Registration registration) {
        mRegistrations.add(registration);
        final Object root = mRoot;
        post(new Runnable() {
            @Override
            public void run() {
                registration.mStarted = true;
                if (registration.mActive) registration.start(root);
            }
        });
    }

    void removeListener(Query query, Object listener) {
        for (Registration registration : new ArrayList<>(mRegistrations)) {
            if (registration.mListener == listener && registration.mQuery.equals(query)) {
                registration.mActive = false;
                mRegistrations.remove(registration);
            }
        }
    }

    /** Firebase-style push id: 8 chars of time, 12 random chars (incremented within one ms). */
    String nextPushId() {
        long now = System.currentTimeMillis();
        boolean duplicateTime = now == mLastPushTime;
        mLastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!duplicateTime) {
            for (int i = 0; i < 12; i++) mLastRandChars[i] = mRandom.nextInt(64);
        } else {
            int i = 11;
            for (; i >= 0 && mLastRandChars[i] == 63; i--) mLastRandChars[i] = 0;
            mLastRandChars[i]++;
        }
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(mLastRandChars[i]);
        return new String(id);
    }

    private abstract static class Registration {
        final Query mQuery;
        final Object mListener;
        boolean mActive = true;
        boolean mStarted;

        Registration(Query query, Object listener) {
            mQuery = query;
            mListener = listener;
        }

        abstract void start(Object root);

        abstract void refresh(Object root);
    }

    private static class ValueRegistration extends Registration {
        private Object mLast;

        ValueRegistration(Query query, ValueEventListener listener) {
            super(query, listener);
        }

        @Override
        void start(Object root) {
            mLast = mQuery.valueIn(root);
            ((ValueEventListener) mListener).onDataChange(mQuery.snapshotOf(mLast));
        }

        @Override
        void refresh(Object root) {
            Object value = mQuery.valueIn(root);
            if (Objects.equals(value, mLast)) return;
            mLast = value;
            ((ValueEventListener) mListener).onDataChange(mQuery.snapshotOf(value));
        }
    }

    private static class ChildRegistration extends Registration {
        private List<String> mKeys = new ArrayList<>();
        private Map<String, Object> mValues = new HashMap<>();

        ChildRegistration(Query query, ChildEventListener listener) {
            super(query, listener);
        }

        @Override
        void start(Object root) {
            refresh(root);
        }

        /**
         * Raises removed, then added/moved in the new order (each placed right after its previous
         * sibling, so a listener that mirrors the list ends up in query order), then changed.
         */
        @Override
        void refresh(Object root) {
            List<Map.Entry<String, Object>> view = mQuery.childrenIn(root);
            List<String> oldKeys = mKeys;
            Map<String, Object> oldValues = mValues;
            mKeys = new ArrayList<>();
            mValues = new HashMap<>();
            for (Map.Entry<String, Object> entry : view) {
                mKeys.add(entry.getKey());
                mValues.put(entry.getKey(), entry.getValue());
            }
            ChildEventListener listener = (ChildEventListener) mListener;
            DatabaseReference ref = mQuery.getRef();

            List<String> shown = new ArrayList<>();
            for (String key : oldKeys) {
                if (mValues.containsKey(key)) {
                    shown.add(key);
                } else if (mActive) {
                    listener.onChildRemoved(new DataSnapshot(ref.child(key), oldValues.get(key)));
                }
            }
            List<String> changed = new ArrayList<>();
            String previous = null;
            for (String key : mKeys) {
                Object value = mValues.get(key);
                int at = previous == null ? 0 : shown.indexOf(previous) + 1;
                if (!oldValues.containsKey(key)) {
                    shown.add(at, key);
                    if (mActive) listener.onChildAdded(new DataSnapshot(ref.child(key), value), previous);
                } else if (!value.equals(oldValues.get(key))) {
                    changed.add(key);
                    int from = shown.indexOf(key);
                    if (from != at) {
                        shown.remove(from);
                        shown.add(from < at ? at - 1 : at, key);
                        if (mActive) listener.onChildMoved(new DataSnapshot(ref.child(key), value), previous);
                    }
                }
                previous = key;
            }
            for (String key : changed) {
                int index = mKeys.indexOf(key);
                if (mActive) {
                    listener.onChildChanged(new DataSnapshot(ref.child(key), mValues.get(key)),
                            index == 0 ? null : mKeys.get(index - 1));
                }
            }
        }
    }
}
