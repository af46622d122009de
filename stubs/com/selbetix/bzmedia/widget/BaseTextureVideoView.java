/*
 * Stand-in for com.selbetix.bzmedia.widget.BaseTextureVideoView of the native media SDK (not in
 * this repository): the GL view the SDK's players draw into. Here it is the host's GLSurfaceView,
 * which runs the renderer on its own GL thread once the view has a surface.
 */
package com.selbetix.bzmedia.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class BaseTextureVideoView extends GLSurfaceView {

    /** What a renderer of this view is told by it (the players' renderers implement it). */
    public interface ViewCallback {
    }

    public BaseTextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }
}
