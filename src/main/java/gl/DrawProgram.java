/*
 * A minimal GLES 2.0 program that draws a quad covering the viewport as a triangle strip, sampling
 * one texture. Rotation and flips are baked into the texture-coordinate buffer whenever they
 * change, so draw only binds state. The program is compiled on the first draw, which needs a
 * current GL context on the calling thread. release deletes it, and the next draw builds it again.
 */
package gl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a 2D texture over the whole viewport, turned by a multiple of 90 degrees and flipped as
 * set.
 */
public class DrawProgram {
    /**
     * Passes each corner through unchanged and hands its texture coordinate to the fragment
     * shader.
     */
    private static final String VERTEX = "attribute vec4 position;attribute vec2 inputCoord;varying vec2 coord;"
            + "void main(){gl_Position=position;coord=inputCoord;}";
    private static final String FRAGMENT = "precision mediump float;varying vec2 coord;uniform sampler2D tex;"
            + "void main(){gl_FragColor=texture2D(tex,coord);}";

    private int program = 0;
    private int rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;
    /**
     * Clip-space corners in strip order: bottom-left, bottom-right, top-left, top-right, making
     * two triangles that cover -1 to 1.
     */
    private final FloatBuffer vertices = floats(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});
    /**
     * Same corner order as vertices; rebuilt on each rotation or flip change.
     */
    private FloatBuffer coords;

    public DrawProgram(boolean flipVertical) {
        this(0, false, flipVertical);
    }

    public DrawProgram(int rotation, boolean flipHorizontal, boolean flipVertical) {
        this.rotation = rotation;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        updateCoords();
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
        updateCoords();
    }

    public void setFlip(boolean flipHorizontal, boolean flipVertical) {
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        updateCoords();
    }

    private void updateCoords() {
        float[] c = {0, 0, 1, 0, 0, 1, 1, 1};
        // Rotation is normalised to 0..359 and then counted in quarter turns: -90 gives 270, three
        // turns, and 45 gives none. Each turn maps (x, y) to (y, 1 - x), so corner (0, 0) moves to
        // (0, 1).
        for (int turn = ((rotation % 360) + 360) % 360 / 90; turn > 0; turn--) {
            for (int i = 0; i < c.length; i += 2) {
                float x = c[i];
                c[i] = c[i + 1];
                c[i + 1] = 1 - x;
            }
        }
        // Flips are applied after rotation, in texture space.
        for (int i = 0; i < c.length; i += 2) {
            if (flipHorizontal) c[i] = 1 - c[i];
            if (flipVertical) c[i + 1] = 1 - c[i + 1];
        }
        coords = floats(c);
    }

    private static FloatBuffer floats(float[] values) {
        // GL reads the memory directly, so it must be a direct buffer in native order with 4 bytes
        // per float; position 0 makes reading start at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    public void draw(int textureId) {
        // 0 means not built yet, including after release.
        if (program == 0) {
            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
            GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
            GLES20.glLinkProgram(program);
        }
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "position");
        int inputCoord = GLES20.glGetAttribLocation(program, "inputCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(inputCoord);
        GLES20.glVertexAttribPointer(inputCoord, 2, GLES20.GL_FLOAT, false, 0, coords);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The sampler reads texture unit 0, the unit made active above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "tex"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabling the arrays keeps later draws from reading these client-side pointers.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(inputCoord);
    }

    public void release() {
        if (program != 0) GLES20.glDeleteProgram(program);
        program = 0;
    }
}
