/*
 * A TextView subclass that adds nothing of its own. Its three constructors pass straight through,
 * so it can be created in code or inflated from layout XML with or without a style.
 */
package jp.ne.telronor.apps.kagu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ExTextView extends TextView {
	public ExTextView(Context context) {
		super(context);
	}

	public ExTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
