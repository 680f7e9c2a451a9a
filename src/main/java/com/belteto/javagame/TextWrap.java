/*
 * Splits a string into lines whose pixel width, measured with GameCanvas.font, stays below width,
 * also breaking at each newline. A newline appended to the end makes sure the last line is
 * emitted.
 */
package com.belteto.javagame;

import java.util.Vector;

public class TextWrap {

	public static String[] wrapText(String str, int width) {
		StringBuffer strBuf;
		int begin, end;
		int lineWidth;
		Vector vector;
		lineWidth = 0;
		vector = new Vector();
		strBuf = new StringBuffer();
		strBuf.append(str).append('\n');
		str = strBuf.toString();
		begin = end = 0;
		while (end < str.length()) {
			lineWidth += GameCanvas.font.charWidth(str.charAt(end));
			// With 12-px chars and width 50, the fifth char brings the width to 60, so the line
			// keeps four chars and the fifth starts the next line at 12.
			if (lineWidth >= width || str.charAt(end) == '\n') {
				vector.addElement(str.substring(begin, end));
				begin = end;
				if (str.charAt(end) == '\n')
					begin++;
				// the breaking character starts the next line and counts toward it
				lineWidth = (str.charAt(end) == '\n') ? 0 : GameCanvas.font.charWidth(str.charAt(end));
			}
			end++;
		}
		// Copies the Vector into an array in line order.
		String[] strArray = new String[vector.size()];
		for (int i = 0; i < vector.size(); i++)
			strArray[i] = (String) vector.elementAt(i);
		return strArray;
	}
}
