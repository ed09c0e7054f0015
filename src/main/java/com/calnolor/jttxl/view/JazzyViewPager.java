package com.calnolor.jttxl.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * 带翻页特效的 ViewPager：特效用 PageTransformer 实现（平移、立方体、翻转、堆叠、缩放、旋转、手风琴）
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut, RotateUp, RotateDown, Accordion
	}

	private TransitionEffect effect = TransitionEffect.Standard;
	/**
	 * Position to page object; entries are never removed here.
	 */
	private final Map<Integer, Object> objects = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		this(context, null);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// false keeps the normal page drawing order.
		setPageTransformer(false, new EffectTransformer());
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.effect = effect == null ? TransitionEffect.Standard : effect;
	}

	public TransitionEffect getTransitionEffect() {
		return effect;
	}

	/**
	 * 记下某位置的页面（由适配器在 instantiateItem 时调用）
	 */
	public void setObjectForPosition(Object object, int position) {
		objects.put(position, object);
	}

	public Object findObjectForPosition(int position) {
		return objects.get(position);
	}

	private class EffectTransformer implements PageTransformer {
		@Override
		public void transformPage(View page, float position) {
			float width = page.getWidth();
			float height = page.getHeight();
			// Every property is reset first, since a page keeps what an earlier call set;
			// otherwise a previous rotation, scale or alpha would stick.
			page.setAlpha(1f);
			page.setTranslationX(0f);
			page.setRotation(0f);
			page.setRotationX(0f);
			page.setRotationY(0f);
			page.setScaleX(1f);
			page.setScaleY(1f);
			page.setPivotX(width / 2);
			page.setPivotY(height / 2);
			// Pages fully off screen (|position| >= 1) keep the reset values.
			if (position <= -1f || position >= 1f) {
				return;
			}
			switch (effect) {
				case Tablet:
					page.setRotationY(30f * position);
					break;
				case CubeIn:
					// The cube turns about the edge shared with the neighbouring page.
					page.setPivotX(position > 0 ? 0 : width);
					page.setRotationY(-90f * position);
					break;
				case CubeOut:
					page.setPivotX(position > 0 ? 0 : width);
					page.setRotationY(90f * position);
					break;
				case FlipVertical:
					// Cancels the pager's slide so the page turns in place; it is hidden past
					// half-way so its back is not seen.
					page.setTranslationX(-position * width);
					page.setRotationX(180f * position);
					page.setAlpha(Math.abs(position) < 0.5f ? 1f : 0f);
					break;
				case FlipHorizontal:
					page.setTranslationX(-position * width);
					page.setRotationY(180f * position);
					page.setAlpha(Math.abs(position) < 0.5f ? 1f : 0f);
					break;
				case Stack:
					if (position > 0) {
						// Only the page on the right is held in place while the current page
						// slides away.
						page.setTranslationX(-position * width);
					}
					break;
				case ZoomIn:
					// E.g. position 0.5 gives scale 0.75.
					float in = 1f - Math.abs(position) * 0.5f;
					page.setScaleX(in);
					page.setScaleY(in);
					break;
				case ZoomOut:
					float out = 1f + Math.abs(position) * 0.5f;
					page.setScaleX(out);
					page.setScaleY(out);
					// Fades out as it grows; e.g. position 0.5 gives scale 1.5 and alpha 0.5.
					page.setAlpha(1f - Math.abs(position));
					break;
				case RotateUp:
					page.setPivotY(0);
					page.setRotation(-15f * position);
					break;
				case RotateDown:
					page.setPivotY(height);
					page.setRotation(15f * position);
					break;
				case Accordion:
					page.setPivotX(position < 0 ? 0 : width);
					page.setScaleX(1f - Math.abs(position));
					break;
				default:
					break;
			}
		}
	}
}
