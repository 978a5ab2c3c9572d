package org.belnofen.widget.provider.view.support;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads a GIF's frame delay from its first graphic control extension.
 */
public class GifReader {
    private int delay;

    public void read(File file) throws IOException {
        byte[] b = Files.readAllBytes(file.toPath());
        if (b.length < 6 || b[0] != 'G' || b[1] != 'I' || b[2] != 'F') {
            throw new IOException("not a gif: " + file);
        }
        // extension introducer 0x21, graphic control label 0xF9, block size 4; the delay is in
        // hundredths of a second, little endian
        for (int i = 0; i + 5 < b.length; i++) {
            if ((b[i] & 0xFF) == 0x21 && (b[i + 1] & 0xFF) == 0xF9 && b[i + 2] == 4) {
                delay = ((b[i + 4] & 0xFF) | (b[i + 5] & 0xFF) << 8) * 10;
                return;
            }
        }
    }

    /** The delay between frames in milliseconds, 0 when the GIF gives none. */
    public int getDelay() {
        return delay;
    }
}
