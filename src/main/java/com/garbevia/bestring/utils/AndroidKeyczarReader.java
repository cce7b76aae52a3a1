/*
 * Gives Keyczar its key set from the app's asset folder. getMetadata and getKey both go through
 * read, which opens location plus "/" plus a file name, copies the whole stream in 1024-byte
 * chunks and decodes it as UTF-8.
 */
package com.garbevia.bestring.utils;

import android.content.res.Resources;

import org.keyczar.exceptions.KeyczarException;
import org.keyczar.interfaces.KeyczarReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a Keyczar key set shipped in the app's assets: "location/meta" and one file per key
 * version, "location/1", ...
 */
public class AndroidKeyczarReader implements KeyczarReader {

    private final Resources resources;
    private final String location;

    public AndroidKeyczarReader(Resources resources, String location) {
        this.resources = resources;
        this.location = location;
    }

    @Override
    public String getMetadata() throws KeyczarException {
        return read("meta");
    }

    @Override
    public String getKey(int version) throws KeyczarException {
        return read(String.valueOf(version));
    }

    private String read(String name) throws KeyczarException {
        try (InputStream in = resources.getAssets().open(location + "/" + name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Decoding only after the whole file is read keeps a multi-byte UTF-8 character intact
            // even when it is split across two chunks.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A missing asset or a read error becomes a KeyczarException that names the path;
            // try-with-resources has already closed the stream by then.
            throw new KeyczarException("Unable to read " + location + "/" + name, e);
        }
    }
}
