// Stand-in for Play services' vision TextRecognizer (Play services are not available here): like the real one before
// its recognition model has been downloaded, it is not operational and finds no text.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

public class TextRecognizer {

    private TextRecognizer() {
    }

    /** Always false: there is no recognition model on this device. */
    public boolean isOperational() {
        return false;
    }

    /** With no model nothing is recognised, so the answer is always empty. */
    public SparseArray<TextBlock> detect(Frame frame) {
        return new SparseArray<>();
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
