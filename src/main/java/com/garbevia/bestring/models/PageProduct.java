/*
 * One slot on a page, placed by pageId and position. Code that resolves the inherited id must
 * check type first, because the id alone does not say which kind of thing it names.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.PageProductType;

/**
 * A slot on a page; the id is the product's or the product group's, as type says.
 */
public class PageProduct extends BaseModel {

    private long pageId;

    private int position;

    private PageProductType type;

    public long getPageId() {
        return pageId;
    }

    public void setPageId(long pageId) {
        this.pageId = pageId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public PageProductType getType() {
        return type;
    }

    public void setType(PageProductType type) {
        this.type = type;
    }
}
