// Stand-in for Play services' vision TextRecognizer (Play services are not available here): it hands the frame's
// image to the tesseract OCR program (Debian's tesseract-ocr) and returns one TextBlock per block of text it reads.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class TextRecognizer {

    private static final String PROGRAM = "tesseract";

    private TextRecognizer() {
    }

    /** Whether the tesseract program can be run here. */
    public boolean isOperational() {
        try {
            // Each call starts a tesseract process, unlike Play services, which reports whether
            // its on-device text model is ready.
            Process process = new ProcessBuilder(PROGRAM, "--version").redirectErrorStream(true).start();
            process.getInputStream().readAllBytes();
            return process.waitFor() == 0;
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * The frame's bitmap is written to a temporary PNG file and read by tesseract; the blocks of
     * its output (separated by blank lines) are the text blocks. No image, or no program, finds
     * no text.
     */
    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        if (frame.getBitmap() == null) {
            return blocks;
        }
        File image = null;
        try {
            image = File.createTempFile("frame", ".png");
            try (OutputStream out = new FileOutputStream(image)) {
                frame.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process process = new ProcessBuilder(PROGRAM, image.getPath(), "stdout")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            process.waitFor();
            // The blocks are the pieces of tesseract's plain text output between blank lines,
            // keyed 0, 1, 2 in order, and each holds only its trimmed text, with no position.
            for (String block : text.split("\\n\\s*\\n")) {
                if (!block.trim().isEmpty()) {
                    blocks.append(blocks.size(), new TextBlock(block.trim()));
                }
            }
        } catch (IOException e) {
            return blocks;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            if (image != null) {
                image.delete();
            }
        }
        return blocks;
    }

    /** Each detect runs its own tesseract process, so there is nothing held to free here. */
    public void release() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
