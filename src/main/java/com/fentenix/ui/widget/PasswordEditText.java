package com.fentenix.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Entry for the six-digit pay password: digits only, at most six, drawn as six boxes with a dot
 * for each digit typed. The hub screens submit once the sixth digit is in.
 */
public class PasswordEditText extends EditText {

    /**
     * One limit for both the input filter and the number of boxes drawn.
     */
    private static final int LENGTH = 6;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();

    public PasswordEditText(Context context) {
        super(context);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Replaces any filters set from XML. Longer input, such as a paste, is cut to six digits.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        // No caret and no long-press menu, so the text cannot be selected or edited in the middle.
        setCursorVisible(false);
        setLongClickable(false);
        // The boxes are drawn in onDraw, so the default background is removed.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        // A border one dp wide.
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(Color.GRAY);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.BLACK);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // The caret always stays at the end, so digits are only added or removed there.
        CharSequence text = getText();
        // Moves any selection or tap position to the end. The return skips super because
        // setSelection calls back here with the end position.
        if (text != null && (selStart != text.length() || selEnd != text.length())) {
            setSelection(text.length());
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The digits themselves are never drawn, only the boxes and one dot per digit.
        float half = borderPaint.getStrokeWidth() / 2;
        // The stroke is centred on the box edges, so insetting by half the stroke keeps the outer
        // lines inside the view. At 600 px wide with a 1 px stroke, each cell is (600 - 1) / 6,
        // about 99.8 px.
        float cell = (getWidth() - 2 * half) / LENGTH;
        float height = getHeight() - 2 * half;
        // The length filter keeps this at six at most, so at most six dots are drawn.
        int filled = getText() == null ? 0 : getText().length();
        // Dot size follows the smaller side of a cell, e.g. radius 12 for 96 px square cells.
        float radius = Math.min(cell, height) / 8;
        for (int i = 0; i < LENGTH; i++) {
            box.set(half + i * cell, half, half + (i + 1) * cell, half + height);
            canvas.drawRect(box, borderPaint);
            if (i < filled) {
                canvas.drawCircle(box.centerX(), box.centerY(), radius, dotPaint);
            }
        }
    }
}
