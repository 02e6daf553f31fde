/*
 * Orders LifeItemEntity values by delegating to LineLifeHistoryView.compareByTime; as a raw
 * Comparator it casts both arguments, so any other element type throws ClassCastException.
 */
package com.calrofen.common.ui.view;

import com.calrofen.common.entity.LifeItemEntity;

import java.util.Comparator;

public final class LifeItemComparator implements Comparator {
    public LifeItemComparator() {
    }

    @Override
    public final int compare(Object first, Object second) {
        return LineLifeHistoryView.compareByTime((LifeItemEntity) first, (LifeItemEntity) second);
    }

    public LifeItemComparator(int unused) {
    }
}
