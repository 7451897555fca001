/*
 * Draws a seven-column weekly chart in one of two modes: mode 0 shows one rounded bar per day that
 * spans a minimum to a maximum value, and mode 1 shows a pair of flat bars per day for a left and
 * a right value. The data setters copy the list into the view, overwrite the bottom day labels
 * from each entry, pick the mode and invalidate. onDraw then derives the scale from minValue,
 * valueStep and gridCount, and the layout from the size cached in onSizeChanged. It draws the
 * labels and ticks first, then the grid, then the bars. The drawing helpers share the paints and
 * one RectF, so each sets the colour, size or shader it needs before use.
 */
package com.lorvelia.mh.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.lorvelia.mh.R;
import com.lorvelia.mh.util.CommonUtils;
import com.lorvelia.mh.service.entity.MinMaxBean;
import com.lorvelia.mh.service.entity.MinMaxChartBean;
import com.lorvelia.mh.service.entity.TwoValueChartBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一周内某个数值的柱状图（最小值-最大值）（左值-右值）
 */
public class WeekSignChartView extends View {

    // 宽、高
    private int viewWidth, viewHeight;
    // 默认宽、高
    private int defaultWidth, defaultHeight;

    // 右侧刻度区宽度、列宽、两柱间隔线宽、坐标轴高度
    private int marginRight, columnWidth, strokeWidth, chartHeight;
    // 上边、纵线高、底坐标
    private int marginTop, tickLength, baseY;
    // 刻度文字高度、圆角柱宽
    private int labelHeight, barWidth;
    // 列间距
    private float columnSpacing;

    // 最小刻度值、刻度间距值、刻度数量
    private int minValue, valueStep, gridCount;
    // 最大值
    private int maxValue;
    // 单位高度
    private float unitHeight;

    // default x-value
    private String[] dayLabels, weekDayNames;
    // 白色半透明
    private int colorWhiteHalf;
    // 紫色
    private int colorPurple3;
    // 网格颜色
    private int gridColor;

    // 柱形颜色渐变范围
    private int gradientStartColor, gradientEndColor;
    // 字体大小
    private int textSize12, textSize10;

    // 柱形画笔
    private Paint barPaint;
    // 线段画笔
    private Paint linePaint;
    // 文字和刻度画笔
    private TextPaint textPaint;
    // 柱形区域
    private RectF rect;
    // 颜色渐变
    private LinearGradient barGradient;

    // 柱形图模式：0-圆角矩形样式，1-两个柱形
    private int chartMode;
    // 两个柱形的数据，左值和右值
    private List<TwoValueChartBean> twoColumnList;
    /**
     * Per-day min/max entries for mode 0; the list is created on the first setRoundRectData call,
     * so it stays null until then and onDraw returns early.
     */
    private List<MinMaxChartBean> roundRectList;
    // 两个柱子颜色
    private int colorLeft, colorRight;

    public WeekSignChartView(Context context) {
        this(context, null);
    }

    public WeekSignChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekSignChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rect = new RectF();
        // Scale, mode and bar colours are read by styleable index. When unset, the scale starts at
        // 0 with steps of 5 and 8 grid rows (0 to 40) and the mode is 0. The TypedArray is
        // recycled before the pixel sizes and paints are built.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChartModuleAttribute, defStyleAttr, 0);
        minValue = typedArray.getInt(11, 0);
        valueStep = typedArray.getInt(9, 5);
        gridCount = typedArray.getInt(10, 8);
        chartMode = typedArray.getInt(0, 0);

        colorLeft = typedArray.getColor(5, getResources().getColor(R.color.purple_3));
        colorRight = typedArray.getColor(8, getResources().getColor(R.color.purple_4));
        typedArray.recycle();

        initResources(context);
    }

    /**
     * Chooses one side's measured size: EXACTLY returns the spec size, UNSPECIFIED returns the
     * default without padding, and AT_MOST returns padding plus the default capped at the spec
     * size. For example, with a 340 dp default width, no padding and an AT_MOST limit of 300 dp,
     * the result is min(340, 300) = 300 dp.
     */
    private int measureDimension(int measureSpec, boolean isWidth) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        if (specMode == MeasureSpec.EXACTLY) {  //当控件的layout_width或layout_height指定为具体数值时生效;
            result = specSize;
        } else if (specMode == MeasureSpec.UNSPECIFIED) {  //父容器没有对当前View有任何限制，当前View可以任意取尺寸;
            result = isWidth ? defaultWidth : defaultHeight;
        } else {//当控件的layout_width或layout_height指定为wrap_content时生效;
            result = padding + (isWidth ? defaultWidth : defaultHeight);
            if (specMode == MeasureSpec.AT_MOST) { // 当控件的尺寸没有显示定义时生效
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * 初始化资源
     */
    private void initResources(Context context) {
        // Fixed sizes are converted from dp or sp once here; the values that depend on the view
        // size are computed in onDraw instead.
        marginTop = CommonUtils.dpToPx(context, 40);
        labelHeight = CommonUtils.dpToPx(context, 20);
        tickLength = CommonUtils.dpToPx(context, 3);
        marginRight = CommonUtils.dpToPx(context, 30);
        columnWidth = CommonUtils.dpToPx(context, 20);
        barWidth = CommonUtils.dpToPx(context, 5);
        strokeWidth = CommonUtils.dpToPx(context, 1);
        // 坐标轴的高度
        chartHeight = CommonUtils.dpToPx(context, 130);
        // 默认宽度
        defaultWidth = CommonUtils.dpToPx(context, 340);
        // Top label band, axis, tick below baseY and bottom label band, for example 40 + 130 + 3 +
        // 40 = 213 dp.
        defaultHeight = marginTop + chartHeight + tickLength + marginTop;
        // x轴默认日期（数据显示）
        dayLabels = new String[]{"20", "21", "22", "23", "24", "25", "26"};
        // 上部标题（数据显示）
        weekDayNames = getResources().getStringArray(R.array.chinaWeekDayArray);

        colorWhiteHalf = getResources().getColor(R.color.white_half);
        colorPurple3 = getResources().getColor(R.color.purple_3);
        // 网格颜色，十六进制，设置透明度
        gridColor = getResources().getColor(R.color.white) & 0x19FFFFFF;
        // 渐变颜色
        gradientStartColor = getResources().getColor(R.color.purple_5);
        gradientEndColor = getResources().getColor(R.color.purple_3);

        // 12sp
        textSize12 = CommonUtils.spToPx(context, 12);
        textSize10 = CommonUtils.spToPx(context, 10);

        // 设置文字画笔
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Centred alignment lets every label be drawn at its column centre or band centre x.
        textPaint.setTextAlign(Paint.Align.CENTER);

        // 设置线段画笔
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(colorWhiteHalf);
        // Stroke width 2 is the thickness of the day ticks and the grid lines, which are both
        // drawn with drawLine.
        linePaint.setStrokeWidth(2);

        // bar画笔
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 绘制X轴坐标
     *
     * @param canvas
     */
    private void drawXAxis(Canvas canvas) {
        // set font size（12sp）
        textPaint.setTextSize(textSize12);
        // dayLabels has seven slots and is indexed with the same i, so the weekday array from
        // resources must not be longer than that.
        int i, max = weekDayNames.length;
        // drawGrid leaves linePaint in the grid colour, so the tick colour is set on every draw.
        linePaint.setColor(colorWhiteHalf);
        // Column i is centred at columnWidth/2 + (columnWidth + columnSpacing) * i. With a 340 dp
        // view the spacing is 28.3 dp, so the centres run 10, 58.3, ... 300 dp and the last column
        // ends at 310 dp, where the right scale band begins.
        for (i = 0; i < max; i++) {
            // 居中在空间中
            float x = columnWidth / 2 + (columnWidth + columnSpacing) * i;
            // Columns 5 and 6, the last two of the week, are drawn in purple; the rest are
            // half-transparent white.
            textPaint.setColor((i == 5 || i == 6) ? colorPurple3 : colorWhiteHalf);
            // 上标题
            canvas.drawText(weekDayNames[i], x, CommonUtils.getTextBaseline(textPaint, marginTop, marginTop), textPaint);
            // 底一段线
            canvas.drawLine(x, baseY, x, baseY + tickLength, linePaint);
            // 下标题
            canvas.drawText(dayLabels[i], x, CommonUtils.getTextBaseline(textPaint, viewHeight, marginTop), textPaint);
        }
    }

    /**
     * 绘制网格
     *
     * @param canvas
     */
    private void drawGrid(Canvas canvas) {
        textPaint.setColor(colorWhiteHalf);
        textPaint.setTextSize(textSize10);
        linePaint.setColor(gridColor);
        int i;
        // Draws gridCount + 1 lines from baseY upward in unitHeight steps, so the top line lands
        // at baseY - chartHeight. With the defaults 0, 5 and 8, the lines mark 0, 5, ... 40.
        for (i = 0; i <= gridCount; i++) {
            // 水平网格线
            canvas.drawLine(0, baseY - i * unitHeight, viewWidth - marginRight, baseY - i * unitHeight, linePaint);
            // The baseline at i = 0 gets no scale label, so minValue itself is never printed.
            if (i == 0) {
                continue;
            }
            // Centers a label box of height labelHeight on the grid line.
            float bottomY = baseY - i * unitHeight + labelHeight / 2;
            // Labels are centred in the right band at viewWidth - marginRight/2 and read minValue
            // + valueStep * i, which gives 5 through 40 with the defaults.
            canvas.drawText(String.valueOf((minValue + valueStep * i)),
                    // 刻度值
                    viewWidth - marginRight / 2, CommonUtils.getTextBaseline(textPaint, bottomY, labelHeight), textPaint);
        }
    }

    /**
     * draw roundRect bars（min to max）
     *
     * @param canvas
     */
    private void drawRoundRects(Canvas canvas) {
        int i;
        for (i = 0; i < roundRectList.size(); i++) {
            MinMaxChartBean minMaxChartBean = roundRectList.get(i);
            // 不显示
            if (minMaxChartBean == null ||
                    minMaxChartBean.getLine() == null ||
                    minMaxChartBean.getLine().isNull()) {
                continue;
            }
            MinMaxBean minMaxBean = minMaxChartBean.getLine();
            // Skips zero-height ranges and ranges lying wholly below minValue or wholly above
            // maxValue. On a 0 to 40 scale, 45 to 60 is skipped, while 35 to 60 is drawn clamped
            // to 35 to 40.
            if (minMaxBean.getMax() == minMaxBean.getMin() ||
                    minMaxBean.getMax() <= minValue ||
                    minMaxBean.getMin() >= maxValue) {
                continue;
            }
            // Clamping calls the setter on the entry object, which is the same object the caller
            // passed in, so the clamped value persists beyond this draw.
            if (minMaxBean.getMin() < minValue) {
                minMaxBean.setMin(minValue);
            }
            if (minMaxBean.getMax() > maxValue) {
                minMaxBean.setMax(maxValue);
            }
            // 列
            float x = columnWidth / 2 + (columnWidth + columnSpacing) * i;
            // 柱高度，显示比例=（当前值-最小刻度值）*柱状图高度/（最大刻度-最小刻度）
            float top = baseY - (minMaxBean.getMax() - minValue) * chartHeight / (maxValue - minValue);
            // Values map linearly onto chartHeight pixels above baseY. On a 0 to 40 scale with a
            // 130 dp axis, a range of 10 to 30 gives top = baseY - 97.5 dp and bottom = baseY -
            // 32.5 dp.
            float bottom = baseY - (minMaxBean.getMin() - minValue) * chartHeight / (maxValue - minValue);
            // The bar is barWidth wide and the corner radius is half of that, which makes both
            // ends semicircular.
            rect.set(x - barWidth / 2, top, x + barWidth / 2, bottom);

            // A new gradient is built for each bar from its own bottom to its own top, so every
            // bar, whatever its length, runs through the full colour range from the start colour
            // at the bottom to the end colour at the top.
            barGradient = new LinearGradient(0, bottom, 0, top, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);
            barPaint.setShader(barGradient);
            canvas.drawRoundRect(rect, barWidth / 2, barWidth / 2, barPaint);
        }
    }

    /**
     * draw two bars (left value and right value) in each column
     *
     * @param canvas
     */
    private void drawTwoColumns(Canvas canvas) {
        // A gradient shader left over from the round-rect bars would override setColor.
        barPaint.setShader(null);
        int i;
        for (i = 0; i < twoColumnList.size(); i++) {
            // An entry is skipped only when both values are at or below minValue. If just one
            // value is that low, the other bar is still drawn and the low bar is clamped to zero
            // height.
            TwoValueChartBean bean = twoColumnList.get(i);
            // 不显示
            if (bean == null || bean.isNull()
                    || (bean.getLeftValue() <= minValue && bean.getRightValue() <= minValue)) {
                continue;
            }
            if (bean.getLeftValue() < minValue) {
                bean.setLeftValue(minValue);
            }
            if (bean.getRightValue() < minValue) {
                bean.setRightValue(minValue);
            }
            if (bean.getLeftValue() > maxValue) {
                bean.setLeftValue(maxValue);
            }
            if (bean.getRightValue() > maxValue) {
                bean.setRightValue(maxValue);
            }
            // center
            float x = columnWidth / 2 + (columnWidth + columnSpacing) * i;
            // 矩形
            rect.set(
                    x - columnWidth / 2,
                    baseY - ((bean.getLeftValue() - minValue) * chartHeight) / (maxValue - minValue),
                    x - strokeWidth / 2,
                    baseY);
            // The left bar spans from the column's left edge to half a stroke width left of
            // centre, with its height scaled as in mode 0. For example, on a 0 to 40 scale a left
            // value of 20 reaches baseY - 65 dp on a 130 dp axis.
            barPaint.setColor(colorLeft);
            canvas.drawRect(rect, barPaint);

            // The right bar mirrors the left one, from half a stroke width right of centre to the
            // column's right edge, which leaves a gap of about strokeWidth between the two.
            rect.set(
                    x + strokeWidth / 2,
                    baseY - ((bean.getRightValue() - minValue) * chartHeight) / (maxValue - minValue),
                    x + columnWidth / 2,
                    baseY);
            barPaint.setColor(colorRight);
            canvas.drawRect(rect, barPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing at all is drawn, not even the axes, until the list for the current mode holds
        // data.
        if (chartMode == 0) {
            if (roundRectList == null || roundRectList.isEmpty()) {
                return;
            }
        } else {
            if (twoColumnList == null || twoColumnList.isEmpty()) {
                return;
            }
        }
        // 最大刻度值
        maxValue = minValue + valueStep * gridCount;
        // bar间距
        columnSpacing = (viewWidth - marginRight - columnWidth * 7) / 6.0f;
        // 等分纵轴，刻度单位大小
        unitHeight = chartHeight / (float) gridCount;
        // 刻度轴（baseY - chartHeight：起始点坐标）
        baseY = viewHeight - marginTop - tickLength;

        // Every helper reads baseY, columnSpacing or unitHeight, so these values must be derived
        // first. They are recomputed on each frame, so a new size or new scale fields take effect
        // on the next draw. With the 213 dp default height, baseY = 213 - 40 - 3 = 170 dp, which
        // leaves the top 40 dp for the weekday names.
        drawXAxis(canvas);
        drawGrid(canvas);

        // chartMode comes from whichever data setter ran last, which overrides the XML attribute.
        if (chartMode == 0) {
            drawRoundRects(canvas);
        } else {
            drawTwoColumns(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // setMeasuredDimension runs after super.onMeasure, so the sizes from measureDimension are
        // the ones that stick.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 判断宽、高属性
        int width = measureDimension(widthMeasureSpec, true);
        int height = measureDimension(heightMeasureSpec, false);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onDraw lays everything out from these cached sizes.
        viewWidth = w;
        viewHeight = h;

    }

    /**
     * show on UI
     *
     * @param list
     */
    public void setRoundRectData(List<MinMaxChartBean> list) {
        // Switching to mode 0 keeps any two-column data set earlier, but that data is no longer
        // drawn.
        chartMode = 0;
        if (roundRectList == null) {
            roundRectList = new ArrayList<>();
        }
        // The view keeps its own list, cleared and refilled on each call, so later additions or
        // removals in the caller's list do not reach it.
        roundRectList.clear();
        if (list != null && !list.isEmpty()) {
            roundRectList.addAll(list);
            for (int i = 0; i < roundRectList.size(); i++) {
                // Each entry overwrites the label of its column, and a null entry gives an empty
                // label. Slots past the list's size keep their previous text.
                dayLabels[i] = roundRectList.get(i) == null ? "" : roundRectList.get(i).getDay();
            }
        }
        // Requests a redraw, in which the new data and labels are laid out.
        invalidate();
    }

    /**
     * show on UI
     *
     * @param list
     */
    public void setTwoColumnData(List<TwoValueChartBean> list) {
        // Follows the same flow as setRoundRectData, but for mode 1 and the two-value list.
        chartMode = 1;
        if (twoColumnList == null) {
            twoColumnList = new ArrayList<>();
        }
        twoColumnList.clear();
        if (list != null && !list.isEmpty()) {
            twoColumnList.addAll(list);
            for (int i = 0; i < twoColumnList.size(); i++) {
                dayLabels[i] = twoColumnList.get(i) == null ? "" : twoColumnList.get(i).getDay();
            }
        }
        invalidate();
    }
}
