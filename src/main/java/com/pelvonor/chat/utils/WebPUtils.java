package com.pelvonor.chat.utils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the play length of an animated WebP file from its RIFF chunks.
 */
public class WebPUtils {

    /**
     * The sum of the frame durations (ms) of an animated WebP, or 0 when the file is not an
     * animated WebP or cannot be read.
     */
    public static int getWebPDuration(String path) {
        try (InputStream in = new FileInputStream(path)) {
            DataInputStream data = new DataInputStream(in);
            byte[] tag = new byte[4];
            data.readFully(tag);
            if (!"RIFF".equals(new String(tag, "US-ASCII"))) {
                return 0;
            }
            readLE(data, 4);
            data.readFully(tag);
            if (!"WEBP".equals(new String(tag, "US-ASCII"))) {
                return 0;
            }
            int duration = 0;
            while (true) {
                try {
                    data.readFully(tag);
                } catch (EOFException end) {
                    break;
                }
                int size = readLE(data, 4);
                int padded = size + (size & 1);
                if ("ANMF".equals(new String(tag, "US-ASCII")) && size >= 16) {
                    // Frame header: x, y, width-1, height-1 (3 bytes each), then the duration.
                    skip(data, 12);
                    duration += readLE(data, 3);
                    skip(data, padded - 15);
                } else {
                    skip(data, padded);
                }
            }
            return duration;
        } catch (Exception e) {
            return 0;
        }
    }

    private static int readLE(DataInputStream in, int bytes) throws IOException {
        int value = 0;
        for (int i = 0; i < bytes; i++) {
            value |= in.readUnsignedByte() << (8 * i);
        }
        return value;
    }

    private static void skip(DataInputStream in, int n) throws IOException {
        if (in.skipBytes(n) != n) {
            throw new EOFException();
        }
    }
}
