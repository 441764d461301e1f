/*
 * Progress bar that draws its percentage as text plus a marker image riding above it. The
 * constructor reads the TextProgressBar attributes for text colour and size and scales a drawable
 * to a square of the pro_w dimension. setProgress refreshes the fraction and label, and onDraw
 * places the label at the filled end with the marker over it. onDraw reads the label, so
 * setProgress must have run first.
 */
package com.soldavia.multimeter.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.soldavia.multimeter.lib.R;

/**
 * 带百分比文字的ProgressBar
 **/
public class TextProgressBarEx extends ProgressBar {
    private Paint mPaint;
    private String text;
    private float rate;
    private Bitmap bmPro;
    int wPro;

    public TextProgressBarEx(Context context, AttributeSet attrs) {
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

        bmPro = BitmapFactory.decodeResource(getResources(), R.drawable.icon_jiaodian_n);
        // The dimension is truncated to whole pixels and used for both sides, so the marker is
        // square.
        wPro = (int) this.getResources().getDimension(R.dimen.pro_w);
        bmPro = Bitmap.createScaledBitmap(bmPro, wPro, wPro, true);
    }

    @Override
    public synchronized void setProgress(int progress) {
        setText(progress);
        super.setProgress(progress);

    }

    private void setText(int progress) {
        // Float division then truncation: progress 2 of max 3 gives 0.666 and the label "66%".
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
        // The label's right edge meets the fill end: width 300 at rate 0.25 with a 25px label
        // gives x 50.
        int xPos = (int) (getWidth() * rate) - rectText.width();
        if (xPos == this.getWidth())
            xPos = this.getWidth() - rectBound.right;
        int yPos = getHeight() / 2 - rectBound.top - (rectText.height() / 2);

        canvas.drawText(text, xPos, yPos, mPaint);

        // The left edge shares the label's x and the bottom edge sits on the text baseline, so the
        // wPro-tall marker stands directly above the label.
        canvas.drawBitmap(bmPro, xPos, yPos - wPro, null);//画图片
    }
}
