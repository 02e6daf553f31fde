/*
 * Declares an empty final class with no fields or methods.
 */
package com.calrofen.common.ui.view;

public final class ViewStringsHolder {
}
