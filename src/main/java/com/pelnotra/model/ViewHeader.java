package com.pelnotra.model;

/**
 * The first song of the home feed, shown larger. It carries the same fields as a body row.
 */
public class ViewHeader extends ViewBody {
}
