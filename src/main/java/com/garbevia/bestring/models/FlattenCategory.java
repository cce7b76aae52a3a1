/*
 * Pairs a Category with one of its Page objects and two flags that decide the label toString
 * builds for the strip. Only the page has a getter; the category is used only by toString.
 */
package com.garbevia.bestring.models;

/**
 * One page of a category as an entry of the portrait category strip.
 */
public class FlattenCategory {

    private Category category;

    private Page page;

    private boolean displayCategory;

    private boolean displayPage;

    public void setCategory(Category category) {
        this.category = category;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public void setDisplayCategory(boolean displayCategory) {
        this.displayCategory = displayCategory;
    }

    public void setDisplayPage(boolean displayPage) {
        this.displayPage = displayPage;
    }

    /**
     * The entry text: the category name, the page name, or both.
     */
    @Override
    public String toString() {
        if (displayCategory && displayPage) {
            return category.getName() + " - " + page.getName();
        }
        // With neither flag set the category name is used, so category must be set unless
        // displayPage is.
        return displayPage ? page.getName() : category.getName();
    }
}
