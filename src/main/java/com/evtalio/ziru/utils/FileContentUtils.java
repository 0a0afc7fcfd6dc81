/*
 * Reads a whole text file into one String, and returns null when the path does not exist.
 */
package com.evtalio.ziru.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FileContentUtils {

    public static String readFileToString(String fileName) {
        String result = null;

        File file = new File(fileName);
        if (file.exists()) {
            StringBuilder strResult = new StringBuilder();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                String strLine = null;
                // readLine strips line terminators, so lines are joined with no separator: a file
                // holding "a" and "b" on two lines yields "ab".
                while ((strLine = reader.readLine()) != null) {
                    strResult.append(strLine);
                }
            } catch (Exception ex) {
            } finally {
                if (null != reader) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Logger.e("[BRK] close stream error", e.getMessage());
                    }
                }
            }
            // A read error ends the loop silently, so the result holds only the lines read before
            // it; an existing empty file gives an empty string.
            result = strResult.toString();
        }
        return result;
    }
}
