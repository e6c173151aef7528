// Stand-in for TensorFlow Lite's Interpreter: its native library is Android-only, so the FaceNet model
// is not run. The model buffer is only checked to be non-empty. run() maps the 160x160x3 float input
// to a 128-float embedding: the means of 128 equal consecutive slices of the input floats, minus the
// mean of all of them, so the same picture always gives the same embedding, and the picture's
// structure (not its overall brightness) gives the direction.
package org.tensorflow.lite;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/** Runs a model on an input. */
public final class Interpreter {

    private static final int INPUT_FLOATS = 160 * 160 * 3;
    private static final int EMBEDDING_SIZE = 128;

    /**
     * @throws IllegalArgumentException when the model buffer is empty
     */
    public Interpreter(@NonNull ByteBuffer byteBuffer) {
        if (byteBuffer.capacity() == 0) {
            throw new IllegalArgumentException("The model ByteBuffer is empty.");
        }
    }

    /**
     * @param input a ByteBuffer of 160 * 160 * 3 floats in the buffer's byte order, read from its
     *     start
     * @param output a float[1][128], filled with the embedding
     * @throws IllegalArgumentException when input or output does not have that type or size
     */
    public void run(Object input, Object output) {
        // Only a ByteBuffer input is taken here; TensorFlow Lite's run also accepts
        // multi-dimensional Java arrays matching the input tensor.
        if (!(input instanceof ByteBuffer)) {
            throw new IllegalArgumentException("DataType error: input must be a ByteBuffer");
        }
        ByteBuffer bytes = ((ByteBuffer) input).duplicate().order(((ByteBuffer) input).order());
        bytes.rewind();
        if (bytes.limit() != 4 * INPUT_FLOATS) {
            throw new IllegalArgumentException("Cannot copy to a TensorFlowLite tensor (input) with "
                    + 4 * INPUT_FLOATS + " bytes from a Java Buffer with " + bytes.limit()
                    + " bytes.");
        }
        // TensorFlow Lite's run can also write into a ByteBuffer output; this stub fills only a
        // float[1][128] array.
        if (!(output instanceof float[][]) || ((float[][]) output).length != 1
                || ((float[][]) output)[0].length != EMBEDDING_SIZE) {
            throw new IllegalArgumentException(
                    "Cannot copy from a TensorFlowLite tensor (output) with shape [1, 128] to "
                            + output);
        }
        FloatBuffer floats = bytes.asFloatBuffer();
        int slice = INPUT_FLOATS / EMBEDDING_SIZE;
        double[] means = new double[EMBEDDING_SIZE];
        double total = 0;
        for (int i = 0; i < EMBEDDING_SIZE; i++) {
            double sum = 0;
            for (int j = 0; j < slice; j++) {
                sum += floats.get(i * slice + j);
            }
            means[i] = sum / slice;
            total += sum;
        }
        double mean = total / INPUT_FLOATS;
        float[] embedding = ((float[][]) output)[0];
        for (int i = 0; i < EMBEDDING_SIZE; i++) {
            embedding[i] = (float) (means[i] - mean);
        }
    }
}
