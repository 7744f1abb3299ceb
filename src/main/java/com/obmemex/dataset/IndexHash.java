/*
 * Class-wide state: one set of rows at a time, filled by add(), sorted once by SortValue(), then
 * read by Row().
 */
package com.obmemex.dataset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Static map from a result row to its distance. SortValue orders the rows nearest first, and Row
 * gives the row at a position of that order.
 */
public class IndexHash {

	private static HashMap<Integer, Integer> hash = new HashMap<Integer, Integer>();
	private static ArrayList<Integer> sortedRows = new ArrayList<Integer>();

	public static void ClearHash() {
		hash.clear();
		sortedRows.clear();
	}

	public static void add(int row, int distance) {
		// A row added twice keeps only its last distance.
		hash.put(row, distance);
	}

	/**
	 * Orders the rows by distance, nearest first; rows at the same distance keep row order.
	 */
	public static void SortValue() {
		sortedRows = new ArrayList<Integer>(hash.keySet());
		Collections.sort(sortedRows, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				int c = hash.get(a).compareTo(hash.get(b));
				// Example: rows 3, 1 and 2 at distances 50, 20 and 50 sort to 1, 2, 3.
				return c != 0 ? c : a.compareTo(b);
			}
		});
	}

	public static int Row(int position) {
		// Valid only after SortValue(); ClearHash() empties the order, so Row then throws.
		return sortedRows.get(position);
	}
}
