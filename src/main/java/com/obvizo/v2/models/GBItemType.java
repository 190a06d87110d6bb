/*
 * Kinds of item; GBItem.getItemType returns one of these.
 */
package com.obvizo.v2.models;

public enum GBItemType {
	ARTICLE, EVENT, USER
}
