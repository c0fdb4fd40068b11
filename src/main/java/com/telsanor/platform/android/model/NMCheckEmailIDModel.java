package com.telsanor.platform.android.model;

/**
 * Result data type of NMCheckEmailIDJsonModel; callers only read the envelope's code.
 */
public class NMCheckEmailIDModel {
}
