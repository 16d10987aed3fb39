/*
 * A square grid of the same image cells, used to pick one node by tapping it. Layout calls
 * onSizeChanged, which rebuilds the cells in initNodes. A finger lifted inside a cell's hit circle
 * reports that cell's column and row to the NodeSelectListener, and setNodeImage then assigns an
 * image file to a cell by flat index. Unlike LockPatternView, no highlight styles are applied to
 * the cells here; onDraw still joins the centers of the stored pattern, or of the practice path in
 * practice mode, with lines.
 */
package com.lorrono.lovelockscreen.internal.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorrono.lovelockscreen.internal.Point;
import com.bsoft.app.lockscreen.password.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SetPatternView extends View {

	/**
	 * Called from onTouchEvent on finger lift with the column and row of the cell hit.
	 */
	public interface NodeSelectListener {
		void onNodeSelected(int x, int y);
	}

	public void setOnPatternListener(NodeSelectListener listener) {
		patternListener = listener;
	}

	public static interface HighlightStyle {
		/**
		 * @return the state of the node.
		 */
		int getNodeState(PatternCell node, int i, int length, int column, int row, int size);
	}

	public static class DefaultMode implements HighlightStyle {
		public int getNodeState(PatternCell node, int i, int length,
				int column, int row, int size) {
			return 1;
		}
	}

	/**
	 * State 2 for the first path cell, 1 for the rest.
	 */
	public static class FirstCellMode implements HighlightStyle {
		public int getNodeState(PatternCell node, int i, int length, int column, int row, int size) {
			if (i == 0) {
				return 2;
			}
			return 1;
		}
	}

	/**
	 * Hue by path position; for i = 2 in a path of 3 the hue is 2 / 3 * 360 = 240.
	 */
	public static class GradientMode implements HighlightStyle {
		public int getNodeState(PatternCell node, int i, int length,
				int column, int row, int size) {

			float H = i / (float) length * 360f;
			float S = 1f;
			float V = 1f;
			node.setColor(Color.HSVToColor(new float[] { H, S, V }));
			return 5;
		}
	}

	public static class WrongMode implements HighlightStyle {
		public int getNodeState(PatternCell node, int i, int length,
				int column, int row, int size) {
			return 4;
		}
	}

	public static class CorrectMode implements HighlightStyle {
		public int getNodeState(PatternCell node, int i, int length,
				int column, int row, int size) {
			return 3;
		}
	}

	public static final int DEFAULT_SIZE = 100;
	public static final int DEFAULT_GRID_LENGTH = 3;
	public static final float NODE_SIZE_RATIO = 0.75f;
	public static final float STROKE_RATIO = 0.2f;
	public static final int LINE_COLOR = 0xff3c7aa1;
	public static final int WRONG_COLOR = 0xfff14306;
	public static final int RED_COLOR = 0xffff0000;
	public static final int DEFAULT_DELAY_MS = 1000;
	public static final long SLOW_FRAME_MS = 1000;
	public static final int VIBRATE_MS = 35;

	protected int viewSize;

	protected int gridLength;
	/**
	 * Indexed [column][row]; empty until initNodes runs after the first size change.
	 */
	protected PatternCell[][] nodes;

	protected Set<Point> practiceVisited;
	protected List<Point> practicePath;
	protected boolean practiceMode;
	protected HighlightStyle highlightMode;

	protected List<Point> pattern;
	/**
	 * Pixel position of the last lift.
	 */
	protected Point currentPoint;
	/**
	 * Scratch cell reused by every lift event.
	 */
	protected Point hitCell;
	protected boolean drawingInProgress;
	protected boolean complete;

	protected Paint paint;

	protected HighlightStyle wrongMode;
	protected HighlightStyle correctMode;

	protected int cellSize;

	protected int hitRadius;

	protected Handler handler;
	protected Vibrator vibrator;
	protected boolean tactileFeedback;

	private NodeSelectListener patternListener;
	Bitmap heartBitmap;
	Bitmap borderBitmap;


	final Context context;

    public void releaseBitmaps() {
		heartBitmap.recycle();
		borderBitmap.recycle();
	}

    /**
     * Also updates cellSize from the current viewSize; for a 300 px view and 3 columns it returns
     * 100 * 0.75 = 75.
     */
    public float getNodeDiameter(){
		cellSize = viewSize / gridLength;
		return cellSize * NODE_SIZE_RATIO;
	}

	@SuppressWarnings("fallthrough")
	public SetPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		viewSize = DEFAULT_SIZE;
		gridLength = DEFAULT_GRID_LENGTH;
		nodes = new PatternCell[0][0];
		highlightMode = new DefaultMode();
		pattern = Collections.emptyList();
		currentPoint = new Point(-1, -1);
		hitCell = new Point(-1, -1);
		drawingInProgress = false;
		complete = false;
		wrongMode = new WrongMode();
		correctMode = new CorrectMode();
		handler = new Handler();
		vibrator = (Vibrator) getContext().getSystemService(
				Context.VIBRATOR_SERVICE);

		paint = new Paint();
		paint.setColor(LINE_COLOR);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * Derives cellSize, node size, line width and hitRadius from viewSize and gridLength, then
	 * builds each cell; for 300 px and 3 x 3 these are 100, 75, 15 and 37. The bitmaps become 150
	 * px squares because the cast applies to nodeSize before the doubling.
	 */
	private void initNodes() {
		nodes = new PatternCell[gridLength][gridLength];
		cellSize = viewSize / gridLength;
		float nodeSize = cellSize * NODE_SIZE_RATIO;
		paint.setStrokeWidth(nodeSize * STROKE_RATIO);
		hitRadius = (int) (nodeSize / 2);
		int halfCell = cellSize / 2;

		// Images saved under img_pattern in the app's files directory are preferred over the
		// bundled drawables.
		File f1 = new File(context.getFilesDir() + "/img_pattern/", "heart.png");
		File f2 = new File(context.getFilesDir() + "/img_pattern/", "heart_border.png");
		//heartBitmap
		if(f1.exists()){
			heartBitmap = BitmapFactory.decodeFile(f1.getAbsolutePath());
		}else{
			heartBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.frame_16);
		}
		//borderBitmap
		if(f2.exists()){
			borderBitmap = BitmapFactory.decodeFile(f2.getAbsolutePath());
		}else{
			borderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mask_16);
		}


		int size = (int) nodeSize*2;
		heartBitmap = Bitmap.createScaledBitmap(heartBitmap, size, size, true);
		borderBitmap = Bitmap.createScaledBitmap(borderBitmap, size, size, true);

		long start = System.currentTimeMillis();
		for (int i = 0; i < gridLength; ++i) {
			for (int j = 0; j < gridLength; ++j) {
				// After SLOW_FRAME_MS of building, CacheTrimmer.trim runs on every remaining
				// iteration.
				if (System.currentTimeMillis() - start >= SLOW_FRAME_MS) {
					CacheTrimmer.trim(getContext());
				}
				Point current = new Point(j * cellSize + halfCell, i * cellSize
						+ halfCell);
				nodes[j][i] = new PatternCell(context, nodeSize, current, false, heartBitmap, borderBitmap);

				// Flat index gridLength * column + row, the inverse of the split in setNodeImage:
				// column 1, row 2 of a 3 x 3 grid reads file cropped5.
				File fileCropPath = new File(context.getFilesDir()	+ "/pattern/", "cropped" + (gridLength * j + i));
				if (fileCropPath.exists()) {
					nodes[j][i].setImagePath(fileCropPath.getPath());
				}
			}
		}
	}

	public boolean isComplete() {
		return complete;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Lines first, then the cells on top; with an empty list only the cells are drawn.
		List<Point> points = practiceMode ? practicePath : pattern;
		NodeIterator nodeIterator = new NodeIterator(points.iterator());
		if (nodeIterator.hasNext()) {
			Point prevCenter = nodeIterator.nextNode();
			Point center;
			while (nodeIterator.hasNext()) {
				center = nodeIterator.nextNode();
				canvas.drawLine(prevCenter.x, prevCenter.y, center.x,
						center.y, paint);
				prevCenter = center;
			}
			if (drawingInProgress) {
				canvas.drawLine(prevCenter.x, prevCenter.y, currentPoint.x,
						currentPoint.y, paint);
			}
		}

		for (int i = 0; i < gridLength; ++i) {
			for (int j = 0; j < gridLength; ++j) {
				PatternCell node = nodes[j][i];
				node.draw(canvas);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;

		switch (event.getAction()) {
			// Down and move are consumed so the rest of the gesture keeps coming to this view, but
			// selection waits for the lift.
			case MotionEvent.ACTION_DOWN:
				handled = true;
				break;

			case MotionEvent.ACTION_MOVE:
				handled = true;
				break;

			case MotionEvent.ACTION_UP:
				float x = event.getX();
				float y = event.getY();

				currentPoint.x = (int) x;
				currentPoint.y = (int) y;
				// Integer division maps pixels to a cell; with cellSize 100 a lift at (130, 260)
				// falls in column 1, row 2.
				hitCell.x = (int) x / cellSize;
				hitCell.y = (int) y / cellSize;

				if (hitCell.x >= 0 && hitCell.x < gridLength && hitCell.y >= 0
						&& hitCell.y < gridLength) {
					Point cellCenter = nodes[hitCell.x][hitCell.y].getCenter();
					// Only a lift within hitRadius of that cell's center selects it; (130, 260) is
					// about 22 px from (150, 250), inside a radius of 37.
					if ((int) Math.sqrt(Math.pow(x - cellCenter.x, 2)
							+ Math.pow(y - cellCenter.y, 2)) < hitRadius) {

						if(patternListener!=null){
							patternListener.onNodeSelected(hitCell.x, hitCell.y);
						}
					}
				}
				handled = true;
				break;
		}

		// Other actions, such as cancel, go to the View default.
		return handled ? handled : super.onTouchEvent(event);
	}

	/**
	 * Always measured square, as in LockPatternView: the bounded side, the smaller side when both
	 * are bounded, or DEFAULT_SIZE when neither is.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Try to get width/height from the parent
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentWMode = MeasureSpec.getMode(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		int parentHMode = MeasureSpec.getMode(heightMeasureSpec);
		int theWidth;
		int theHeight;
		if (parentWMode == MeasureSpec.UNSPECIFIED
				&& parentHMode == MeasureSpec.UNSPECIFIED) { // No parent
																// restrictions
			theWidth = DEFAULT_SIZE;
			theHeight = DEFAULT_SIZE;
			setMeasuredDimension(DEFAULT_SIZE, DEFAULT_SIZE);
		} else if (parentWMode == MeasureSpec.UNSPECIFIED) {
			// The parent has imposed a maximum height, but no width
			theWidth = parentHeight;
			theHeight = theWidth;
		} else if (parentHMode == MeasureSpec.UNSPECIFIED) {
			// The parent has imposed maximum width, but no height
			theWidth = parentWidth;
			theHeight = theWidth;
		} else {
			// The parent has imposed exact dimensions
			theWidth = Math.min(parentWidth, parentHeight);
			theHeight = theWidth;
		}

		// Finally, we have a width
		super.setMeasuredDimension(theWidth, theHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		// The smaller side is used so the square grid fits.
		viewSize = Math.min(w, h);
		initNodes();
	}

	/**
	 * Only stores the list; its lines appear on the next redraw and no cell state changes.
	 */
	public void setPattern(List<Point> points) {
		pattern = points;
	}

	public List<Point> getPattern() {
		return pattern;
	}

	/**
	 * Drops the stored pattern, whose points may not fit the new grid, and rebuilds the cells with
	 * the last measured size.
	 */
	public void setGridLength(int length) {
		gridLength = length;
		pattern = Collections.emptyList();
		initNodes();
	}

	public int getGridLength() {
		return gridLength;
	}

	public void setHighlightMode(HighlightStyle mode) {
		applyHighlightMode(mode, practiceMode);
	}

	/**
	 * Stores the mode only; cell states are left as they are.
	 */
	public void applyHighlightMode(HighlightStyle mode, boolean modifyPractice) {
		highlightMode = mode;
	}

	public HighlightStyle getHighlightMode() {
		return highlightMode;
	}

	/**
	 * Turning it on starts an empty path and visited set; turning it off keeps the old ones.
	 */
	public void setPracticeMode(boolean value) {
		complete = false;
		practiceMode = value;
		if (value) {
			practicePath = new ArrayList<Point>();
			practiceVisited = new HashSet<Point>();
		}
	}

	public boolean getPracticeMode() {
		return practiceMode;
	}

	public void setTactileFeedbackEnabled(boolean value) {
		tactileFeedback = value;
	}

	public boolean getTactileFeedbackEnabled() {
		return tactileFeedback;
	}

	/**
	 * Splits a flat index into column and row, the inverse of the file numbering in initNodes:
	 * index 5 on a 3 x 3 grid is column 1, row 2. An index of -1 means nothing is selected and is
	 * ignored; the cells must already exist, so this works only after layout.
	 */
	public void setNodeImage(String path, int selectedIndex) {
		if(selectedIndex==-1){
			return;
		}
		int x = selectedIndex/getGridLength();
		int y = selectedIndex%getGridLength();
		nodes[x][y].setImagePath(path);
		invalidate();
	}

	/**
	 * Turns grid cells into pixel centers for onDraw; removal is not supported.
	 */
	private class NodeIterator implements Iterator {
		private Iterator<Point> iter;

		public NodeIterator(Iterator<Point> i) {
			iter = i;
		}

		public boolean hasNext() {
			return iter.hasNext();
		}

		public Point nextNode() {
			Point p = iter.next();
			return nodes[p.x][p.y].getCenter();
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

		@Override
		public Object next() {
			return nextNode();
		}
	}

}
