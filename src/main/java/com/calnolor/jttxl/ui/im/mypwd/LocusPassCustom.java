package com.calnolor.jttxl.ui.im.mypwd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.ui.im.mypwd.util.MathUtil;
import com.calnolor.jttxl.ui.im.mypwd.util.Point;
import com.calnolor.jttxl.ui.im.mypwd.util.RoundUtil;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码：3×3 的点，手指依次连过的点组成密码（点的序号 0-8 连成的字符串），抬起手指时
 * 交给 OnCompleteListener。密码按用户保存（LoginUtil.saveLocusPassword），存的是摘要。
 */
public class LocusPassCustom extends View {

	public interface OnCompleteListener {
		void onComplete(String password);
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_CHECK = 1;
	private static final int STATE_ERROR = 2;

	/**
	 * Points are indexed row by row: point i is in column i % 3 and row i / 3. The password is
	 * these digits in touch order, e.g. an L shape 0,3,6,7 gives "0367".
	 */
	private final Point[] points = new Point[9];
	private final int[] pointStates = new int[9];
	private final List<Integer> selected = new ArrayList<Integer>();
	private float radius;
	private float moveX = -1;
	private float moveY = -1;
	private boolean drawing = false;
	private boolean inited = false;

	/** 设置手势的第一次绘制（确认时为 false） */
	private boolean firstStep = true;
	/** 为 true 时画完立即清除 */
	private boolean resetMode = false;

	private OnCompleteListener completeListener;
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Runnable clearTask = new Runnable() {
		@Override
		public void run() {
			clearPassword();
		}
	};

	public LocusPassCustom(Context context) {
		super(context);
	}

	public LocusPassCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LocusPassCustom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The grid is a centred square of side min(width, height). For example, a 900×1200 view gives
	 * side 900, offsetY 150, cell 300, radius 75, circle stroke 12.5 and line stroke 25, and point
	 * 4 sits at (450, 600).
	 */
	private void initPoints() {
		int width = getWidth();
		int height = getHeight();
		float side = Math.min(width, height);
		float offsetX = (width - side) / 2f;
		float offsetY = (height - side) / 2f;
		float cell = side / 3f;
		radius = cell / 4f;
		for (int i = 0; i < 9; i++) {
			points[i] = new Point(offsetX + cell * (i % 3) + cell / 2f, offsetY + cell * (i / 3) + cell / 2f);
		}
		float stroke = radius / 6f;
		circlePaint.setStrokeWidth(stroke);
		linePaint.setStrokeWidth(stroke * 2);
		linePaint.setStyle(Paint.Style.STROKE);
		inited = true;
	}

	private int colorOf(int state) {
		if (state == STATE_ERROR) {
			return Color.parseColor("#E53935");
		}
		if (state == STATE_CHECK) {
			return firstStep ? Color.parseColor("#2196F3") : Color.parseColor("#43A047");
		}
		return Color.parseColor("#9E9E9E");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Layout is done lazily here and in onTouchEvent because the width and height are only
		// known after layout.
		if (!inited) {
			initPoints();
		}
		// The line takes the error colour when any chosen point is in error state, which
		// clearPassword(delay) sets.
		boolean error = false;
		for (int i : selected) {
			if (pointStates[i] == STATE_ERROR) {
				error = true;
			}
		}
		linePaint.setColor(colorOf(error ? STATE_ERROR : STATE_CHECK));
		for (int i = 1; i < selected.size(); i++) {
			Point a = points[selected.get(i - 1)];
			Point b = points[selected.get(i)];
			canvas.drawLine(a.x, a.y, b.x, b.y, linePaint);
		}
		// The segment to the finger is drawn only while dragging and after a move. moveX of -1
		// means no position yet.
		if (drawing && !selected.isEmpty() && moveX >= 0) {
			Point last = points[selected.get(selected.size() - 1)];
			canvas.drawLine(last.x, last.y, moveX, moveY, linePaint);
		}
		for (int i = 0; i < 9; i++) {
			Point p = points[i];
			circlePaint.setColor(colorOf(pointStates[i]));
			circlePaint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(p.x, p.y, radius, circlePaint);
			if (pointStates[i] != STATE_NORMAL) {
				circlePaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(p.x, p.y, radius / 3f, circlePaint);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Forces the points to be recomputed for the new size on the next draw or touch.
		inited = false;
	}

	private int pointAt(float x, float y) {
		for (int i = 0; i < 9; i++) {
			if (RoundUtil.isInsideCircle(x, y, radius, points[i].x, points[i].y)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!inited) {
			initPoints();
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new gesture cancels a pending delayed clear, so it cannot wipe the new
				// drawing.
				removeCallbacks(clearTask);
				clearSelection();
				drawing = true;
				addPoint(pointAt(x, y));
				break;
			case MotionEvent.ACTION_MOVE:
				if (drawing) {
					int index = pointAt(x, y);
					if (index >= 0 && !selected.isEmpty()) {
						// 跳过中间的点时把中间点也连上
						int last = selected.get(selected.size() - 1);
						Point a = points[last];
						Point b = points[index];
						// Adjacent points are exactly cell = 4 × radius apart, so this only passes
						// when a point is jumped. For example, going 0→2 adds 1 and going 0→8 adds
						// 4, in order before the target.
						int middle = pointAt((a.x + b.x) / 2f, (a.y + b.y) / 2f);
						if (middle >= 0 && middle != last && middle != index
								&& MathUtil.distance(a.x, a.y, b.x, b.y) > radius * 4) {
							addPoint(middle);
						}
					}
					// addPoint ignores -1 and points already chosen, so each point appears at most
					// once.
					addPoint(index);
					moveX = x;
					moveY = y;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (drawing) {
					drawing = false;
					moveX = -1;
					moveY = -1;
					// The password is read before resetMode clears the selection.
					String password = getPassword();
					if (resetMode) {
						clearSelection();
					}
					// A touch that hit no point gives "", and the listener is not called.
					if (password.length() > 0 && completeListener != null) {
						completeListener.onComplete(password);
					}
				}
				break;
			default:
				break;
		}
		invalidate();
		// Returning true keeps the move and up events of this gesture coming to this view.
		return true;
	}

	private void addPoint(int index) {
		if (index >= 0 && !selected.contains(index)) {
			selected.add(index);
			pointStates[index] = STATE_CHECK;
		}
	}

	private String getPassword() {
		StringBuilder sb = new StringBuilder();
		for (int i : selected) {
			sb.append(i);
		}
		return sb.toString();
	}

	private void clearSelection() {
		selected.clear();
		for (int i = 0; i < 9; i++) {
			pointStates[i] = STATE_NORMAL;
		}
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.completeListener = listener;
	}

	public void setFirstStep(boolean firstStep) {
		this.firstStep = firstStep;
		invalidate();
	}

	public void setResetMode(boolean resetMode) {
		this.resetMode = resetMode;
	}

	/** 清除画出的手势 */
	public void clearPassword() {
		removeCallbacks(clearTask);
		clearSelection();
		invalidate();
	}

	/** 以错误颜色显示画出的手势，delay 毫秒后清除 */
	public void clearPassword(long delay) {
		for (int i : selected) {
			pointStates[i] = STATE_ERROR;
		}
		invalidate();
		// Any earlier pending clear is dropped, so only one is ever queued.
		removeCallbacks(clearTask);
		postDelayed(clearTask, delay);
	}

	public void clearPasswordDelayed(long delay) {
		clearPassword(delay);
	}

	/** 验证通过后复位 */
	public void reset() {
		clearPassword();
	}

	/**
	 * Stores the hex SHA-256 of the digit string. verifyPassword compares against the same digest,
	 * and an empty or missing saved value never matches.
	 */
	public void savePassword(String userKey, String password) {
		LoginUtil.saveLocusPassword(userKey, digest(password));
	}

	public boolean verifyPassword(String userKey, String password) {
		String saved = LoginUtil.getLocusPassword(userKey);
		return saved != null && saved.length() > 0 && saved.equals(digest(password));
	}

	private static String digest(String password) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				// Each byte becomes two lowercase hex digits, giving 64 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return password;
		}
	}
}
