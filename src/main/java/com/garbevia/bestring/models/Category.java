/*
 * Menu category holding its list of pages plus the index of the page on screen; only the name,
 * menu id and pages come from the data.
 */
package com.garbevia.bestring.models;

import java.util.List;

/**
 * A menu category with its pages of products.
 */
public class Category extends BaseModel {

    private String name;

    private long menuId;

    /**
     * selectedPageIndex indexes this list; reset it when the list is replaced, or it may point
     * past the end.
     */
    private List<Page> pages;

    // transient: the page shown on screen, UI state only
    private transient int selectedPageIndex;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getMenuId() {
        return menuId;
    }

    public void setMenuId(long menuId) {
        this.menuId = menuId;
    }

    public List<Page> getPages() {
        return pages;
    }

    public void setPages(List<Page> pages) {
        this.pages = pages;
    }

    public int getSelectedPageIndex() {
        return selectedPageIndex;
    }

    public void setSelectedPageIndex(int selectedPageIndex) {
        this.selectedPageIndex = selectedPageIndex;
    }
}
