package com.beldezo.app.model;

/**
 * Entry ordered with pinned entries first, then by sort key.
 */
public class SortableEntry implements Comparable {
    private String label;
    private String sortKey;
    private boolean pinned;

    @Override
    public int compareTo(Object object) {
        return compareEntries((SortableEntry)object);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * Pinned entries come before unpinned ones. Within the same pinned state, order follows String
     * order of sortKey. Returns -1 when only this entry is pinned and 1 when only the other is.
     */
    public int compareEntries(SortableEntry entry) {
        if ((pinned && entry.isPinned())||(!pinned && !entry.isPinned())) {
            return sortKey.compareTo(entry.getSortKey());
        } else {
            return entry.isPinned() ? 1 : -1;
        }
    }
}
