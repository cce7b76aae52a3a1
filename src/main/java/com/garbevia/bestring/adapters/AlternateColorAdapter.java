/*
 * An ArrayAdapter whose rows get alternating light and dark backgrounds by position. Each
 * constructor only passes its arguments through to ArrayAdapter. getView lets ArrayAdapter build
 * or reuse the row, then sets its background color.
 */
package com.garbevia.bestring.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.garbevia.bestring.R;

import java.util.List;

/**
 * Adapter providing alternating background colors
 */
public class AlternateColorAdapter<T> extends ArrayAdapter<T> {
  public AlternateColorAdapter(Context context, int resource) {
    super(context, resource);
  }

  public AlternateColorAdapter(Context context, int resource, int textViewResourceId) {
    super(context, resource, textViewResourceId);
  }

  public AlternateColorAdapter(Context context, int resource, T[] objects) {
    super(context, resource, objects);
  }

  public AlternateColorAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
    super(context, resource, textViewResourceId, objects);
  }

  public AlternateColorAdapter(Context context, int resource, List<T> objects) {
    super(context, resource, objects);
  }

  public AlternateColorAdapter(Context context, int resource, int textViewResourceId,
      List<T> objects) {
    super(context, resource, textViewResourceId, objects);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // The row may be a recycled convertView that still has another row's background, so the color
    // is set again on every call, for both odd and even positions.
    View v = super.getView(position, convertView, parent);

    // Odd positions get the light color, and even ones, including 0, get the dark color; for
    // example rows 0, 1 and 2 come out dark, light, dark.
    if (position % 2 == 1) {
      v.setBackgroundResource(R.color.list_view_item_background_light);
    } else {
      v.setBackgroundResource(R.color.list_view_item_background_dark);
    }

    return v;
  }
}
