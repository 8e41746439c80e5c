/*
 * Immutable row holding a label, its text and an isEditable flag, all set once in the constructor
 * and only read afterwards.
 */
package cn.com.fenvolio.yzcjpancun.model;

/**
 * One name/value row of ListAdapter.
 */
public class ListModel {

    private final String name;
    private final String value;
    private final boolean isEditable;

    public ListModel(String name, String value, boolean isEditable) {
        this.name = name;
        this.value = value;
        this.isEditable = isEditable;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean getIsEditable() {
        return isEditable;
    }
}
