/*
 * Declares a single parse operation that produces a Route from its source.
 */
package com.dorbevel.googleWidget;

public interface Parser {
	public Route  parse();
}
