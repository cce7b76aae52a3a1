/*
 * One overload per button source: a whole Category, or a FlattenCategory entry naming one page of
 * it.
 */
package com.garbevia.bestring.listeners;

import com.garbevia.bestring.models.Category;
import com.garbevia.bestring.models.FlattenCategory;

/**
 * A category page button was chosen; the host refills its product grid.
 */
public interface OnPageSelectedListener {

    public void onPageSelected(Category category);

    public void onPageSelected(FlattenCategory category);
}
