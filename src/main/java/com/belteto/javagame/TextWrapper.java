package com.belteto.javagame;

import java.util.Vector;

public class TextWrapper {
    public static String[] wrap(String text, int lineWidth) {
        int i = 0;
        int width = 0;
        int lineStart = 0;
        Vector lines = new Vector();
        // the appended newline forces the final partial line out, so empty text yields one empty
        // line
        String scanStr = text + "\n";
        int len;
        for (len = scanStr.length(); i < len; i++) {
            width += GameContext.gameFont.charWidth(scanStr.charAt(i));
            // on overflow the character at i is left out and starts the next line; a newline is
            // dropped by stepping lineStart past it
            if (width >= lineWidth || scanStr.charAt(i) == '\n') {
                lines.addElement(scanStr.substring(lineStart, i));
                lineStart = i;
                if (scanStr.charAt(i) == '\n') {
                    lineStart++;
                }
                // the character left out starts the next line and counts toward it
                width = scanStr.charAt(i) == '\n' ? 0 : GameContext.gameFont.charWidth(scanStr.charAt(i));
            }
        }
        String[] result = new String[lines.size()];
        for (int j = 0; j < lines.size(); j++) {
            result[j] = (String) lines.elementAt(j);
        }
        return result;
    }
}
