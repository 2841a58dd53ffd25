package com.ralsadex.kwktv.musiclibrary;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Splits text into tokens: each Chinese character becomes a PINYIN token whose target is its
 * pinyin in capitals without tones (the first reading, from pinyin4j); runs of other characters
 * between spaces stay as tokens of type 0 with their text as target.
 */
public class HanziToPinyin {

	public static class Token {
		public static final int PINYIN = 2;

		/** PINYIN for a Chinese character, 0 for other text. */
		public int type;
		/** The text as written. */
		public String source;
		/** The pinyin for PINYIN, the text as written otherwise. */
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private static final HanziToPinyin sInstance = new HanziToPinyin();
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private HanziToPinyin() {
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// With WITH_V, the vowel ü is written as V.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static HanziToPinyin getInstance() {
		return sInstance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		// Null gives an empty list, the same as an empty string.
		if (input == null) {
			return tokens;
		}
		StringBuilder run = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			String[] pinyin = null;
			try {
				// A character pinyin4j has no reading for, such as a Latin letter or a digit,
				// gives null and goes into the current run.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// the format above is a valid combination
			}
			if (pinyin != null && pinyin.length > 0) {
				addRun(tokens, run);
				// Only the first reading is kept, so a character with several readings always maps
				// to the same one.
				tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin[0]));
			} else if (c == ' ') {
				// A space closes the run and is dropped; several spaces in a row add no empty
				// tokens.
				addRun(tokens, run);
			} else {
				run.append(c);
			}
		}
		addRun(tokens, run);
		return tokens;
	}

	private static void addRun(ArrayList<Token> tokens, StringBuilder run) {
		if (run.length() > 0) {
			String s = run.toString();
			tokens.add(new Token(0, s, s));
			run.setLength(0);
		}
	}
}
