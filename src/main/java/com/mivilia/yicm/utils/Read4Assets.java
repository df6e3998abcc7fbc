package com.mivilia.yicm.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the area data shipped in assets (province.json, city.json, area.json) as UTF-8 text for
 * AreaDialog to parse.
 */
public class Read4Assets {

    public static String getProvince(Context context) {
        return read(context, "province.json");
    }

    public static String getCity(Context context) {
        return read(context, "city.json");
    }

    public static String getArea(Context context) {
        return read(context, "area.json");
    }

    /**
     * The whole file as text, or "" when it can't be read.
     */
    private static String read(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
