/*
 * Declares an empty final class with no members or behavior.
 */
package com.dralevo.util;

public final class UtilHolder {}
