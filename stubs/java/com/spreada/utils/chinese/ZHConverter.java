// Stand-in for the ZHConverter Chinese conversion library: hands on to ICU4J's
// Simplified-Traditional and Traditional-Simplified transliterators.
package com.spreada.utils.chinese;

import com.ibm.icu.text.Transliterator;

public class ZHConverter {
	public static final int TRADITIONAL = 0;
	public static final int SIMPLIFIED = 1;

	private static final String[] IDS = { "Simplified-Traditional", "Traditional-Simplified" };
	private static final Transliterator[] converters = new Transliterator[2];

	public static synchronized String convert(String text, int converterType) {
		if (text == null)
			return null;
		if (converters[converterType] == null)
			converters[converterType] = Transliterator.getInstance(IDS[converterType]);
		return converters[converterType].transliterate(text);
	}
}
