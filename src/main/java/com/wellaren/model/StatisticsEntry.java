/*
 * Two public, mutable string fields, a label and its value.
 */
package com.wellaren.model;

public final class StatisticsEntry {
	public String label;
	public String value;
}
