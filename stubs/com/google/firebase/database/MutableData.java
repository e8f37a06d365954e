// Replacement for the Firebase Realtime Database MutableData: the value a transaction works on.
package com.google.firebase.database;

public class MutableData {
    private Object mNode;

    MutableData(Object node) {
        mNode = node;
    }

    public Object getValue() {
        return Mapper.toPlain(mNode);
    }

    public <T> T getValue(Class<T> valueType) {
        return Mapper.toClass(mNode, valueType);
    }

    public void setValue(Object value) {
        mNode = Mapper.toTree(value);
    }

    Object getNode() {
        return mNode;
    }
}
