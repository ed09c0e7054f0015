package com.calnolor.jttxl.sign;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 签到日历：画出一个月（周日开头，7 列），已签到或标记过的日子画圆点，当天加框。
 */
public class KCalendar extends View {

	private static final int COLUMNS = 7;
	private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

	private int calendarYear;
	/** 1-12 */
	private int calendarMonth;
	private int today;
	/** 标记的日期 yyyy-M-d */
	private final Set<String> marks = new HashSet<String>();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint todayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public KCalendar(Context context) {
		this(context, null);
	}

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		Calendar now = Calendar.getInstance();
		calendarYear = now.get(Calendar.YEAR);
		calendarMonth = now.get(Calendar.MONTH) + 1;
		today = now.get(Calendar.DAY_OF_MONTH);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		markPaint.setColor(Color.rgb(0xF5, 0x9A, 0x23));
		todayPaint.setColor(Color.rgb(0x2D, 0x8C, 0xF0));
		todayPaint.setStyle(Paint.Style.STROKE);
		todayPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public int getCalendarYear() {
		return calendarYear;
	}

	public int getCalendarMonth() {
		return calendarMonth;
	}

	/**
	 * 标记一些日子
	 *
	 * @param dates 日期，yyyy-MM-dd 或 yyyy-M-d
	 * @param id    标记样式（只有一种）
	 */
	public void addMarks(List<String> dates, int id) {
		if (dates != null) {
			for (String date : dates) {
				String key = normalize(date);
				if (key != null) {
					marks.add(key);
				}
			}
		}
		invalidate();
	}

	/**
	 * 显示某月的签到情况。signInfo 是本月已签到的日子：逗号分隔的日号或日期，
	 * 或者每天一位的 0/1 串（第 i 位为第 i+1 天）。
	 */
	public void setSignInfo(int year, int month, int day, String signInfo) {
		calendarYear = year;
		calendarMonth = month;
		today = day;
		if (signInfo != null) {
			String info = signInfo.trim();
			if (info.matches("[01]+")) {
				for (int i = 0; i < info.length(); i++) {
					if (info.charAt(i) == '1') {
						marks.add(year + "-" + month + "-" + (i + 1));
					}
				}
			} else {
				for (String token : info.split("[,;\\s]+")) {
					if (token.length() == 0) {
						continue;
					}
					if (token.matches("\\d{1,2}")) {
						marks.add(year + "-" + month + "-" + Integer.parseInt(token));
					} else {
						String key = normalize(token);
						if (key != null) {
							marks.add(key);
						}
					}
				}
			}
		}
		invalidate();
	}

	private static String normalize(String date) {
		if (date == null) {
			return null;
		}
		String[] parts = date.trim().split("-");
		if (parts.length != 3) {
			return null;
		}
		try {
			return Integer.parseInt(parts[0]) + "-" + Integer.parseInt(parts[1]) + "-" + Integer.parseInt(parts[2]);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cell = width / COLUMNS;
		setMeasuredDimension(width, cell * 7);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int cell = getWidth() / COLUMNS;
		if (cell <= 0) {
			return;
		}
		float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
		for (int i = 0; i < COLUMNS; i++) {
			canvas.drawText(WEEK[i], cell * i + cell / 2f, cell / 2f - textOffset, textPaint);
		}
		Calendar c = Calendar.getInstance();
		c.set(calendarYear, calendarMonth - 1, 1);
		int firstColumn = c.get(Calendar.DAY_OF_WEEK) - 1;
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d = 1; d <= days; d++) {
			int index = firstColumn + d - 1;
			float cx = cell * (index % COLUMNS) + cell / 2f;
			float cy = cell * (1 + index / COLUMNS) + cell / 2f;
			if (marks.contains(calendarYear + "-" + calendarMonth + "-" + d)) {
				canvas.drawCircle(cx, cy + cell / 3f, cell / 12f, markPaint);
			}
			if (d == today) {
				canvas.drawCircle(cx, cy, cell / 2.5f, todayPaint);
			}
			canvas.drawText(String.valueOf(d), cx, cy - textOffset, textPaint);
		}
	}
}
