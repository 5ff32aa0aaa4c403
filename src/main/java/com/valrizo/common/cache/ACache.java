/*
 * Keeps each string value in its own file, named after the key's hash code, inside an "ACache"
 * folder under the given cache directory. put overwrites that file whole, getAsString reads it
 * back in full, and clear deletes every file in the folder. Each get call builds a new instance
 * over the same folder, so instances share state only through the files on disk.
 */
package com.valrizo.common.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A small key-value store of strings, one file per key in a cache folder. get(context) and
 * get(context.getCacheDir()) open the same store.
 */
public class ACache {
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        // mkdirs runs on every construction, and a folder that already exists is left as it is.
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return get(context.getCacheDir());
    }

    public static ACache get(File cacheDir) {
        return new ACache(new File(cacheDir, "ACache"));
    }

    public void put(String key, String value) {
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A failed write is only printed, and the caller gets no error.
            e.printStackTrace();
        }
    }

    /** The stored text, or null when the key has none. */
    public String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) return null;
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized by the file's length when it is opened.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) read += in.read(bytes, read, bytes.length - read);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public void clear() {
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) f.delete();
    }

    private File file(String key) {
        // Two keys whose hashCode values are equal map to the same file and so read and write one
        // shared value.
        return new File(dir, String.valueOf(key.hashCode()));
    }
}
