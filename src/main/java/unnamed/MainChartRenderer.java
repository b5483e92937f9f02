/*
 * Renders the main price pane of a candlestick chart. In candle mode it draws candles with MA, EMA
 * or BOLL overlays and a wrapping legend of the current indicator values; in time mode it draws
 * only close-price lines. It also draws buy and sell markers around candles and, during a long
 * press, a floating info box. getMin and getMax read the same indicators list and timeMode flag as
 * the drawing methods, so the y-range covers every drawn overlay. drawLabel clears highlightHelper
 * on each pass, and drawInfoBox refills it with the buy and sell row rectangles that
 * findHighlightAt later hit-tests against touches.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.dravera.klinelib.BaseKLineView;
import com.dravera.klinelib.DataHelper;
import com.dravera.klinelib.KLineChartView;
import com.dravera.klinelib.draw.Status;
import com.valdanix.meet.R;
import com.valdanix.meet.util.ScreenUtil;
import com.valdanix.meet.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements the chart's renderer contract with Object data items; every override casts them to
 * KlineData, so any other item type throws ClassCastException.
 */
public class MainChartRenderer implements IndicatorRenderer {

    public final Context context;
    /**
     * Constructor cast of the supplied view, so constructing with a BaseKLineView that is not a
     * KLineChartView fails; setTimeMode and drawInfoBox rely on this typed reference.
     */
    public final KLineChartView chartView;
    public final VolumeVisibility volumeVisibility;
    /**
     * Full candle body width in pixels, centred on the candle x; it stays 0 until
     * setCandleBodyWidth is called, so bodies have no width before that.
     */
    public float candleBodyWidth = 0;
    /**
     * Wick width in pixels, set through setCandleBodyWidthBy; it stays 0 until then.
     */
    public float shadowWidth = 0;

    // 用户可配置
    public boolean showIndicatorLegend = true;

    // 各种画笔
    public final Paint minuteLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 分时图分时成交线
    /**
     * Shares the indicator stroke width from setIndicatorStrokeWidth, while minuteLinePaint keeps
     * its own.
     */
    public final Paint timeLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);  // 分时图实时线
    /**
     * Also fills sell markers and colours sellPaint.
     */
    public final Paint riseCandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Also fills buy markers, doji candles and candles where openY > closeY, and colours buyPaint.
     */
    public final Paint fallCandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The seven slot paints are shared by MA lines, EMA lines and the three BOLL lines, so one
     * colour setter affects every indicator that uses that slot.
     */
    public final Paint ma1Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ma2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ma3Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ma4Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ma5Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ma6Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ma7Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Draws the S and B marker letters; its size follows setMaTextSize.
     */
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint infoTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Default paint for right-aligned values in the info box; rows 5 and 6 use buyPaint or
     * sellPaint instead.
     */
    public final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 信息框: 开盘，最高，最低，收盘
    /**
     * Colours the average-buy row label and, when change >= 0, the values of rows 5 and 6; its
     * font metrics also set the first text baseline in the info box.
     */
    public final Paint buyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);  // 信息框: 平均买价
    public final Paint sellPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 信息框: 平均卖价
    public final Paint infoBoxFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint infoBoxStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * When true, getMin and getMax ignore indicators, drawMainSeries draws only close-price lines,
     * drawLabel skips the legend and drawTradeMarkers draws nothing. Change it through setTimeMode
     * so the candle width is updated too.
     */
    public boolean timeMode = false;
    /**
     * Order sets both the drawing order and the legend row order; a duplicate entry is drawn twice
     * and takes a second legend row.
     */
    public final List<Status> indicators = new LinkedList<>();
    public boolean showTradeMarkers = true;
    /**
     * Used through formatPrice, which rounds before formatting.
     */
    public final PlainValueFormatter priceFormatter = new PlainValueFormatter();
    /**
     * Also handed to the view by getFormatter.
     */
    public final PrecisionFormatter volumeFormatter = new PrecisionFormatter();
    public final PrecisionFormatter amountFormatter = new PrecisionFormatter();
    /**
     * Scratch rectangle reused for each marker letter measurement.
     */
    public final Rect textBounds = new Rect();

    /**
     * Cleared at the start of every drawLabel and refilled only by drawInfoBox, so tap regions
     * exist only while the long-press box is drawn.
     */
    public final TouchRegion highlightHelper = new TouchRegion();

    /**
     * Pixel rectangles of the average-buy and average-sell rows from the last drawInfoBox; each
     * stays null when its row is absent.
     */
    public RectF buyInfoRect = null;
    public RectF sellInfoRect = null;

    /**
     * Reused between frames and cleared at the start of each drawInfoBox.
     */
    public final List<InfoItem> infoItems = new ArrayList<>();

    /**
     * The buy paint takes fallColor and the sell paint takes riseColor, the same colours as the
     * buy and sell markers. volumeVisibility may be null, and then the volume rows are always
     * shown.
     */
    public MainChartRenderer(BaseKLineView view, int fallColor, int riseColor, VolumeVisibility volumeVisibility) {
        this.context = view.getContext();
        this.chartView = (KLineChartView) view;
        this.riseCandlePaint.setColor(riseColor);
        this.fallCandlePaint.setColor(fallColor);
        this.labelPaint.setColor(ContextCompat.getColor(context, R.color.meet_text_color_dark));
        infoBoxStrokePaint.setStyle(Paint.Style.STROKE);
        buyPaint.setColor(fallColor);
        sellPaint.setColor(riseColor);
        this.volumeVisibility = volumeVisibility;
    }

    public void setCandleBodyWidth(float candleWidth) {
        this.candleBodyWidth = candleWidth;
    }

    /**
     * Takes a colour resource id and resolves it, unlike the setMaNColor methods, which take an
     * already resolved colour int.
     */
    public void setValueColor(int color) {
        valuePaint.setColor(ContextCompat.getColor(context, color));
    }

    /**
     * Takes a resolved colour int, not a resource id.
     */
    public void setMa1Color(int color) {
        ma1Paint.setColor(color);
    }

    public void setMa2Color(int color) {
        ma2Paint.setColor(color);
    }

    public void setMa3Color(int color) {
        ma3Paint.setColor(color);
    }

    public void setMa4Color(int color) {
        ma4Paint.setColor(color);
    }

    public void setMa5Color(int color) {
        ma5Paint.setColor(color);
    }

    public void setMa6Color(int color) {
        ma6Paint.setColor(color);
    }

    public void setMa7Color(int color) {
        ma7Paint.setColor(color);
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it changes scaling and drawing
     * directly.
     */
    public List<Status> getIndicators() {
        return indicators;
    }

    /**
     * Takes a colour resource id.
     */
    public void setInfoTextColor(int color) {
        infoTextPaint.setColor(ContextCompat.getColor(context, color));
    }

    public void setIndicatorStrokeWidth(float width) {
        ma1Paint.setStrokeWidth(width);
        ma2Paint.setStrokeWidth(width);
        ma3Paint.setStrokeWidth(width);
        ma4Paint.setStrokeWidth(width);
        ma5Paint.setStrokeWidth(width);
        ma6Paint.setStrokeWidth(width);
        ma7Paint.setStrokeWidth(width);

        timeLinePaint.setStrokeWidth(width);
    }

    /**
     * Sets the size of the label, buy, sell and value paints together; box width is measured with
     * infoTextPaint only, so these sizes should stay equal.
     */
    public void setInfoTextSize(float textSize) {
        infoTextPaint.setTextSize(textSize);
        buyPaint.setTextSize(textSize);
        sellPaint.setTextSize(textSize);
        valuePaint.setTextSize(textSize);
    }

    /**
     * Also sizes labelPaint, so the S and B marker letters scale with the legend text.
     */
    public void setMaTextSize(float textSize) {
        ma1Paint.setTextSize(textSize);
        ma2Paint.setTextSize(textSize);
        ma3Paint.setTextSize(textSize);
        ma4Paint.setTextSize(textSize);
        ma5Paint.setTextSize(textSize);
        ma6Paint.setTextSize(textSize);
        ma7Paint.setTextSize(textSize);

        labelPaint.setTextSize(textSize);
    }

    /**
     * Copies the entries, so later changes to the caller's list are not seen; passing null throws
     * NullPointerException.
     */
    public void setIndicators(List<Status> indicators) {
        this.indicators.clear();
        this.indicators.addAll(indicators);
    }

    public void setShowTradeMarkers(boolean showTradeMarkers) {
        this.showTradeMarkers = showTradeMarkers;
    }

    /**
     * In this class the flag only moves the info box down to clear the legend; drawLabel does not
     * read it.
     */
    public void setShowIndicatorLegend(boolean showIndicatorLegend) {
        this.showIndicatorLegend = showIndicatorLegend;
    }

    // 数据辅助方法
    @Override
    public float getMin(Object dataItem) {
        return getMinValue((KlineData) dataItem);
    }

    /**
     * Starts from the low price and lowers it to each active overlay's minimum so the lowest line
     * stays inside the pane. A BOLL lower band of 0 is treated as absent: with low 100, dn 0 gives
     * 100, while dn 95 gives 95. MA and EMA minima are taken without such a check. In time mode
     * only the low price counts.
     */
    public float getMinValue(KlineData point) {
        float min = point.getLowPrice();
        if (!timeMode) {
            for (Status indicator : indicators) {
                switch (indicator) {
                    case MA:
                        min = Math.min(min, point.getMaMin());
                        break;
                    case EMA:
                        min = Math.min(min, point.getEmaMin());
                        break;
                    case BOLL:
                        if (point.getDn() != 0) {
                            min = Math.min(min, point.getDn());
                        }
                        break;
                    default:
                        // Re-compares the low price, so indicators without their own case leave
                        // min unchanged.
                        min = Math.min(min, point.getLowPrice());
                        break;
                }
            }
        }
        return min;
    }

    @Override
    public float getMax(Object dataItem) {
        return getMaxValue((KlineData) dataItem);
    }

    /**
     * Mirrors getMinValue for the upper bound and returns the high price at once in time mode.
     */
    public float getMaxValue(KlineData point) {
        float max = point.getHighPrice();
        if (timeMode) return max;
        for (Status indicator : indicators) {
            switch (indicator) {
                case MA:
                    max = Math.max(point.getMaMax(), max);
                    break;
                case EMA:
                    max = Math.max(point.getEmaMax(), max);
                    break;
                case BOLL:
                    // BOLL upper candidate: up when it is a number and not 0, else mb when up is
                    // NaN and mb is not 0, else the high price. For example, up NaN, mb 105 and
                    // high 110 give temp 105, and max stays 110.
                    float temp = Float.isNaN(point.getUp()) ? (point.getMb() == 0 ? point.getHighPrice() : point.getMb()) : (point.getUp() == 0 ? point.getHighPrice() : point.getUp());
                    max = Math.max(temp, max);
                    break;
                default:
                    max = Math.max(point.getHighPrice(), max);
                    break;
            }
        }
        // The result is never below the high price, whatever the overlays return.
        return Math.max(point.getHighPrice(), max);
    }

    public boolean isTimeMode() {
        return timeMode;
    }

    @Override
    public ValueFormatter getFormatter() {
        return volumeFormatter;
    }

    // 动态参数设置方法
    public void setDecimalDigits(int priceDigits, int volumeDigits, int amountDigits) {
        priceFormatter.setPrecision(priceDigits);
        volumeFormatter.setPrecision(volumeDigits);
        amountFormatter.setPrecision(amountDigits);
    }

    /**
     * Takes a colour resource id, as setTimeLineColor does.
     */
    public void setMinuteLineColor(int colorId) {
        minuteLinePaint.setColor(ContextCompat.getColor(context, colorId));
    }

    public void setTimeLineColor(int colorId) {
        timeLinePaint.setColor(ContextCompat.getColor(context, colorId));
    }

    @Override
    public void drawLine(Object lastPoint, Object currentPoint, float lastX, float currentX, Canvas canvas, BaseKLineView view, int position) {
        drawMainSeries((KlineData) lastPoint, (KlineData) currentPoint, lastX, currentX, canvas, view, position);
    }

    /**
     * Draws one segment from the previous point to the current one. Either point being null draws
     * nothing. In time mode both close-price lines share the same endpoints and differ only in
     * paint and view method. In candle mode the candle is drawn first, so overlay lines sit on top
     * of it.
     */
    public void drawMainSeries(KlineData lastPoint, KlineData currentPoint, float lastX, float currentX, Canvas canvas, BaseKLineView view, int position) {
        if (lastPoint == null || currentPoint == null) return;
        if (timeMode) {
            view.drawMainLine(canvas, timeLinePaint, lastX, lastPoint.getClosePrice(), currentX, currentPoint.getClosePrice());
            view.drawMainMinuteLine(canvas, minuteLinePaint, lastX, lastPoint.getClosePrice(), currentX, currentPoint.getClosePrice());
            return;
        }
        // 绘制K线（蜡烛）
        drawCandle(view, canvas, currentX, currentPoint.getHighPrice(), currentPoint.getLowPrice(),
                currentPoint.getOpenPrice(), currentPoint.getClosePrice());

        // 指标
        for (Status indicator : indicators) {
            switch (indicator) {
                case MA:
                    float ma1LastY = lastPoint.getMA1ValuePrice();
                    float ma2LastY = lastPoint.getMA2ValuePrice();
                    float ma3LastY = lastPoint.getMA3ValuePrice();
                    float ma4LastY = lastPoint.getMA4ValuePrice();
                    float ma5LastY = lastPoint.getMA5ValuePrice();
                    float ma6LastY = lastPoint.getMA6ValuePrice();
                    float ma7LastY = lastPoint.getMA7ValuePrice();

                    float ma1Y = currentPoint.getMA1ValuePrice();
                    float ma2Y = currentPoint.getMA2ValuePrice();
                    float ma3Y = currentPoint.getMA3ValuePrice();
                    float ma4Y = currentPoint.getMA4ValuePrice();
                    float ma5Y = currentPoint.getMA5ValuePrice();
                    float ma6Y = currentPoint.getMA6ValuePrice();
                    float ma7Y = currentPoint.getMA7ValuePrice();

                    // A value of 0 at either end counts as absent and skips that segment; if ma3
                    // is 0 on the previous point, no ma3 line reaches the current point. The EMA
                    // lines below follow the same rule.
                    if (ma1LastY != 0 && ma1Y != 0)
                        view.drawMainLine(canvas, ma1Paint, lastX, ma1LastY, currentX, ma1Y);
                    if (ma2LastY != 0 && ma2Y != 0)
                        view.drawMainLine(canvas, ma2Paint, lastX, ma2LastY, currentX, ma2Y);
                    if (ma3LastY != 0 && ma3Y != 0)
                        view.drawMainLine(canvas, ma3Paint, lastX, ma3LastY, currentX, ma3Y);
                    if (ma4LastY != 0 && ma4Y != 0)
                        view.drawMainLine(canvas, ma4Paint, lastX, ma4LastY, currentX, ma4Y);
                    if (ma5LastY != 0 && ma5Y != 0)
                        view.drawMainLine(canvas, ma5Paint, lastX, ma5LastY, currentX, ma5Y);
                    if (ma6LastY != 0 && ma6Y != 0)
                        view.drawMainLine(canvas, ma6Paint, lastX, ma6LastY, currentX, ma6Y);
                    if (ma7LastY != 0 && ma7Y != 0)
                        view.drawMainLine(canvas, ma7Paint, lastX, ma7LastY, currentX, ma7Y);
                    break;
                case EMA:
                    float ema1LastY = lastPoint.getEMA1ValuePrice();
                    float ema2LastY = lastPoint.getEMA2ValuePrice();
                    float ema3LastY = lastPoint.getEMA3ValuePrice();
                    float ema4LastY = lastPoint.getEMA4ValuePrice();
                    float ema5LastY = lastPoint.getEMA5ValuePrice();
                    float ema6LastY = lastPoint.getEMA6ValuePrice();
                    float ema7LastY = lastPoint.getEMA7ValuePrice();

                    float ema1Y = currentPoint.getEMA1ValuePrice();
                    float ema2Y = currentPoint.getEMA2ValuePrice();
                    float ema3Y = currentPoint.getEMA3ValuePrice();
                    float ema4Y = currentPoint.getEMA4ValuePrice();
                    float ema5Y = currentPoint.getEMA5ValuePrice();
                    float ema6Y = currentPoint.getEMA6ValuePrice();
                    float ema7Y = currentPoint.getEMA7ValuePrice();

                    if (ema1LastY != 0 && ema1Y != 0)
                        view.drawMainLine(canvas, ma1Paint, lastX, ema1LastY, currentX, ema1Y);
                    if (ema2LastY != 0 && ema2Y != 0)
                        view.drawMainLine(canvas, ma2Paint, lastX, ema2LastY, currentX, ema2Y);
                    if (ema3LastY != 0 && ema3Y != 0)
                        view.drawMainLine(canvas, ma3Paint, lastX, ema3LastY, currentX, ema3Y);
                    if (ema4LastY != 0 && ema4Y != 0)
                        view.drawMainLine(canvas, ma4Paint, lastX, ema4LastY, currentX, ema4Y);
                    if (ema5LastY != 0 && ema5Y != 0)
                        view.drawMainLine(canvas, ma5Paint, lastX, ema5LastY, currentX, ema5Y);
                    if (ema6LastY != 0 && ema6Y != 0)
                        view.drawMainLine(canvas, ma6Paint, lastX, ema6LastY, currentX, ema6Y);
                    if (ema7LastY != 0 && ema7Y != 0)
                        view.drawMainLine(canvas, ma7Paint, lastX, ema7LastY, currentX, ema7Y);
                    break;
                case BOLL:
                    // BOLL lines need both global BOLL parameters to be non-zero; each band is
                    // then checked only on the previous point, not the current one.
                    if (DataHelper.boll != 0 && DataHelper.maboll != 0) {
                        if (lastPoint.getUp() != 0)
                            view.drawMainLine(canvas, ma1Paint, lastX, lastPoint.getUp(), currentX, currentPoint.getUp());
                        if (lastPoint.getMb() != 0)
                            view.drawMainLine(canvas, ma2Paint, lastX, lastPoint.getMb(), currentX, currentPoint.getMb());
                        if (lastPoint.getDn() != 0)
                            view.drawMainLine(canvas, ma3Paint, lastX, lastPoint.getDn(), currentX, currentPoint.getDn());
                    }
                    break;
            }
        }
    }

    /**
     * Acts only on a real change, so repeating the current mode leaves the candle width alone.
     * Time mode sets the width to 7 dp and candle mode to 6 dp.
     */
    public void setTimeMode(boolean isTime) {
        if (timeMode != isTime) {
            timeMode = isTime;
            if (isTime) {
                chartView.setCandleWidth(chartView.dp2px(7.0F));
            } else {
                chartView.setCandleWidth(chartView.dp2px(6.0F));
            }
        }
    }

    /**
     * Both arguments are colour resource ids.
     */
    public void setInfoBoxColors(int fillColor, int strokeColor) {
        infoBoxFillPaint.setColor(ContextCompat.getColor(context, fillColor));
        infoBoxStrokePaint.setColor(ContextCompat.getColor(context, strokeColor));
    }

    /**
     * 绘制顶部指标标签（MA/EMA/BOLL），长按时展示信息浮窗
     * @param canvas Canvas
     * @param view 主View引用
     * @param position 索引
     * @param x 起点X
     * @param y 起点Y
     */
    @Override
    public void drawLabel(Canvas canvas, BaseKLineView view, int position, float x, float y) {
        // Canvas width is the wrap limit for legend entries.
        int width = canvas.getWidth();
        // 清除旧的高亮区域
        highlightHelper.reset();
        buyInfoRect = null;
        sellInfoRect = null;
        if (!timeMode) {
            KlineData point = (KlineData) view.getItem(position);
            if (point == null) return;
            float scaleY = y - 5; // 文本整体上移5像素
            // One row height comes from ma1Paint, which is valid because setMaTextSize gives all
            // slot paints the same size.
            Paint.FontMetrics fm = ma1Paint.getFontMetrics();
            float textHeight = fm.bottom - fm.top;
            // row counts the legend lines used so far; each indicator starts at row * textHeight,
            // so every entry in indicators begins on a fresh line below the ones before it.
            int row = 0;
            for (Status indicator : indicators) {
                float offsetY = row * textHeight;
                // 每个指标从起点X开始绘制
                float textX = x;
                switch (indicator) {
                    case MA: {
                        // MA1
                        int ma1Period = DataHelper.ma1;
                        float ma1Value = point.getMA1ValuePrice();
                        // The first entry is drawn without a width check and always counts one
                        // row. Entries need both a non-zero period and a non-zero value.
                        if (ma1Value != 0 && ma1Period != 0) {
                            String text = "MA" + ma1Period + ":" + view.formatValue(ma1Value) + "  ";
                            canvas.drawText(text, textX, scaleY + offsetY, ma1Paint);
                            textX += ma1Paint.measureText(text);
                            row++;
                        }
                        // MA2
                        int ma2Period = DataHelper.ma2;
                        float ma2Value = point.getMA2ValuePrice();
                        if (ma2Value != 0 && ma2Period != 0) {
                            String text = "MA" + ma2Period + ":" + view.formatValue(ma2Value) + "  ";
                            float textWidth = ma2Paint.measureText(text);
                            // Wrap rule: an entry that would pass the canvas edge moves to the
                            // next line at x; otherwise, if nothing has counted a row yet because
                            // MA1 was skipped, the current line is counted now. With width 300, x
                            // 10, MA1 120 wide and MA2 150 wide, MA2 ends at 280 and stays; a
                            // 100-wide MA3 would reach 380, so it wraps to the second row.
                            if (textX + textWidth > width) {
                                row++;
                                offsetY += textHeight;
                                textX = x;
                            } else if (row == 0) {
                                row++;
                            }
                            canvas.drawText(text, textX, scaleY + offsetY, ma2Paint);
                            textX += textWidth;
                        }
                        // MA3
                        int ma3Period = DataHelper.ma3;
                        float ma3Value = point.getMA3ValuePrice();
                        if (ma3Value != 0 && ma3Period != 0) {
                            String text = "MA" + ma3Period + ":" + view.formatValue(ma3Value) + "  ";
                            float textWidth = ma3Paint.measureText(text);
                            if (textX + textWidth > width) {
                                row++;
                                offsetY += textHeight;
                                textX = x;
                            } else if (row == 0) {
                                row++;
                            }
                            canvas.drawText(text, textX, scaleY + offsetY, ma3Paint);
                            textX += textWidth;
                        }
                        // MA4
                        int ma4Period = DataHelper.ma4;
                        float ma4Value = point.getMA4ValuePrice();
                        if (ma4Value != 0 && ma4Period != 0) {
                            String text = "MA" + ma4Period + ":" + view.formatValue(ma4Value) + "  ";
                            float textWidth = ma4Paint.measureText(text);
                            if (textX + textWidth > width) {
                                row++;
                                offsetY += textHeight;
                                textX = x;
                            } else if (row == 0) {
                                row++;
                            }
                            canvas.drawText(text, textX, scaleY + offsetY, ma4Paint);
                            textX += textWidth;
                        }
                        // MA5
                        int ma5Period = DataHelper.ma5;
                        float ma5Value = point.getMA5ValuePrice();
                        if (ma5Value != 0 && ma5Period != 0) {
                            String text = "MA" + ma5Period + ":" + view.formatValue(ma5Value) + "  ";
                            float textWidth = ma5Paint.measureText(text);
                            if (textX + textWidth > width) {
                                offsetY += textHeight;
                                row++;
                                textX = x;
                            } else if (row == 0) {
                                row++;
                            }
                            canvas.drawText(text, textX, scaleY + offsetY, ma5Paint);
                            textX += textWidth;
                        }
                        // MA6
                        int ma6Period = DataHelper.ma6;
                        float ma6Value = point.getMA6ValuePrice();
                        if (ma6Value != 0 && ma6Period != 0) {
                            String text = "MA" + ma6Period + ":" + view.formatValue(ma6Value) + "  ";
                            float textWidth = ma6Paint.measureText(text);
                            if (textX + textWidth > width) {
                                row++;
                                offsetY += textHeight;
                                textX = x;
                            } else if (row == 0) {
                                row++;
                            }
                            canvas.drawText(text, textX, scaleY + offsetY, ma6Paint);
                            textX += textWidth;
                        }
                        // MA7
                        int ma7Period = DataHelper.ma7;
                        float ma7Value = point.getMA7ValuePrice();
                        if (ma7Value != 0 && ma7Period != 0) {
                            String text = "MA" + ma7Period + ":" + view.formatValue(ma7Value) + "  ";
                            float textWidth = ma7Paint.measureText(text);
                            if (textX + textWidth > width) {
                                row++;
                                offsetY += textHeight;
                                textX = x;
                            } else if (row == 0) {
                                row++;
                            }
                            // The last entry does not advance textX because nothing follows it on
                            // this line.
                            canvas.drawText(text, textX, scaleY + offsetY, ma7Paint);
                        }
                        break;
                    }
                    // Same layout and wrap rules as MA, using the EMA periods and values with the
                    // same slot paints.
                    case EMA: {
                        // EMA1
                        int ma1Period = DataHelper.ema1;
                        float ma1Value = point.getEMA1ValuePrice();
                        if (ma1Period != 0 && ma1Value != 0) {
                            String text = "EMA" + ma1Period + ":" + view.formatValue(ma1Value) + "  ";
                            canvas.drawText(text, textX, scaleY + offsetY, ma1Paint);
                            textX += ma1Paint.measureText(text);
                            row++;
                        }
                        // EMA2
                        int ma2Period = DataHelper.ema2;
                        float ma2Value = point.getEMA2ValuePrice();
                        if (ma2Period != 0 && ma2Value != 0) {
                            String text = "EMA" + ma2Period + ":" + view.formatValue(ma2Value) + "  ";
                            float textWidth = ma2Paint.measureText(text);
                            if (textX + textWidth > width) {
                                row++;
                                offsetY += textHeight;
                                textX = x;
                            } else if (row == 0) {
                                row++;
                            }
                            canvas.drawText(text, textX, scaleY + offsetY, ma2Paint);
                            textX += textWidth;
                        }
                        // EMA3
                        int ma3Period = DataHelper.ema3;
                        float ma3Value = point.getEMA3ValuePrice();
                        if (ma3Period != 0 && ma3Value != 0) {
                            String text = "EMA" + ma3Period + ":" + view.formatValue(ma3Value) + "  ";
                            float textWidth = ma3Paint.measureText(text);
                            if (textX + textWidth > width) {
                                row++;
                                offsetY += textHeight;
                                textX = x;
                            } else if (row == 0) {
                                row++;
                            }
                            canvas.drawText(text, textX, scaleY + offsetY, ma3Paint);
                            textX += textWidth;
                        }
                        // EMA4
                        int ma4Period = DataHelper.ema4;
                        float ma4Value = point.getEMA4ValuePrice();
                        if (ma4Period != 0 && ma4Value != 0) {
                            String text = "EMA" + ma4Period + ":" + view.formatValue(ma4Value) + "  ";
                            float textWidth = ma4Paint.measureText(text);
                            if (textX + textWidth > width) {
                                row++;
                                offsetY += textHeight;
                                textX = x;
                            } else if (row == 0) {
                                row++;
                            }
                            canvas.drawText(text, textX, scaleY + offsetY, ma4Paint);
                            textX += textWidth;
                        }
                        // EMA5
                        int ma5Period = DataHelper.ema5;
                        float ma5Value = point.getEMA5ValuePrice();
                        if (ma5Period != 0 && ma5Value != 0) {
                            String text = "EMA" + ma5Period + ":" + view.formatValue(ma5Value) + "  ";
                            float textWidth = ma5Paint.measureText(text);
                            if (textX + textWidth > width) {
                                row++;
                                offsetY += textHeight;
                                textX = x;
                            } else if (row == 0) {
                                row++;
                            }
                            canvas.drawText(text, textX, scaleY + offsetY, ma5Paint);
                            textX += textWidth;
                        }
                        // EMA6
                        int ma6Period = DataHelper.ema6;
                        float ma6Value = point.getEMA6ValuePrice();
                        if (ma6Period != 0 && ma6Value != 0) {
                            String text = "EMA" + ma6Period + ":" + view.formatValue(ma6Value) + "  ";
                            float textWidth = ma6Paint.measureText(text);
                            if (textX + textWidth > width) {
                                row++;
                                offsetY += textHeight;
                                textX = x;
                            } else if (row == 0) {
                                row++;
                            }
                            canvas.drawText(text, textX, scaleY + offsetY, ma6Paint);
                            textX += textWidth;
                        }
                        // EMA7
                        int ma7Period = DataHelper.ema7;
                        float ma7Value = point.getEMA7ValuePrice();
                        if (ma7Period != 0 && ma7Value != 0) {
                            String text = "EMA" + ma7Period + ":" + view.formatValue(ma7Value) + "  ";
                            float textWidth = ma7Paint.measureText(text);
                            if (textX + textWidth > width) {
                                row++;
                                offsetY += textHeight;
                                textX = x;
                            } else if (row == 0) {
                                row++;
                            }
                            canvas.drawText(text, textX, scaleY + offsetY, ma7Paint);
                        }
                        break;
                    }
                    case BOLL:
                        // Needs a non-zero middle band and both BOLL parameters; all three texts
                        // go on one line with no wrap check, and UB and LB are printed even when
                        // their values are 0.
                        if (point.getMb() != 0 && DataHelper.maboll != 0 && DataHelper.boll != 0) {
                            String midText = "BOLL" + DataHelper.maboll + ":" + view.formatValue(point.getMb()) + "  ";
                            canvas.drawText(midText, textX, scaleY + offsetY, ma1Paint);
                            textX += ma1Paint.measureText(midText);

                            String upperText = "UB:" + view.formatValue(point.getUp()) + "  ";
                            canvas.drawText(upperText, textX, scaleY + offsetY, ma2Paint);
                            textX += ma2Paint.measureText(upperText);

                            String lowerText = "LB:" + view.formatValue(point.getDn());
                            canvas.drawText(lowerText, textX, scaleY + offsetY, ma3Paint);
                            row++;
                        }
                        break;
                }
            }
        }
        // The info box is drawn on long press in both modes and does not depend on the legend.
        if (view.isLongPress()) {
            drawInfoBox(view, canvas);
        }
    }


    /**
     * 绘制信息浮窗（长按时）
     *
     * @param view   主View
     * @param canvas Canvas
     */
    public final void drawInfoBox(BaseKLineView view, Canvas canvas) {
        // margin is the height of one text row (12 dp); rows are separated by rowSpacing (2 dp)
        // and boxPadding is 4 dp. boxY is 16 dp, or 16 dp plus 10 dp per indicator when the legend
        // is shown in candle mode, so two indicators give 36 dp.
        float margin = ScreenUtil.dip2px(context, 12);
        int selectedIndex = view.getSelectedIndex();
        float rowSpacing = ScreenUtil.dip2px(context, 2);
        float boxPadding = rowSpacing * 2;
        float boxRadius = ScreenUtil.dip2px(context, 3);
        float boxY = ScreenUtil.dip2px(context, (timeMode || !showIndicatorLegend) ? 16 : (16 + indicators.size() * 10));
        float edgeDistance = ScreenUtil.dip2px(context, 16);

        KlineData point = (KlineData) view.getItem(selectedIndex);
        // A missing item skips the box; buyInfoRect and sellInfoRect stay null from drawLabel's
        // reset.
        if (point == null) {
            return;
        }

        // 准备信息项
        infoItems.clear();
        String sellPrice = point.getSellInfo();
        String buyPrice = point.getBuyInfo();
        // 基本K线信息项
        infoItems.add(new InfoItem(view.getContext().getString(com.dravera.klinelib.R.string.key_common_time), chartView.getDateTimeFormatter().getFullFormatPattern(view.getAdapter().getDate(selectedIndex))));
        infoItems.add(new InfoItem(view.getContext().getString(com.dravera.klinelib.R.string.key_kline_open), formatPrice(point.getOpenPrice())));
        infoItems.add(new InfoItem(view.getContext().getString(com.dravera.klinelib.R.string.key_kline_high), formatPrice(point.getHighPrice())));
        infoItems.add(new InfoItem(view.getContext().getString(com.dravera.klinelib.R.string.key_kline_low), formatPrice(point.getLowPrice())));
        infoItems.add(new InfoItem(view.getContext().getString(com.dravera.klinelib.R.string.key_kline_close), formatPrice(point.getClosePrice())));
        infoItems.add(new InfoItem(view.getContext().getString(com.dravera.klinelib.R.string.key_kline_change), point.getChangeStr()));
        // A null callback means the volume rows are shown; a non-null callback must not return
        // null, because its Boolean is unboxed here.
        if (volumeVisibility == null || volumeVisibility.isVisible()) {
            infoItems.add(new InfoItem(view.getContext().getString(com.dravera.klinelib.R.string.key_kline_vol), volumeFormatter.format(point.getVol())));
            infoItems.add(new InfoItem(view.getContext().getString(com.dravera.klinelib.R.string.key_k_line_info_filled_vol), amountFormatter.format(point.getAmount())));
        }
        // 仅在显示交易标记时添加交易相关数据
        if (showTradeMarkers && !timeMode) {
            if (!TextUtils.isEmpty(buyPrice)) {
                infoItems.add(new InfoItem(view.getContext().getString(com.dravera.klinelib.R.string.key_kline_info_avg_buy_price), buyPrice));
            }
            if (!TextUtils.isEmpty(sellPrice)) {
                infoItems.add(new InfoItem(view.getContext().getString(com.dravera.klinelib.R.string.key_kline_info_avg_sell_price), sellPrice));
            }
        }
        // 计算文本高度和宽度
        float textHeight = rowSpacing * (infoItems.size() - 1) + boxPadding * 2 + infoItems.size() * margin;
        double change = point.getChange();

        float textWidth = 0;

        for (InfoItem item : infoItems) {
            // Width comes from the longest label and value measured as one string with
            // infoTextPaint.
            float itemWidth = infoTextPaint.measureText(InfoItem.getLabel(item) + InfoItem.getValue(item));
            textWidth = Math.max(textWidth, itemWidth);
        }
        // 计算浮窗矩形
        float rectWidth = textWidth + (boxPadding * 2 + ScreenUtil.dip2px(context, 12));
        float leftX;

        // 根据点击位置决定浮窗位置
        if (view.translateXtoX(view.getX(selectedIndex)) > view.getChartWidth() / 2.0F) {
            leftX = edgeDistance; // 放在左侧
        } else {
            leftX = view.getChartWidth() - rectWidth - edgeDistance; // 放在右侧
        }
        // 绘制浮窗
        RectF rect = new RectF(leftX, boxY, leftX + rectWidth, boxY + textHeight);
        canvas.drawRoundRect(rect, boxRadius, boxRadius, infoBoxFillPaint);
        canvas.drawRoundRect(rect, boxRadius, boxRadius, infoBoxStrokePaint);

        // 绘制文本,
        float textY = boxY + boxPadding + centerTextY(margin / 2, buyPaint);
        for (int i = 0; i < infoItems.size(); i++) {
            InfoItem item = infoItems.get(i);
            Paint paint;
            float valueWidth = infoTextPaint.measureText(InfoItem.getValue(item));
            String label = InfoItem.getLabel(item);
            String price = InfoItem.getValue(item);
            // Trade rows are found by comparing the label with the resource string; they are drawn
            // with buyPaint or sellPaint, and their rectangle is saved as the tap area for that
            // row.
            if (InfoItem.getLabel(item).equals(view.getContext().getString(com.dravera.klinelib.R.string.key_kline_info_avg_buy_price))) {
                paint = buyPaint;
                // Row top is rect.top + boxPadding + i*margin + (i-1)*rowSpacing, and the area is
                // margin + boxPadding tall, spanning the full box width.
                float top = rect.top + boxPadding + i * margin + (i -1) * rowSpacing; // 该行的点击区域
                buyInfoRect = new RectF(rect.left, top, rect.right, top + margin + boxPadding);
            } else if (InfoItem.getLabel(item).equals(view.getContext().getString(com.dravera.klinelib.R.string.key_kline_info_avg_sell_price))) {
                paint = sellPaint;
                float top = rect.top + boxPadding + i * margin +(i-1) * rowSpacing; // 该行的点击区域
                sellInfoRect = new RectF(rect.left, top, rect.right, top + margin + boxPadding);
            } else {
                paint = infoTextPaint;
            }
            // 第5、6行的数值按涨跌着色
            Paint valuePaint = (i == 5 || i == 6)
                    ? (change >= 0 ? this.buyPaint : this.sellPaint)
                    : MainChartRenderer.this.valuePaint;
            // Labels are left-aligned after the padding; values are right-aligned against the
            // padding, using a width measured with infoTextPaint.
            canvas.drawText(label, leftX + boxPadding, textY, paint);
            canvas.drawText(price, leftX + rectWidth - valueWidth - boxPadding, textY, valuePaint);
            textY += margin + rowSpacing;
        }

        // The tapped range covers the whole bar in milliseconds: start plus the period length in
        // seconds times 1000, minus 1. A 60 s period starting at 1,000,000 ends at 1,059,999.
        long start = point.getCurrentDate();  // 当前K线时间
        long end = start + view.getDateTimeFormatter().getTotalSeconds() * 1000L - 1L;
        // 注册高亮点击区域
        RectF buy = buyInfoRect;
        RectF sell = sellInfoRect;
        // Regions are registered only when at least one trade row exists; otherwise the helper
        // stays empty from drawLabel's reset.
        if (buy != null || sell != null) {
            highlightHelper.setRegions(buy, sell, start, end);
        }
    }

    /**
     * Returns the baseline that centres the ascent-to-descent box on y. With ascent -10 and
     * descent 3, y + 13/2 - 3 gives y + 3.5.
     */
    public float centerTextY(float y, Paint buyPaint) {
        Paint.FontMetrics fm = buyPaint.getFontMetrics();
        return y + (fm.descent - fm.ascent) / 2 - fm.descent;
    }

    /**
     * Rounds the value to the formatter's precision through StringUtil, then formats the rounded
     * value.
     */
    public final String formatPrice(float value) {
        return priceFormatter.format(StringUtil.getInstance().reservedDecimal(value, priceFormatter.getPrecision()));
    }

    /**
     * 绘制单根K线蜡烛
     */
    public final void drawCandle(BaseKLineView view, Canvas canvas, float x, float high, float low, float open, float close) {
        // Prices map to pixels through the view's main-axis scale; the wick spans high to low at
        // shadowWidth, and the body spans open to close at candleBodyWidth.
        float highY = view.getMainY(high);
        float lowY = view.getMainY(low);
        float openY = view.getMainY(open);
        float closeY = view.getMainY(close);

        float candleHalfWidth = candleBodyWidth / 2;
        float shadowHalfWidth = shadowWidth / 2;

        // openY > closeY is drawn with fallCandlePaint and openY < closeY with riseCandlePaint.
        if (openY > closeY) {
            // 涨
            canvas.drawRect(x - candleHalfWidth, closeY, x + candleHalfWidth, openY, fallCandlePaint);
            canvas.drawRect(x - shadowHalfWidth, highY, x + shadowHalfWidth, lowY, fallCandlePaint);
        } else if (openY < closeY) {
            // 跌
            canvas.drawRect(x - candleHalfWidth, openY, x + candleHalfWidth, closeY, riseCandlePaint);
            canvas.drawRect(x - shadowHalfWidth, highY, x + shadowHalfWidth, lowY, riseCandlePaint);
        } else {
            // 平
            canvas.drawRect(x - candleHalfWidth, openY, x + candleHalfWidth, closeY + 1, fallCandlePaint);
            canvas.drawRect(x - shadowHalfWidth, highY, x + shadowHalfWidth, lowY, fallCandlePaint);
        }
    }

    /**
     * Despite its name, this sets the wick width, not the body width.
     */
    public void setCandleBodyWidthBy(float width) {
        this.shadowWidth = width;
    }

    /**
     * 绘制买卖点标记
     *
     * @param last     上一个
     * @param current  当前
     * @param lastX    上一个X
     * @param currentX 当前X
     * @param canvas   Canvas
     * @param view     View
     * @param position index
     */
    public void drawTradeMarkers(KlineData last, KlineData current, float lastX, float currentX, Canvas canvas, BaseKLineView view, int position, float textX) {
        // Draws nothing in time mode, when markers are off, or when either point is null; only the
        // current point's buy and sell info decide what is drawn.
        if (timeMode) {
            return;
        }
        if (showTradeMarkers && current != null && last != null) {
            float markerY = view.getMainY(current.getHighPrice());
            float markerYLow = view.getMainY(current.getLowPrice());
            // Sizes are in dp: half-width 5, height 10, gap 2 plus 4 between the tip and the
            // candle.
            float markerRadius = ScreenUtil.dip2px(context, 5);
            float markerHeight = ScreenUtil.dip2px(context, 10);
            float borderWidth = ScreenUtil.dip2px(context, 2);
            float borderMargin = ScreenUtil.dip2px(context, 4);
            if (!TextUtils.isEmpty(current.getSellInfo())) {
                // 绘制卖点标记
                Path path = new Path();
                // The sell marker is a pentagon above the high with its tip pointing down. At
                // scale 1 with high at y 200, the top is at 184, the shoulders at 194 and the tip
                // at 196.
                float topY = markerY - borderMargin - markerHeight - borderWidth;
                float baseY = markerY - borderMargin - borderWidth;
                path.moveTo(currentX - markerRadius, topY);
                path.lineTo(currentX + markerRadius, topY);
                path.lineTo(currentX + markerRadius, baseY);
                path.lineTo(currentX, markerY - borderMargin);
                path.lineTo(currentX - markerRadius, baseY);
                path.close();
                // 绘制卖点标记
                canvas.drawPath(path, riseCandlePaint);
                // 绘制卖出文本
                labelPaint.getTextBounds("S", 0, 1, textBounds);
                // S is vertically centred in the marker's rectangular part, using its measured
                // text bounds.
                float sellInfoTextY = baseY - markerHeight / 2 + textBounds.height() / 2.0F;
                canvas.drawText("S", currentX - textBounds.width() / 2.0F, sellInfoTextY, labelPaint);

            }
            if (!TextUtils.isEmpty(current.getBuyInfo())) {
                // 绘制买点标记
                Path path = new Path();
                // The buy marker mirrors the sell marker below the low: tip at low + 4 dp,
                // shoulders at + 6 dp and far edge at + 16 dp, which is stored in topY even though
                // it lies lower on screen.
                float topY = markerYLow + borderMargin + markerHeight + borderWidth;
                float baseY = markerYLow + borderMargin + borderWidth;
                path.moveTo(currentX - markerRadius, topY);
                path.lineTo(currentX + markerRadius, topY);
                path.lineTo(currentX + markerRadius, baseY);
                path.lineTo(currentX, markerYLow + borderMargin);
                path.lineTo(currentX - markerRadius, baseY);
                path.close();
                // 绘制买点标记
                canvas.drawPath(path, fallCandlePaint);
                // 绘制买入文本
                labelPaint.getTextBounds("B", 0, 1, textBounds);
                float buyInfoTextY = baseY + markerHeight / 2 + textBounds.height() / 2.0F;
                // B is centred horizontally with measureText, while S uses the text-bound width.
                canvas.drawText
                        ("B", currentX - labelPaint.measureText("B") / 2, buyInfoTextY, labelPaint);
            }
        }
    }

    /**
     * 处理点击事件，返回对应时间范围
     *
     * @param e 点击事件
     * @return 买卖点时间段，未命中则返回null
     */
    public Pair<Long, Long> findHighlightAt(MotionEvent e) {
        // Only regions registered by the most recent drawInfoBox can match, because drawLabel
        // clears them on every pass.
        return highlightHelper.hitTest(e.getX(), e.getY());
    }

    /**
     * Label and value pair for one info box row.
     */
    public static class InfoItem {
        public String label;
        public String value;

        public InfoItem(String label, String value) {
            this.label = label;
            this.value = value;
        }

        /**
         * Static accessors take the item as a parameter; a null item throws NullPointerException.
         */
        public static String getLabel(InfoItem item) {
            return item.label;
        }

        public static String getValue(InfoItem item) {
            return item.value;
        }
    }

    /**
     * Decides whether the volume and filled-volume rows appear in the info box.
     */
    public interface VolumeVisibility {
        Boolean isVisible();
    }

}
