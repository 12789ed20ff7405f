/*
 * Reads a JSON file into the given class with one shared Gson, closing the reader even when
 * parsing throws.
 */
package com.galtator.core.utils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

public class GsonUtilCore {
    public static final Gson GSON = new Gson();

    public static <T> T fromJson(File file, Class<T> type) throws IOException {
        try (Reader reader = new FileReader(file)) {
            return GSON.fromJson(reader, type);
        }
    }
}
