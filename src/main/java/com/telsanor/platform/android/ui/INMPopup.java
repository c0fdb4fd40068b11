/*
 * Declares an empty marker interface with no methods.
 */
package com.telsanor.platform.android.ui;

public interface INMPopup {}
