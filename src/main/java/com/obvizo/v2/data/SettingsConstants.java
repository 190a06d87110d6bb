/*
 * Enumerated layout choices; Settings maps settings strings onto SectionTemplate and NavbarEffect
 * by exact constant name.
 */
package com.obvizo.v2.data;

public class SettingsConstants {

	public enum SeparatorType { NONE, LINE }

	public enum ThumbFormat { SQUARE, WIDE }

	public enum ThumbPosition { LEFT, RIGHT }

	public enum CategoryTemplate { NONE }

	public enum SectionTemplate { USER_LIST_CLASSIC, USER_LIST_GRID }

	public enum NavbarEffect { NONE }
}
