// Small replacement of the ChipCloud library (com.adroitandroid:chipcloud): chip selection callbacks.
package com.adroitandroid.chipcloud;

public interface ChipListener {
    void chipSelected(int index);

    void chipDeselected(int index);
}
