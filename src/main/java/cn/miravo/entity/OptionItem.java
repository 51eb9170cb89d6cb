package cn.miravo.entity;

/**
 * A choice of a filter pop-up: the id sent or compared, and the name shown.
 */
public class OptionItem {
    public String id;
    public String name;
    public boolean selected;

    public OptionItem(String id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }
}
