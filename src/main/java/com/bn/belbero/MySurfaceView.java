/*
 * Sets its renderer in the constructor, so GL work runs on the view's own render thread once the
 * surface exists. Each frame clears to black with zero alpha, and the viewport follows every
 * change of surface size.
 */
package com.bn.belbero;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The loading screen's GL view: it clears its surface each frame.
 */
public class MySurfaceView extends GLSurfaceView {

	public MySurfaceView(Context context) {
		super(context);
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				gl.glClearColor(0f, 0f, 0f, 0f);
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				gl.glViewport(0, 0, width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			}
		});
	}
}
