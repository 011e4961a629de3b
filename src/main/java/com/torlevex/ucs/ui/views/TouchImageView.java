package com.torlevex.ucs.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * An ImageView whose picture fits the view, then zooms (pinch or zoomBy, between 1x and the
 * maximum zoom) and pans with a finger. saveCroppedImage writes what the view shows as a JPEG.
 */
public class TouchImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

	Matrix matrix = new Matrix();
	Bitmap bitmap;
	float zoom = 1f;
	float maxZoom = 3f;
	float lastX;
	float lastY;
	ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, this);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		bitmap = bm;
		fit();
	}

	public void setMaxZoom(float max) {
		maxZoom = max;
	}

	/**
	 * Scales about the view's centre; the result stays between 1x (the fitted picture) and maxZoom.
	 */
	public void zoomBy(float factor) {
		float next = Math.max(1f, Math.min(maxZoom, zoom * factor));
		matrix.postScale(next / zoom, next / zoom, getWidth() / 2f, getHeight() / 2f);
		zoom = next;
		keepInView();
	}

	/**
	 * Draws the picture as it is shown (zoom, pan, black where it does not reach) into a bitmap the
	 * size of the view and saves it at path.
	 */
	public void saveCroppedImage(String path) {
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
		Bitmap out = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawColor(0xff000000);
		canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		try {
			new File(path).getParentFile().mkdirs();
			FileOutputStream stream = new FileOutputStream(path);
			out.compress(Bitmap.CompressFormat.JPEG, 95, stream);
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()) {
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			keepInView();
		}
		int keep = (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0) ? 1 : 0;
		lastX = event.getX(keep);
		lastY = event.getY(keep);
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		zoomBy(detector.getScaleFactor());
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	/**
	 * Centres the whole picture in the view at 1x.
	 */
	void fit() {
		matrix.reset();
		zoom = 1f;
		if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
			float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
			matrix.postScale(scale, scale);
			matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
		}
		setImageMatrix(matrix);
	}

	/**
	 * A side larger than the view may not leave a gap at its edges; a smaller side stays centred.
	 */
	void keepInView() {
		if (bitmap != null) {
			float[] v = new float[9];
			matrix.getValues(v);
			float w = bitmap.getWidth() * v[Matrix.MSCALE_X];
			float h = bitmap.getHeight() * v[Matrix.MSCALE_Y];
			matrix.postTranslate(shift(v[Matrix.MTRANS_X], w, getWidth()), shift(v[Matrix.MTRANS_Y], h, getHeight()));
		}
		setImageMatrix(matrix);
	}

	static float shift(float pos, float size, float view) {
		if (size <= view) return (view - size) / 2f - pos;
		if (pos > 0) return -pos;
		if (pos + size < view) return view - size - pos;
		return 0;
	}
}
