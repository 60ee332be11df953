package com.pelnotra.model;

/**
 * Marks the place of a banner ad in a list.
 */
public class ViewBanner {
}
