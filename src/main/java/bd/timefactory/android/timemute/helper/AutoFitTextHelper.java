package bd.timefactory.android.timemute.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shrinks a TextView's text size in px until the text fits its width. The size never goes above
 * maxTextSize or below minTextSize.
 */
public class AutoFitTextHelper {
	/** Default min text size */
	private static final int DEFAULT_MIN_TEXT_SIZE = 8;
	private static final float PRECISION = 0.5f;

	/**
	 * 텍스트 뷰 요소
	 */
	private TextView textView;

	private float maxTextSize;
	private float minTextSize;

	private float precision;
	private Paint paint;

	private int maxWidth;
	/**
	 * -2 means the width is not yet computed. Once it holds any other value,
	 * setComponentDrawableWidth does nothing.
	 */
	private int drawableWidth = -2;

	private boolean inited;

	public AutoFitTextHelper(TextView textView) {
		this.textView = textView;
		init();
	}

	/**
	 * 미리 계산된 결과를 재사용하기 위해 지정.
	 * @param button - 해당 버튼의 컴파운드 드로어블이 너비값을 얻어와 설정합니다.
	 */
	public void setComponentDrawableWidth(Button button) {
		if (this.drawableWidth <= -2) {
			//버튼 자동 크기를 위해 컨퍼런스의 요소의 데이터 크기를 미리 구합니다.
			this.drawableWidth = 0;
			Drawable[] drawables = button.getCompoundDrawables();
			int drawableCareCount = 0;
			for (int i = 0; i < drawables.length; i++) {
				Drawable draw = drawables[i];
				// Even indexes are the left and right drawables, so only horizontal drawables
				// count toward the width.
				if (draw != null && i % 2 != 1) {
					int eachWidth = draw.getIntrinsicWidth();
					if (eachWidth > 0) {
						drawableWidth += eachWidth;
						drawableCareCount ++;
					}
				}
			}

			if (this.drawableWidth == -2) {
				//버튼을 못구해왔다면 너비에서는 제외시켜줍니다.
				this.drawableWidth = -1;
			}
			else if (drawableCareCount > 0) {
				// Drawable padding, when positive, is added once. Otherwise the left and right
				// compound paddings are added.
				if (button.getCompoundDrawablePadding() > 0) {
					//패딩이 지정되어있다면 지정된 패딩을 구합니다.
					drawableWidth += button.getCompoundDrawablePadding();
				}
				else {
					//지정되어 있지 않다면 글자패딩을 더해줍니다.
					this.drawableWidth += button.getCompoundPaddingLeft();
					this.drawableWidth += button.getCompoundPaddingRight();
				}
			}
		}
	}

	/**
	 * Initialize default values.
	 */
	private void init() {
		minTextSize = DEFAULT_MIN_TEXT_SIZE;
		precision = PRECISION;
		paint = new Paint();
	}

	/**
	 * Get min text size.
	 * 
	 * @return Min text size
	 */
	public float getMinTextSize() {
		return minTextSize;
	}

	/**
	 * Set min text size.
	 * 
	 * @param minTextSize
	 *            - Text size
	 */
	public void setMinTextSize(int minTextSize) {
		this.minTextSize = minTextSize;
	}

	/**
	 * Get max text size.
	 * 
	 * @return - Max text size
	 */
	public float getMaxTextSize() {
		return maxTextSize;
	}

	/**
	 * Set max text size for the view.
	 * 
	 * @param maxTextSize
	 *            - Text size
	 */
	public void setMaxTextSize(int maxTextSize) {
		this.maxTextSize = maxTextSize;
		inited = true;
	}

	/**
	 * Get precision.
	 * 
	 * @return - Precision
	 */
	public float getPrecision() {
		return precision;
	}

	/**
	 * Set Precision.
	 * 
	 * @param precision
	 *            - Precision value
	 */
	public void setPrecision(float precision) {
		this.precision = precision;
	}

	/**
	 * 뷰에 설정된 최대 사이즈를 측정
	 */
	private void initMaxTextSizeIfNotInited() {
		// Runs once, and not at all after setMaxTextSize.
		if (!inited) {
			maxTextSize = textView.getTextSize();
			inited = true;
		}
	}

	/**
	 * Resize text
	 * 
	 * @param text
	 *            - Text to size
	 * @param textWidth
	 *            - Width of the text view
	 */
	private void refitText(String text, int textWidth) {
		// A nonzero maxWidth overrides whatever width the caller passes.
		if (maxWidth != 0) textWidth = maxWidth;
		// A width of 0 or less (not yet measured) leaves the text size untouched.
		if (textWidth > 0) {
			initMaxTextSizeIfNotInited();
			Context ctx = textView.getContext();
			Resources res = Resources.getSystem();
			//Get available widht.
			int availableWidth = textWidth - textView.getPaddingLeft() - textView.getPaddingRight();
			// Only positive drawable widths are subtracted, so the -2 and -1 markers are ignored.
			if (drawableWidth > 0) availableWidth -= drawableWidth;
			float size = maxTextSize;
			float high = maxTextSize;
			float low = 0;
			if (ctx != null)
				res = ctx.getResources();

			paint.set(textView.getPaint());
			paint.setTextSize(size);

			// Resize text if it is wider than the available width.
			if (paint.measureText(text) > availableWidth) {
				size = getTextSize(res, text, availableWidth, low, high);
				if (size < minTextSize)
					size = minTextSize;
			}
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	/**
	 * Measures the text sizes.
	 * 
	 * @param res
	 *            - Resources.
	 * @param text
	 *            - Text to size
	 * @param availableWidth
	 *            - Available width of the text
	 * @param low
	 *            - Min text size
	 * @param high
	 *            - Max text size
	 * @return - Optimal text size;
	 */
	private float getTextSize(Resources res, String text, float availableWidth, float low, float high) {
		// Binary search on size. With high 40: mid 20; if too wide, search 0..20, otherwise
		// 20..40. It stops once the range is below precision (0.5) and returns low, the largest
		// size seen to fit, or 0.
		float mid = (low + high) / 2;
		// COMPLEX_UNIT_PX returns mid unchanged, so sizes stay in pixels.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, res.getDisplayMetrics()));
		float textWidth = paint.measureText(text);

		if ((high - low) < precision) {
			return low;
		} else if (textWidth > availableWidth) {
			// Shrink low region.
			return getTextSize(res, text, availableWidth, low, mid);
		} else if (textWidth < availableWidth) {
			// Increase size
			return getTextSize(res, text, availableWidth, mid, high);
		} else {
			return mid;
		}
	}

	/**
	 * Re size the font if the length of text is greater than the view width.
	 */

	public void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
		// Uses the view's current width, which is 0 before layout, so no refit happens then.
		refitText(text.toString(), textView.getWidth());
	}

	/**
	 * Resize the font if the view's size changes.
	 */

	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only width changes trigger a refit.
		if (w != oldw) {
			refitText(this.textView.getText().toString(), w);
		}
	}

	/**
	 * 텍스트뷰가 셋업되는 단계에 실행
	 */
	public void measure(int widthMeasureSpec, int heightMeasureSpec) {
		int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);

		refitText(this.textView.getText().toString(), parentWidth);
	}

	/**
	 * 최대 측정폭 설정
	 * @param px 뷰의 최대 너비
	 */
	public void setAutoFitMaxWidth(int px) {
		this.maxWidth = px;
	}
}
