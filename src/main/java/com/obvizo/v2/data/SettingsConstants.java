/*
 * Settings turns a setting into one of these enums with Enum.valueOf, which needs the exact,
 * case-sensitive constant name. Renaming a constant therefore makes a settings.json that still
 * uses the old name fall back to the getter's default.
 */
package com.obvizo.v2.data;

/**
 * The enumerated values of the settings, named as in settings.json.
 */
public class SettingsConstants {

	public enum TemplateType {
		ARTICLE_DETAIL_TOOLBARUP, ARTICLE_DETAIL_TOOLBARSWIPE, ARTICLE_DETAIL_TOOLBARANDROID
	}

	public enum NavbarEffect {
		NONE, HIDE, TRANSPARENT
	}

	public enum SeparatorType {
		NONE, PLAIN, DOTTED, DASHED
	}

	public enum ThumbFormat {
		SQUARE, WIDE
	}

	public enum ThumbPosition {
		LEFT, RIGHT
	}

	public enum PlayerColor {
		DARK, LIGHT
	}

	public enum CategoryTemplate {
		NONE, CIRCLEBAND
	}

	public enum ModuleType {
		DOWNLOADS
	}
}
