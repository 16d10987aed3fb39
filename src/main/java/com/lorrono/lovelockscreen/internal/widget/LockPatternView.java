/*
 * A square touch grid of image cells on which a stored unlock pattern is shown, or a new one is
 * drawn and checked. Layout calls onSizeChanged, which sets the pixel size and rebuilds the cells
 * in initNodes; before that the cell array is empty and the highlight helpers do nothing. In
 * practice mode, touch events append hit cells to practicePath through addCell, onDraw joins their
 * centers with lines, and lifting the finger compares that path with the stored pattern and
 * highlights it as right or wrong. Highlight styles map each path position to a cell state that is
 * passed to PatternCell.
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

public class LockPatternView extends View {

	/**
	 * Callbacks fire from onTouchEvent and clearPattern: start on each touch down, reset when a
	 * practice path is cleared, and complete on lift with the drawn path.
	 */
	public interface PatternListener {
		void onPatternStart();

		void onPatternReset();

		void onPatternChanged(List<Point> pattern);

		void onPatternComplete(List<Point> pattern);
	}

	public void setOnPatternListener(PatternListener listener) {
		patternListener = listener;
	}

	/**
	 * Chooses the state for the cell at position i of a path of the given length; an
	 * implementation may also change the cell, as GradientMode sets its color.
	 */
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
	 * Gives the first cell of the path state 2 and every later cell state 1.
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
	 * Spreads hue by path position: in a path of 4, the cell at i = 1 gets hue 1 / 4 * 360 = 90.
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

	/**
	 * Side of the square grid area in pixels, the smaller of width and height after layout.
	 */
	protected int viewSize;

	protected int gridLength;
	/**
	 * Indexed [column][row]; empty until the first initNodes, which resetNodes and applyHighlight
	 * check for.
	 */
	protected PatternCell[][] nodes;

	/**
	 * Cells already on practicePath, so passing over a cell again does not add it twice; lookups
	 * rely on Point equality.
	 */
	protected Set<Point> practiceVisited;
	protected List<Point> practicePath;
	protected boolean practiceMode;
	protected HighlightStyle highlightMode;

	/**
	 * The pattern a finished practice path is compared against, and the one shown when practice
	 * mode is off.
	 */
	protected List<Point> pattern;
	protected Point currentPoint;
	/**
	 * Scratch cell reused for every touch event; a copy is stored whenever a cell is added.
	 */
	protected Point hitCell;
	protected boolean drawingInProgress;
	protected boolean complete;

	protected Paint paint;

	protected HighlightStyle wrongMode;
	protected HighlightStyle correctMode;

	protected int cellSize;

	/**
	 * Distance in pixels from a cell center within which a touch counts as a hit: half the node
	 * size.
	 */
	protected int hitRadius;

	protected Handler handler;
	protected Vibrator vibrator;
	protected boolean tactileFeedback;

	private PatternListener patternListener;

	final Context context;
    Bitmap heartBitmap;
    Bitmap borderBitmap;

	@SuppressWarnings("fallthrough")
	public LockPatternView(Context context, AttributeSet attrs) {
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

	public void releaseBitmaps() {
        heartBitmap.recycle();
        borderBitmap.recycle();
	}

    /**
     * Rebuilds every cell from viewSize and gridLength. For a 300 px view and a 3 x 3 grid,
     * cellSize is 100, the node size 75, the line width 15 and hitRadius 37; the cast binds before
     * the multiplication, so the bitmaps become (int) 75.0 * 2 = 150 px squares.
     */
    private void initNodes() {
		nodes = new PatternCell[gridLength][gridLength];
		cellSize = viewSize / gridLength;
		float nodeSize = cellSize * NODE_SIZE_RATIO;
		paint.setStrokeWidth(nodeSize * STROKE_RATIO);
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

        if(f2.exists()){
            borderBitmap = BitmapFactory.decodeFile(f2.getAbsolutePath());
        }else{
            borderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mask_16);
		}

        int size = (int) nodeSize*2;
        heartBitmap = Bitmap.createScaledBitmap(heartBitmap, size, size, true);
        borderBitmap = Bitmap.createScaledBitmap(borderBitmap, size, size, true);

		hitRadius = (int) (nodeSize / 2);
		int halfCell = cellSize / 2;
		long start = System.currentTimeMillis();
		for (int i = 0; i < gridLength; ++i) {
			for (int j = 0; j < gridLength; ++j) {
				// Once the loop has run for SLOW_FRAME_MS, CacheTrimmer.trim is called on every
				// remaining iteration.
				if (System.currentTimeMillis() - start >= SLOW_FRAME_MS) {
					CacheTrimmer.trim(getContext());
				}

				// Centers follow column j and row i, so with cellSize 100 the cell in column 2,
				// row 0 sits at (250, 50).
				Point current = new Point(j * cellSize + halfCell, i * cellSize
						+ halfCell);
				nodes[j][i] = new PatternCell(context, nodeSize, current, true, heartBitmap, borderBitmap);

				// The per-cell image is found by flat index gridLength * column + row, the same
				// numbering SetPatternView.setNodeImage splits.
				File fileCropPath = new File(context.getFilesDir() + "/pattern/", "cropped" + (gridLength * j + i));
				if (fileCropPath.exists()) {
					nodes[j][i].setImagePath(fileCropPath.getPath());
				}
			}
		}

		// In practice mode the stored pattern stays unhighlighted so only the user's path shows.
		if (!practiceMode) {
			applyHighlight(pattern, highlightMode);
		}
	}

	/**
	 * Returns only the listed cells to state 0; every point must be valid for the current grid.
	 * Before the first layout there are no nodes, and initNodes later applies the pattern.
	 */
	private void resetNodes(List<Point> points) {
		if (nodes.length == 0)
			return;
		for (Point point : points) {
			nodes[point.x][point.y].setState(0);
		}
	}

	/**
	 * Sets each listed cell's state from the style and gives every cell but the last the angle of
	 * the vector from the next cell's center to its own; for centers (50, 50) then (150, 50),
	 * atan2(0, -100) gives pi.
	 */
	private void applyHighlight(List<Point> points, HighlightStyle highlight) {
		if (nodes.length == 0)
			return;
		for (int i = 0; i < points.size(); ++i) {
			Point current = points.get(i);
			PatternCell node = nodes[current.x][current.y];
			node.setState(highlight.getNodeState(node, i, points.size(),
					current.x, current.y, gridLength));
			if (i < points.size() - 1) {
				Point next = points.get(i + 1);
				Point currentCenter = nodes[current.x][current.y].getCenter();
				Point nextCenter = nodes[next.x][next.y].getCenter();
				float angle = (float) Math.atan2((currentCenter.y - nextCenter.y),
						(currentCenter.x - nextCenter.x));
				nodes[current.x][current.y].setAngle(angle);
			}
		}
	}

	/**
	 * Marks the new cell with state 1 and, when the path is not empty, turns the previous last
	 * cell toward it by the same angle rule as applyHighlight, then appends it.
	 */
	private void addCell(List<Point> path, Point connectMe) {
		PatternCell node = nodes[connectMe.x][connectMe.y];
		node.setState(1);
		if (path.size() > 0) {
			Point previous = path.get(path.size() - 1);
			PatternCell prevNode = nodes[previous.x][previous.y];
			Point previousCenter = prevNode.getCenter();
			Point currentCenter = node.getCenter();
			float angle = (float) Math.atan2(previousCenter.y - currentCenter.y,
					previousCenter.x - currentCenter.x);
			prevNode.setAngle(angle);
		}

		path.add(connectMe);
	}

	public boolean isComplete() {
		return complete;
	}

	/**
	 * List equality compares points in order, so the right cells drawn in another order get
	 * WrongMode.
	 */
	private void finishPattern() {
		complete = true;
		HighlightStyle correctnessModifier = practicePath.equals(pattern) ? correctMode
				: wrongMode;
		applyHighlight(practicePath, correctnessModifier);
		if (patternListener != null)
			patternListener.onPatternComplete(practicePath);
	}

	/**
	 * Expects practice mode to have been turned on, since that creates practicePath and
	 * practiceVisited. The cells are reset before the list is cleared, because the reset walks
	 * that list.
	 */
	public void clearPattern() {
		resetNodes(practicePath);
		practicePath.clear();
		practiceVisited.clear();
		complete = false;
		if (patternListener != null)
			patternListener.onPatternReset();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Lines are drawn before the cells so each cell is painted over the segments that meet it.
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
			// While the finger is down, a last segment follows it from the newest cell to the
			// touch point.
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

		// Outside practice mode the grid takes no input and leaves events to the View default.
		if (!practiceMode) {
			return super.onTouchEvent(event);
		}

		switch (event.getAction()) {
		// Touching again after a finished attempt clears it first, so each gesture starts with an
		// empty path.
		case MotionEvent.ACTION_DOWN:
			handled = true;
			if (complete) {
				clearPattern();
			}
			if (patternListener != null)
				patternListener.onPatternStart();
			drawingInProgress = true;
			// Fall through

		case MotionEvent.ACTION_MOVE:
			// Reached on moves and, through the fall-through, on the first touch, so the
			// touch-down point itself can select a cell.
			float x = event.getX();
			float y = event.getY();

			currentPoint.x = (int) x;
			currentPoint.y = (int) y;
			// Pixels map to a cell by integer division: with cellSize 100, a touch at (130, 260)
			// maps to column 1, row 2.
			hitCell.x = (int) x / cellSize;
			hitCell.y = (int) y / cellSize;

			if (hitCell.x >= 0 && hitCell.x < gridLength && hitCell.y >= 0
					&& hitCell.y < gridLength) {
				Point cellCenter = nodes[hitCell.x][hitCell.y].getCenter();
				// A cell is taken only when the touch is inside its hit circle and the cell is not
				// yet on the path: (130, 260) is about 22 px from the center (150, 250), below a
				// hitRadius of 37.
				if ((int) Math.sqrt(Math.pow(x - cellCenter.x, 2)
						+ Math.pow(y - cellCenter.y, 2)) < hitRadius
						&& !practiceVisited.contains(hitCell)) {
					if (tactileFeedback)
						vibrator.vibrate(VIBRATE_MS);
					// A copy is stored because hitCell changes on the next event.
					Point pCopy = new Point(hitCell);
					addCell(practicePath, pCopy);
					practiceVisited.add(pCopy);
				}
			}
			handled = true;
			break;
		// Lifting always finishes the attempt; if no cell was hit, an empty path is compared with
		// the pattern.
		case MotionEvent.ACTION_UP:
			drawingInProgress = false;
			finishPattern();
			handled = true;
			break;
		}
		if (handled)
			invalidate();

		return handled ? handled : super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Try to get width/height from the parent
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentWMode = MeasureSpec.getMode(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		int parentHMode = MeasureSpec.getMode(heightMeasureSpec);
		int theWidth;
		int theHeight;
		// The view is always measured square: the only bounded side, the smaller side when both
		// are bounded, or DEFAULT_SIZE when neither is.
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
		// The smaller side is used so the square grid fits inside the view.
		viewSize = Math.min(w, h);
		initNodes();
		if (!practiceMode) {
			applyHighlight(pattern, highlightMode);
		}
	}

	/**
	 * The old pattern's cells are reset before the new one is applied, so cells shared by both
	 * stay highlighted; every new point must lie inside the current grid.
	 */
	public void setPattern(List<Point> points) {
		resetNodes(pattern);
		applyHighlight(points, highlightMode);
		pattern = points;
	}

	public List<Point> getPattern() {
		return pattern;
	}

	/**
	 * The stored pattern is dropped because its points may lie outside the new grid; cells are
	 * rebuilt with the last measured viewSize.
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
	 * With modifyPractice false the stored pattern is recolored at once; otherwise the mode is
	 * only stored, and is applied when practice mode is turned off or the cells are rebuilt
	 * outside practice mode.
	 */
	public void applyHighlightMode(HighlightStyle mode, boolean modifyPractice) {
		highlightMode = mode;
		if (!modifyPractice) {
			applyHighlight(pattern, highlightMode);
		}
	}

	public HighlightStyle getHighlightMode() {
		return highlightMode;
	}

	/**
	 * Turning it on starts a fresh path and visited set and blanks the pattern's cells; turning it
	 * off blanks the practice cells and highlights the stored pattern again.
	 */
	public void setPracticeMode(boolean value) {
		complete = false;
		practiceMode = value;
		if (value) {
			practicePath = new ArrayList<Point>();
			practiceVisited = new HashSet<Point>();
			resetNodes(pattern);
		} else {
			resetNodes(practicePath);
			applyHighlight(pattern, highlightMode);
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
	 * Walks a list of grid cells and yields their pixel centers for onDraw; removal is not
	 * supported.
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
