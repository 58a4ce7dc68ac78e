package com.beldezo.app.model;

/**
 * App entry ordered with selected entries first, then by label.
 */
public class SortableEntry implements Comparable {
    private String packageName;
    private String label;
    private boolean selected;

    @Override
    public int compareTo(Object object) {
        return compareEntries((SortableEntry)object);
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Selected entries come before unselected ones. Within the same state, order follows String
     * order of label. Returns -1 when only this entry is selected and 1 when only the other is.
     */
    public int compareEntries(SortableEntry entry) {
        if ((selected && entry.isSelected())||(!selected && !entry.isSelected())) {
            return label.compareTo(entry.getLabel());
        } else {
            return entry.isSelected() ? 1 : -1;
        }
    }
}
