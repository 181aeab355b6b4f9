/*
 * Declares a Fragment subclass with no members of its own.
 */
package com.draberel.basegallery.ui;

import android.app.Fragment;

public class CategoryViewFragment extends Fragment
{
}
