/*
 * Progress bar that draws its percentage as text on top of the bar. setProgress recomputes the
 * fraction and label before handing off to ProgressBar, and onDraw places the label so its right
 * edge sits at the filled position, centred vertically. onDraw reads that label, so setProgress
 * must have run first.
 */
package com.soldavia.multimeter.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.soldavia.multimeter.lib.R;

/**
 * 带百分比文字的ProgressBar
 **/
public class TextProgressBar extends ProgressBar {
    private Paint mPaint;
    private String text;
    private float rate;

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextProgressBar);
        int color = typedArray.getColor(R.styleable.TextProgressBar_PBtxtColor, 0);
        int txtSize = (int) typedArray.getDimension(R.styleable.TextProgressBar_PBtxtSize, 0);
        typedArray.recycle();
        if (color != 0) mPaint.setColor(color);
        if (txtSize != 0) mPaint.setTextSize(txtSize);
    }

    @Override
    public synchronized void setProgress(int progress) {
        setText(progress);
        super.setProgress(progress);

    }

    private void setText(int progress) {
        // Float division then truncation: progress 37 of max 200 gives rate 0.185 and the label
        // "18%".
        rate = progress * 1.0F / this.getMax();
        this.text = String.valueOf((int) (rate * 100)) + "%";

    }

    private Rect getTextRect(Paint paint, String str) {
        Rect rect = new Rect();
        paint.getTextBounds(str, 0, str.length(), rect);
        return rect;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rectBound = new Rect();
        mPaint.getTextBounds(text, 0, text.length(), rectBound);

        Rect rectText = getTextRect(mPaint, text);
        // Right-aligns the text to the end of the fill: width 400 at rate 0.5 with a 30px label
        // gives x 170.
        int xPos = (int) (getWidth() * rate) - rectText.width();
        if (xPos == this.getWidth())
            xPos = this.getWidth() - rectBound.right;
        // Bounds top is negative above the baseline, so with height 40, top -15 and text height 20
        // the baseline lands at 25, centring the glyphs.
        int yPos = getHeight() / 2 - rectBound.top - (rectText.height() / 2);

        canvas.drawText(text, xPos, yPos, mPaint);
    }
}
