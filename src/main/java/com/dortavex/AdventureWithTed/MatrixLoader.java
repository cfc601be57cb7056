/*
 * Reads a classpath resource into memory and turns its text into a rows-by-cols int grid.
 * loadMatrix buffers the bytes, builds a String and hands it to parseMatrix. parseMatrix fills the
 * grid row by row: digit runs ended by a space become numbers, '-' becomes 0, and other characters
 * are skipped. An IOException while reading makes loadMatrix return null instead of a grid.
 */
package com.dortavex.AdventureWithTed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MatrixLoader {

    public MatrixLoader() {
    }

    /**
     * Reads byte by byte until read returns -1, so the whole resource is held in memory before
     * parsing starts.
     */
    public final int[][] loadMatrix(String filename, int cols, int rows) {
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream(filename);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                buffer.write(b);
            }
            byte[] data = buffer.toByteArray();
            in.close();
            in = null;
            String fileData = new String(data);
            return parseMatrix(fileData, cols, rows);
        } catch (IOException e) {
            return null;
        }
    }

    private static int[][] parseMatrix(String string, int cols, int rows) {
        int digit;
        int ch;
        String text;
        int col = 0;
        int row = 0;
        int[][] tempMap = new int[rows][cols];
        // Cells the input never reaches keep the value 0.
        for (int y = 0; y < rows; ++y) {
            for (int x = 0; x < cols; ++x) {
                tempMap[y][x] = 0;
            }
        }
        StringBuffer digits = new StringBuffer();
        // Cells fill left to right; once col reaches cols the next row starts, and parsing stops
        // as soon as all rows are full, so any remaining text is ignored. Example with cols 3 and
        // rows 1: "12 3 -" gives {12, 3, 0}.
        for (int i = 0; i < string.length(); ++i) {
            ch = string.charAt(i);
            if ((string.charAt(i) >= '0' && string.charAt(i) <= '9') || ch == ' ') {
                // A number is stored only when a space follows it; a space with no pending digits
                // changes nothing, so repeated spaces do not skip cells.
                if (ch == ' ') {
                    try {
                        if (digits.length() > 0) {
                            text = digits.toString();
                            tempMap[row][col] = Integer.parseInt(text);
                            digits.delete(0, digits.length());
                            ++col;
                        }
                    } catch (Exception e) {
                    }
                } else {
                    digit = string.charAt(i) - '0';
                    digits.append(digit);
                }
            } else if (string.charAt(i) == '-') {
                tempMap[row][col] = 0;
                ++col;
            }
            if (col != cols) {
                continue;
            }
            if (++row == rows) {
                break;
            }
            col = 0;
        }
        return tempMap;
    }
}
