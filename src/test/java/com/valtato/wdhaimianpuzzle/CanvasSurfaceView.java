package com.valtato.wdhaimianpuzzle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Robolectric's SurfaceView holder has no canvas: this one gives a canvas of the
 * view's size, so that the Panel draws as on a device.
 */
@Implements(SurfaceView.class)
public class CanvasSurfaceView extends ShadowSurfaceView {

	private final FakeSurfaceHolder mHolder = new FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas(Rect dirty) {
			// Each lock gets a fresh bitmap of the view's size, so nothing drawn survives between
			// frames, and a zero width or height makes createBitmap throw.
			return new Canvas(Bitmap.createBitmap(realView.getWidth(), realView.getHeight(),
					Bitmap.Config.ARGB_8888));
		}
	};

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return mHolder;
	}
}
