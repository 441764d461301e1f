/*
 * Draws an oscilloscope-style chart: a 10×10 grid with Y labels on the left and time labels below,
 * plus a polyline of up to 11 samples from a shared list. onLayout turns the styled margins into
 * the grid size. onDraw paints the grid first, then the wave. The wave code reads the list under
 * WaveDataCenter's lock, picks the samples to show from pageIndex, and widens the vertical scale
 * when a sample exceeds the running maximum, which rewrites the Y labels. beginReflash starts a
 * Timer that posts redraws; stopReflash, also run on detach, ends it, and next/pre step through
 * pages of older samples.
 */
package com.soldavia.multimeter.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.soldavia.io.socket.Logger;
import com.soldavia.multimeter.lib.R;
import com.soldavia.multimeter.lib.utils.ToastHelper;
import com.soldavia.multimeter.lib.utils.UnitHelper;
import com.soldavia.multimeter.lib.utils.WaveDataCenter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GraphView extends View {

    /**
     * The grid has COL columns and ROW rows; the line at index 5 in each direction is drawn with
     * the mid-line paint, the others with the cell paint.
     */
    static final int COL=10,ROW=10;
    /**
     * Count of labels on each axis and of samples drawn per page; 11 samples one cell apart span
     * exactly the 10 columns.
     */
    public static final int MARK = 11;
    /**
     * Milliseconds per column: it sets the X labels (steps of 0.6 up to "6.0S") and the timer
     * period, 600 - 100 = 500 ms.
     */
    public int drawPeriodSpan = 600;//绘制图片周期
    float CELL_TABLE_W;//单元格宽
    float CELL_TABLE_H;//单元格高
    static final int POINT_SPAN_COUNT_X = 5;//每个cell标注线数
    static final int POINT_SPAN_COUNT_Y = 5;
    int WAVE_H;//波形高
    float H_X_MARGIN;//X坐标轴文字与X轴间边距
    float H_Y_MARGIN;//Y坐标轴文字与Y轴间边距
    private final Paint p_text_x = new Paint();
    private final TextPaint p_text_y_left = new TextPaint();

    boolean drawYTextLeft = true;//是否绘制Y轴左端文字
    float point_x_count = 50;//绘制横向个数
    float point_y_count = 50;//绘制纵向个数
    float point_x_step;//单步绘制X坐标间距
    float point_y_step;//单步绘制Y坐标间距
    float marginDrawLeft;//左边距
    float marginDrawRight;//右边距
    float marginDrawTop = 20;//上边距.默认20
    float marginDrawBottom;//下边距
    /**
     * Together with drawDataLength, the slice of datas drawn on each frame; drawWave recomputes
     * both every time.
     */
    int drawDataBegin=0;//开始绘制索引
    int drawDataLength=0;//数据绘制个数
    int viewHeight;//view view高度
    int viewWidth;//view 宽度
    int index = 0;
    int hDraw;
    int wDraw;
    /**
     * max is the largest absolute sample seen since reset; top = 1.2 × max is the value at the
     * grid's top edge, and -top is the value at its bottom edge.
     */
    float max = 0f;//最大值
    float top = 1;//最大绘制值
    int lastPageLeft = 0;//最后一个页未绘制个数
    private List<Float> datas;
    private float nowX;//当前X坐标
    private float nowY;//当前Y坐标
    boolean isLineFeed;
    /**
     * 是否采用定时器绘制,
     * true 是
     * false 通过postInvalidate绘制
     */
    boolean  isDrawWithFlash = false;
    /**
     * -1 means live view, showing the newest samples; otherwise a 1-based page where totalPage
     * holds the newest samples and 1 the oldest.
     */
    public int pageIndex=-1;
    public int totalPage=-1;
    Timer timer;
    TimerTask timerTask;

    private Paint mWavePaint;

    private Path mPath;

    /**
     * Eleven labels, from the top edge (index 0) to the bottom edge (index 10); they stay dashes
     * until setUnitYMarks first fills them.
     */
    String[] TextyLeft = { "-", "-", "-", "-", "-", "-", "-", "-","-","-","-" };


    /** X坐标刻度 */
    String[] Textx;

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public GraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Without attributes every style value takes its default.
     */
    public GraphView(Context context) {
        super(context);
        init(null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        logInfo("marginDrawBottom:"+marginDrawBottom + " H_X_MARGIN:" + H_X_MARGIN + " H_Y_MARGIN:" + H_Y_MARGIN);
        viewWidth = getWidth();
        viewHeight = getHeight();
        // Example: a 500 px tall view with top margin 20 and bottom margin 40 gives hDraw 440 and
        // a cell height of 44.
        hDraw = (int) (viewHeight - marginDrawBottom-marginDrawTop);
        wDraw = (int) (viewWidth - marginDrawLeft - marginDrawRight);
        CELL_TABLE_H = (hDraw * 1.0f / ROW);
        CELL_TABLE_W = (wDraw * 1.0f / COL);

        logCell("hDraw:"+hDraw+" wDraw:"+wDraw+" CELL_TABLE_H:"+CELL_TABLE_H+"CELL_TABLE_W:"+CELL_TABLE_W);


        WAVE_H = hDraw ;
        point_x_step = wDraw / point_x_count;
        point_y_step = WAVE_H / point_y_count;

    }

    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.GraphView);
        // Each dimension is truncated to an int, so the 1.5f defaults for the frame and mid-line
        // widths below become 1 px.
        marginDrawBottom = (int) typedArray.getDimension(R.styleable.GraphView_marginDrawBottom,0);
        marginDrawLeft = (int) typedArray.getDimension(R.styleable.GraphView_marginDrawLeft,0);
        marginDrawRight = (int) typedArray.getDimension(R.styleable.GraphView_marginDrawRight,0);
        int yTextMargin = (int) typedArray.getDimension(R.styleable.GraphView_yTextMargin,0);
        int xTextMargin = (int) typedArray.getDimension(R.styleable.GraphView_xTextMargin,0);
        int yTextSize = (int) typedArray.getDimension(R.styleable.GraphView_yTextSize,0);
        int xTextSize = (int) typedArray.getDimension(R.styleable.GraphView_xTextSize,0);
        int waveColor = typedArray.getColor(R.styleable.GraphView_waveColor, 0);
        // Line-feed mode, on unless the attribute says otherwise, draws the Y labels through
        // StaticLayout instead of a single drawText call.
        isLineFeed = typedArray.getBoolean(R.styleable.GraphView_isLineFeed, true);
        int frameColor = typedArray.getColor(R.styleable.GraphView_frameColor, 0);
        int cellColor = typedArray.getColor(R.styleable.GraphView_cellColor, 0);//单元格颜色
        int midLineColor = typedArray.getColor(R.styleable.GraphView_midLineColor, 0);//中线颜色
        int frameWidth = (int) typedArray.getDimension(R.styleable.GraphView_frameWidth,1.5f);
        int cellWidth = (int) typedArray.getDimension(R.styleable.GraphView_cellWidth,1f);
        int midLineWidth = (int) typedArray.getDimension(R.styleable.GraphView_midLineWidth,1.5f);
        int yTextColor = typedArray.getColor(R.styleable.GraphView_yTextColor, 0);//y轴文字颜色
        int xTextColor = typedArray.getColor(R.styleable.GraphView_xTextColor, 0);//x轴文字颜色
        typedArray.recycle();
        logInfo("frameColor:"+frameColor+" cellColor:"+cellColor);

        mWavePaint = new Paint();
        mWavePaint.setStyle(Paint.Style.STROKE);
        mWavePaint.setColor(waveColor);
        mWavePaint.setStrokeWidth(3f);
        mWavePaint.setAntiAlias(true);

        H_X_MARGIN = xTextMargin;
        H_Y_MARGIN = yTextMargin;

        // A color of 0 from the attributes means unset, so a grey default is used.
        p_text_x.setColor(xTextColor==0 ? Color.parseColor("#6A6A6A"):xTextColor);
        p_text_x.setAntiAlias(true);
        p_text_x.setTextSize(xTextSize);

        p_text_y_left.setColor(yTextColor==0 ? Color.parseColor("#6A6A6A"):yTextColor);
        p_text_y_left.setAntiAlias(true);
        p_text_y_left.setTextSize(yTextSize);
        // Right alignment makes the x passed to drawText the right edge of a Y label, so in that
        // mode the labels end H_Y_MARGIN left of the frame.
        p_text_y_left.setTextAlign(Paint.Align.RIGHT);

        mPath = new Path();
        p_rect = new Paint();
        if(frameColor!=0) {
            p_rect.setColor(frameColor);
        }else{
            p_rect.setColor(Color.argb(255, 188, 188, 188));
        }
        p_rect.setStrokeWidth(frameWidth);//边框宽度
        p_rect.setAntiAlias(true);
        p_rect.setStyle(Paint.Style.STROKE);


        p_point = new Paint();//单元格
        if(cellColor!=0) {
            p_point.setColor(cellColor);
        }else{
            p_point.setColor(Color.parseColor("#e2e2e2"));
        }
        p_point.setStrokeWidth(cellWidth);
        p_point_center = new Paint();//中线
        p_point_center.setStrokeWidth(midLineWidth);

        if(midLineColor!=0) {
            p_point_center.setColor(midLineColor);
        }else{
            p_point_center.setColor(Color.parseColor("#cccccc"));
        }

        Textx = new String[MARK];
        for (int index = 0; index < Textx.length; index++) {
            // Label i is 600·i/1000 seconds rounded half-up to one decimal, e.g. i=3 gives "1.8";
            // only the last one (i=10) gets the "S" suffix.
            Textx[index] = new BigDecimal(drawPeriodSpan * index / 1000.0).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + (index == 10 ? "S" : "");//perS/s
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is painted first so the wave and its points are drawn on top of the grid.
        drawBaseBg(canvas);
        drawWave(canvas);
    }

    private void setUnitYMarks(){
        byte measureType = WaveDataCenter.getInstance().getMeasureType();
        // Computes one tick as top/5, rounded up (away from zero) to two decimals, so five ticks
        // reach at least top and the middle label comes out at or just below zero.
        float yTick = roundToScale(top /5,2);
        for (int index = 0 ;index <=5 ;index ++){
            // Indices 0..5 run from top down to the midline; indices 6..10 copy labels 4..0 with a
            // leading "-", mirroring the upper half below the midline.
            TextyLeft[index] = UnitHelper.getMeasureUnit(measureType,top - yTick * index,2,true);
            if(index !=5){
                TextyLeft[10 - index] = "-"+TextyLeft[index];
            }
        }
        // This runs from checkMax during drawWave, after the labels for this frame were already
        // painted, so another draw is requested to show the new labels.
        invalidate();

    }

    Rect rectX;
    Rect rectIndex0;
    private void drawTextWithLineFeed(TextPaint paint, String text, Canvas canvas, float x, float y, int width){
        drawTextWithLineFeed(paint,text,canvas,x,y,width,true);
    }
    private void drawTextWithLineFeed(TextPaint paint, String text, Canvas canvas, float x, float y, int width, boolean alignLeft){

        Logger.e("--->text:"+text+" x:"+x+" y:"+y+" width:"+width+" Math.abs(x - width):"+Math.abs(x - width));
        // The layout wraps at the given width, which callers pass as the label's own measured
        // width.
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        // Saving and restoring around the translate keeps the offset from moving anything drawn
        // afterwards.
        canvas.save();
        canvas.translate(x,y);
        layout.draw(canvas);
        canvas.restore();
    }
    Paint p_point;
    Paint p_point_center;
    float linePosition;

    Paint p_rect;
    Rect rectLast;
    Rect rect;
    float x_txt_begin;
    private void drawBaseBg(Canvas canvas) {
        logDraw("drawBaseBg hDraw:"+hDraw+" wDraw:"+wDraw+" CELL_TABLE_H:"+CELL_TABLE_H+"CELL_TABLE_W:"+CELL_TABLE_W);
        // Adds anti-aliasing and bitmap filtering to every paint used on this canvas, including
        // the grid paints, which never set them.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        //绘制外框
        canvas.drawRect(marginDrawLeft, marginDrawTop, wDraw + marginDrawLeft, hDraw + marginDrawTop, p_rect);


        //绘制Y轴起始文字(左侧文字)
        rectIndex0 = getTextRect(p_text_y_left, TextyLeft[0]);
        if(isLineFeed){
            // In line-feed mode the layout's top-left corner is placed at y, so the y is lifted by
            // the text height to keep the label near the top edge.
            drawTextWithLineFeed(p_text_y_left, TextyLeft[0], canvas, marginDrawLeft - H_Y_MARGIN, marginDrawTop - rectIndex0.height(), rectIndex0.width());
        }else {
            canvas.drawText(TextyLeft[0],
                    marginDrawLeft - H_Y_MARGIN,
                    marginDrawTop + rectIndex0.height(), p_text_y_left);
        }
        //绘制Y坐标中线和左侧左侧文字
        for (int i = 1; i < ROW; i++) {
            // Horizontal line i sits i cells below the top margin; with 10 rows, i = 1..9 covers
            // the inner lines, and the frame supplies the outer edges.
            linePosition = (i * CELL_TABLE_H + marginDrawTop);
            canvas.drawLine(marginDrawLeft, linePosition, marginDrawLeft + wDraw , linePosition, (i==5?p_point_center:p_point));
            if(drawYTextLeft) {
                rect = getTextRect(p_text_y_left, TextyLeft[i]);
                if(isLineFeed){
                    drawTextWithLineFeed(p_text_y_left, TextyLeft[i], canvas, marginDrawLeft - H_Y_MARGIN,linePosition -rect.height(), rect.width());
                }else {
                    canvas.drawText(TextyLeft[i],
                            marginDrawLeft - H_Y_MARGIN,
                            linePosition + (rect.height() / 2), p_text_y_left);
                }
            }
        }
        //绘制Y轴结束文字(左侧文字)
        rectIndex0 = getTextRect(p_text_y_left, TextyLeft[TextyLeft.length -1]);
        if(isLineFeed){
            // The bottom label is lifted by twice its height so the wrapped text stays above the
            // frame's bottom edge.
            drawTextWithLineFeed(p_text_y_left, TextyLeft[TextyLeft.length -1], canvas, marginDrawLeft - H_Y_MARGIN, hDraw + marginDrawTop-rectIndex0.height()*2, rectIndex0.width());
        }else {
            canvas.drawText(TextyLeft[TextyLeft.length - 1],
                    marginDrawLeft - H_Y_MARGIN,
                    hDraw + marginDrawTop, p_text_y_left);
        }
        //绘制X坐标值
        rectX = getTextRect(p_text_x, Textx[0]);
        // Baseline for every X label: below the grid by H_X_MARGIN plus the text height, so the
        // glyphs clear the frame.
        x_txt_begin = hDraw + marginDrawTop + H_X_MARGIN + rectX.height();
        canvas.drawText(Textx[0], marginDrawLeft, x_txt_begin, p_text_x);
        //绘制X坐标中线
        for (int i = 1; i < COL; i++) {
            linePosition = (i * CELL_TABLE_W + marginDrawLeft);
            canvas.drawLine(linePosition, marginDrawTop, linePosition, marginDrawTop + hDraw, (i==5?p_point_center:p_point));
            rect = getTextRect(p_text_x, Textx[i]);
            // Inner X labels are centred on their vertical line; the first is left-aligned to the
            // frame and the last right-aligned to its right edge, so neither spills outside.
            canvas.drawText(Textx[i], linePosition - rect.width() / 2, x_txt_begin, p_text_x);
        }
        //绘制X轴结束文字
        rectLast = getTextRect(p_text_x, Textx[Textx.length -1]);
        canvas.drawText(Textx[Textx.length - 1], marginDrawLeft + wDraw - rectLast.width(), x_txt_begin, p_text_x);
    }


    private Rect getTextRect(Paint paint, String val) {
        // A fresh Rect is returned on each call; drawBaseBg keeps the latest ones in fields.
        Rect rect = new Rect();
        paint.getTextBounds(val, 0, val.length(), rect);
        return rect;
    }


    /**
     * 设置数据
     *
     * @param datas
     *            数据
     */
    public void setWaveDatas(List<Float> datas) {
        // The list itself is kept, not a copy, so later changes to it show up on the next draw.
        this.datas = datas;
    }

    private float roundToScale(float value,int length){
        // RoundingMode.UP rounds away from zero, so for positive values the result is never below
        // the input.
        return  new BigDecimal(value).setScale(length, RoundingMode.UP).floatValue();
    }


    /**
     * 求Y坐标点
     *
     * @param y
     *            数据值
     * @return Y坐标点
     */
    private float getY(float y) {
        // The vertical midpoint of the grid represents zero. Example: hDraw 400 and top 6 give
        // step 0.03 per px, so 3 maps to 100 and -6 to 400, measured from the grid top.
        float waveH = hDraw / 2f;
        float step = top / waveH;
        logValue(">>>>>>>getY:"+hDraw + " top:"+top +" value:"+y);
        // When step is zero, 0 is returned instead of dividing by it, which puts the point at the
        // grid's top edge.
        if(step != 0) {
            return waveH - y / step;
        }else{
            return 0;
        }

    }


    float dataValue;
    private void checkMax(float value){
        logValue(">>>>>>>checkMax:"+value+" max:"+max);
        // Example: max 2 and a sample of -5 make max 5 and top 6, then relabel the axis.
        if(Math.abs(value) > max){
            max = Math.abs(value);
            top =  max * 1.2f;
            setUnitYMarks();
        }
        // A zero sample while max is still zero also labels the axis, using the reset value top =
        // 1, so the initial dashes are replaced even for an all-zero signal.
        if(Math.abs(value) == max && max == 0){
            setUnitYMarks();
        }

    }
    /**
     * 绘制波形
     *
     * @param canvas
     *            画布
     */
    private void drawWave(Canvas canvas) {
        logDraw("datas...." + (datas == null ? "null" : datas.size() + " "));
        // The whole read happens under WaveDataCenter's lock, so code holding the same lock cannot
        // change the list while its size and elements are being used.
        synchronized (WaveDataCenter.getInstance().lock) {
            if (datas == null || datas.size() <= 0) {
                return;
            }
            logInfo("datas...." + datas.size());
            index = 0;
            totalPage = WaveDataCenter.getTotalPage(datas);
            logPage("datas....totalPage"+totalPage);
            //初始化绘制开始位置,提供过程中绘制周期变更,最后一页绘制个数
            if(pageIndex == -1 ){
                // Live view shows the newest samples. Example: with 25 samples it draws indices
                // 14..24; with 7 it draws all of them.
                drawDataBegin = datas.size() > MARK?datas.size()- MARK : 0;
                drawDataLength = datas.size() > MARK?MARK:datas.size();
            }else {
                if(datas.size() <= MARK){
                    drawDataBegin = 0;
                    drawDataLength = datas.size();
                }else{
                    // Pages count back from the end. Example: 25 samples and totalPage 3 give
                    // begin 14 for page 3 and 3 for page 2; page 1 gives -8, which is clamped to
                    // 0.
                    drawDataBegin = datas.size() - (totalPage - getRecordPageIndex()) * MARK;
                    if(drawDataBegin < 0){
                        drawDataBegin = 0;
                    }
                    lastPageLeft = datas.size() % MARK;
                    // On page 1 only the remainder is drawn. In the example above, 25 % 11 = 3
                    // gives samples 0..2; when the size divides evenly, a full 11 samples are
                    // drawn.
                    drawDataLength = (pageIndex == 1 && lastPageLeft != 0 ? lastPageLeft:MARK);
                }
            }
            logValue("datas.size():"+datas.size()+" drawDataBegin:"+drawDataBegin+" drawDataLength:"+drawDataLength+" totalPage:"+totalPage+" pageIndex:"+pageIndex);
            // mPath is reused on every frame, so it is cleared before the first point is added.
            mPath.reset();

            nowX = marginDrawLeft;
            // The newest sample of the slice is placed at the left edge, and each older sample
            // moves one cell to the right.
            dataValue = datas.get(drawDataBegin+drawDataLength-1);
            checkMax(dataValue);
            nowY = marginDrawTop + getY(dataValue);

            logDraw(">>>>>>>drawDataBegin:"+ drawDataBegin +" index:"+(drawDataBegin+drawDataLength-1)+" dataValue:"+dataValue + " (x,y):(" + nowX + "," + nowY + ")");
            mPath.moveTo(nowX, nowY);
            canvas.drawCircle(nowX, nowY, 2, mWavePaint);
            for (index = drawDataLength - 2; index >= 0; index--) {
                dataValue = datas.get(drawDataBegin+index);
                // Every drawn sample passes through checkMax before getY, so the scale grows
                // before the point is placed and no point lands above the grid.
                checkMax(dataValue);
                nowX += CELL_TABLE_W;
                nowY = marginDrawTop + getY(dataValue);
                logDraw(">>>>>>drawDataBegin:"+ drawDataBegin + " getY:"+(getY(dataValue)) + " marginDrawTop:"+marginDrawTop+" index:"+index + " dataValue:"+dataValue + " (x,y):(" + nowX + "," + nowY + ")");
                mPath.lineTo(nowX, nowY);
                canvas.drawCircle(nowX, nowY, 2, mWavePaint);
            }
            canvas.drawPath(mPath, mWavePaint);
            mPath.close();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        logInfo("onDetachedFromWindow....");
        // The timer is stopped here so it does not keep posting redraws for a view that is no
        // longer attached.
        stopReflash();
        super.onDetachedFromWindow();
    }

    public String getPageText(){
        // Non-positive values are shown as 1. Example: live view with totalPage 3 reads "1/3", and
        // before any draw it reads "1/1".
        return (pageIndex <= 0 ? "1" : pageIndex) + "/" + (totalPage > 0 ? totalPage : "1");
    }

    private int getRecordPageIndex(){
        return (pageIndex ==-1 ? totalPage : pageIndex) - 1;
    }

    public void next(){
        logValue("next");
        // From live view the current page becomes the newest one, so next() there always ends at
        // the last-page toast.
        if(pageIndex == -1 && totalPage != -1){
            pageIndex = totalPage;
        }
        if(pageIndex < totalPage){
            pageIndex ++;
            postInvalidate();
        }else {
            ToastHelper.shortToast(getContext(),getContext().getString(R.string.is_last_page));
        }
    }

    public void pre(){
        logDraw("pre");
        // From live view with totalPage 3, pre() moves to page 2; before any draw totalPage is -1,
        // and the call only shows the first-page toast.
        if(pageIndex == -1 && totalPage != -1){
            pageIndex = totalPage;
        }
        logDraw("pre pageIndex:"+pageIndex + " totalPage:"+totalPage);
        if(pageIndex > 1){
            pageIndex --;
            postInvalidate();
        }else {
            ToastHelper.shortToast(getContext(),getContext().getString(R.string.is_front_page));
        }
    }

    public void beginReflash() {
        logDraw("beginReflash... isDrawWithFlash："+isDrawWithFlash);
        // A repeated call while a timer is running is ignored, so only one timer is ever
        // scheduled.
        if(isDrawWithFlash){
            return;
        }
        isDrawWithFlash = true;
        // Each start clears the scale and paging, so the axis is rebuilt from the incoming samples
        // and the view starts in live mode.
        reset();
        logDraw("beginReflash.... isDrawWithFlash2："+isDrawWithFlash);
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                postInvalidate();
            }
        };
        // First redraw at once, then every 500 ms with the default span; postInvalidate may be
        // called from the timer thread.
        timer.schedule(timerTask,0 , drawPeriodSpan-100);
    }


    public void stopReflash(){
        logDraw("stopReflash....");
        // The flag is cleared first, so a later beginReflash can start a new timer even if none
        // was scheduled.
        isDrawWithFlash = false;
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public void reset(){
        // top returns to 1 rather than 0, so getY keeps a non-zero step before any sample arrives.
        max = 0;//最大值
        top = 1;//最大绘制值
        lastPageLeft = 0;//最后一个页未绘制个数
        pageIndex=-1;
        totalPage=-1;
    }

    /**
     * The logging helpers have empty bodies, so their messages are built but never output.
     */
    private void logInfo(String msg){
    }
    private void logDraw(String msg){
    }
    private void logValue(String msg){
    }
    private void logTrace(String msg){
    }
    private void logPage(String msg){
    }
    private void logCell(String msg){
    }

}
