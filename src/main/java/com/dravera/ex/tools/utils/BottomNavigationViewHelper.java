/*
 * An empty class with no fields, methods or behavior of its own.
 */
package com.dravera.ex.tools.utils;

public class BottomNavigationViewHelper {

}
