package com.belteto.javagame;

import java.util.Vector;

public class TextWrapper {
    public static String[] wrap(String text, int lineWidth) {
        int i = 0;
        int strLen = 0;
        int sizeX = 0;
        int lineCount = 0;
        Vector lines = new Vector();
        // the appended newline forces the final partial line out, so empty text yields one empty
        // line
        String scanStr = text + "\n";
        int len;
        for (len = scanStr.length(); i < len; i++) {
            strLen += GameContext.gameFont.charWidth(scanStr.charAt(i));
            // on overflow the character at i is left out and starts the next line; a newline is
            // dropped by stepping sizeX past it
            if (strLen >= lineWidth || scanStr.charAt(i) == '\n') {
                lines.addElement(new String(scanStr.substring(sizeX, i)));
                sizeX = i;
                if (scanStr.charAt(i) == '\n') {
                    sizeX++;
                }
                lineCount++;
                // the character left out starts the next line and counts toward it
                strLen = scanStr.charAt(i) == '\n' ? 0 : GameContext.gameFont.charWidth(scanStr.charAt(i));
            }
        }
        String[] s = new String[lines.size()];
        for (int j = 0; j < lines.size(); j++) {
            s[j] = (String) lines.elementAt(j);
        }
        return s;
    }
}
