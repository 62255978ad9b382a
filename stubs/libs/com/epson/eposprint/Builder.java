// Stand-in for the Epson ePOS-Print SDK (a device): collects what the commands would print. See README.
package com.epson.eposprint;

import android.graphics.Bitmap;

public class Builder {
    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int MODEL_ANK = 0;
    public static final int FONT_A = 0;
    public static final int FONT_B = 1;
    public static final int FONT_C = 2;
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int HRI_NONE = 0;
    public static final int HRI_ABOVE = 1;
    public static final int HRI_BELOW = 2;
    public static final int CUT_FEED = 1;
    private static final int BARCODE_CODE128 = 10;

    /** What the printer would print for the commands added so far. */
    final StringBuilder output = new StringBuilder();

    public Builder(String printerModel, int lang) throws EposException {
    }

    /** A feed or a mark prints the text waiting in the line buffer first. */
    private void endLine() {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }

    public void addText(String data) throws EposException {
        output.append(data);
    }

    /**
     * Smoothing, font, alignment, spacing, size, style and position calls are ignored here, so
     * output holds plain text only. The SDK's Builder adds each of them as a printer command.
     */
    public void addTextSmooth(int smooth) throws EposException {
    }

    public void addTextFont(int font) throws EposException {
    }

    public void addTextAlign(int align) throws EposException {
    }

    public void addTextLineSpace(int linespc) throws EposException {
    }

    public void addTextSize(int width, int height) throws EposException {
    }

    public void addTextStyle(int reverse, int ul, int em, int color) throws EposException {
    }

    public void addTextPosition(int x) throws EposException {
    }

    public void addFeedUnit(int unit) throws EposException {
        endLine();
    }

    public void addImage(Bitmap data, int x, int y, int width, int height, int color) throws EposException {
        endLine();
        // Writes only a size placeholder, where the SDK turns the bitmap into raster print data.
        output.append("[image ").append(width).append('x').append(height).append("]\n");
    }

    public void addBarcode(String data, int type, int hri, int font, int width, int height) throws EposException {
        // CODE128 data starts with its code set ("{A", "{B" or "{C"), which is not part of what is encoded.
        if (type == BARCODE_CODE128 && data.startsWith("{")) {
            data = data.substring(2);
        }
        endLine();
        output.append("[barcode ").append(data).append("]\n");
    }

    public void addCut(int type) throws EposException {
        endLine();
        output.append("--- cut ---\n");
    }

    public void clearCommandBuffer() {
        output.setLength(0);
    }
}
