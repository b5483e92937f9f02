/*
 * Builds the concrete chart on the base view: it configures renderers and paints from resources
 * and XML attributes, registers the five child indicator renderers, and draws every overlay after
 * the candles in screen coordinates. Setters only change state and invalidate; each draw rebuilds
 * the tap targets (quick-slide frame, full-screen icon, alert delete marks), and onSingleTap tests
 * taps against them, so targets always match the last frame. A main-thread handler redraws once a
 * second for the countdown, or every 100 ms while the loading spinner turns, and runs only while
 * the view is attached. Screens hear about older-data requests, taps and full screen through
 * KChartDrawListener.
 */
package com.dravera.klinelib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.dravera.klinelib.draw.MacdDraw;
import com.dravera.klinelib.draw.Status;
import com.dravera.klinelib.draw.VolumeDraw;
import com.dravera.klinelib.draw.WrDraw;
import com.dravera.klinelib.entity.IEntrustInfo;
import com.dravera.klinelib.entity.IndicatorType;
import com.dravera.klinelib.entity.PriceAlertItemData;
import com.dravera.klinelib.entity.PriceAlertType;
import com.dravera.klinelib.entity.UnifiedKLineInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.BitmapLoader;
import unnamed.IndicatorBounds;
import unnamed.IndicatorRenderer;
import unnamed.KdjRenderer;
import unnamed.KlineData;
import unnamed.MainChartRenderer;
import unnamed.RsiRenderer;
import unnamed.TouchRegion;

/**
 * K线图：主图（蜡烛或分时线 + MA/EMA/BOLL）、副图（VOL/MACD/KDJ/RSI/WR）、当前价线与倒计时、
 * 委托线、价格提醒线、长按十字线与信息框、logo、回到最新与全屏按钮。
 * Colour setters take colour resource ids, as the screens pass R.color values.
 */
public class KLineChartView extends BaseKLineView {

    /**
     * Callbacks to the screen; every call is skipped while no listener is set.
     */
    public interface KChartDrawListener {
        /**
         * Called once each time scrolling reaches the oldest candle; resetLoadMoreEnd or new data
         * allows the next call.
         */
        void onLoadMoreBegin(KLineChartView chart);

        /**
         * Called every frame after the alert lines and before the crosshair, on the untransformed
         * canvas.
         */
        void drawOther(Canvas canvas);

        /**
         * Called for a tap on a highlighted region during a long press, with the region's start
         * and end times.
         */
        void onLongWindowClick(boolean isBuy, long startTime, long endTime);

        /**
         * Asked by the main renderer; volume shows when no listener is set.
         */
        boolean needDrawLongPressVolFiled();

        /**
         * Called when the × beside an alert is tapped; the alert itself stays in the list.
         */
        void clickPriceAlertDelete(PriceAlertItemData priceAlertItemData);

        void clickFullScreen();
    }

    private KChartDrawListener mListener;

    private final VolumeDraw mVolumeDraw;
    private final MacdDraw mMacdDraw;
    private final KdjRenderer mKdjDraw = new KdjRenderer();
    private final RsiRenderer mRsiDraw = new RsiRenderer();
    private final WrDraw mWrDraw = new WrDraw();

    private int mUpColor;
    private int mDownColor;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLineFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLongPressLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCenterPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCenterPointOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMaxMinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLongPressPriceBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLongPressPriceTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLongPressDateBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLongPressDateTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCurrentPriceLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCurrentPriceTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCurrentPriceFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Background of every frame drawn here (current price, countdown, orders, alerts) and of
     * frames drawn through drawRightUnifiedFrame.
     */
    public final Paint mCurrentPriceRectBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAlertTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAlertLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUpFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDownFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUpTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDownTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUpDashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDownDashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mNormalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLoadingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch rect for text bounds in drawFrame.
     */
    private final Rect mTextRect = new Rect();

    /** Inner padding and outer margin of the frames drawn at the right edge. */
    public float unifiedPadding;
    public float unifiedMargin;

    /**
     * NaN until setCurrentPrice; no current price line is drawn while it is NaN.
     */
    private float mCurrentPrice = Float.NaN;
    private boolean mCurrentEntrustDraw = true;
    private boolean mPriceAlertDraw = true;
    private boolean mShowLoading = false;
    private int mLoadingAngle = 0;
    /**
     * Copy-on-write: a draw iterates a snapshot, so replacing the list meanwhile does not disturb
     * it.
     */
    private final List<IEntrustInfo> mEntrustList = new CopyOnWriteArrayList<>();
    private final List<PriceAlertItemData> mPriceAlertList = new CopyOnWriteArrayList<>();
    /**
     * Delete-mark tap areas from the last draw, keyed by alert.
     */
    private final Map<PriceAlertItemData, RectF> mAlertDeleteRects = new HashMap<>();
    /**
     * Scaled alert icons keyed by resource id; a null entry records a resource that did not
     * decode.
     */
    private final Map<Integer, Bitmap> mAlertIcons = new HashMap<>();

    private Bitmap mLogo;
    private Bitmap mEmptyLogo;
    private Bitmap mQuickSlideIcon;
    private Bitmap mFullScreenIcon;
    /**
     * Tap areas rebuilt on each draw; empty while the element is not shown.
     */
    private final RectF mQuickSlideRect = new RectF();
    private final RectF mFullScreenRect = new RectF();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mTimerRunning = false;
    /**
     * Runs on the main looper; each run posts the next, so one chain exists while the running flag
     * is set.
     */
    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            if (!mTimerRunning) {
                return;
            }
            if (mShowLoading) {
                // 30° per 100 ms: one turn every 1.2 s.
                mLoadingAngle = (mLoadingAngle + 30) % 360;
            }
            invalidate();
            // Once a second suffices for the countdown; the spinner gets ten frames a second.
            mHandler.postDelayed(this, mShowLoading ? 100 : 1000);
        }
    };

    public KLineChartView(Context context) {
        this(context, null);
    }

    public KLineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KLineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float textSize = getResources().getDimension(R.dimen.chart_text_size);
        float lineWidth = getResources().getDimension(R.dimen.chart_line_width);
        float candleWidth = getResources().getDimension(R.dimen.chart_candle_width);
        float candleLineWidth = getResources().getDimension(R.dimen.chart_candle_line_width);
        float macdWidth = candleWidth;
        int selectedLineColor = 0xFF8E8E93;
        float selectedLineWidth = lineWidth;
        float selectorTextSize = getResources().getDimension(R.dimen.chart_selector_text_size);
        // XML attributes override the resource defaults.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.KLineChartView);
            try {
                // Overrides the point width the base constructor read from resources.
                mPointWidth = array.getDimension(R.styleable.KLineChartView_kc_point_width, mPointWidth);
                textSize = array.getDimension(R.styleable.KLineChartView_kc_text_size, textSize);
                lineWidth = array.getDimension(R.styleable.KLineChartView_kc_line_width, lineWidth);
                candleWidth = array.getDimension(R.styleable.KLineChartView_kc_candle_width, candleWidth);
                candleLineWidth = array.getDimension(R.styleable.KLineChartView_kc_candle_line_width, candleLineWidth);
                // Falls back to the candle width, after any attribute override of it.
                macdWidth = array.getDimension(R.styleable.KLineChartView_kc_macd_width, candleWidth);
                selectedLineColor = array.getColor(R.styleable.KLineChartView_kc_selected_line_color, selectedLineColor);
                selectedLineWidth = array.getDimension(R.styleable.KLineChartView_kc_selected_line_width, selectedLineWidth);
                selectorTextSize = array.getDimension(R.styleable.KLineChartView_kc_selector_text_size, selectorTextSize);
            } finally {
                array.recycle();
            }
        }
        mUpColor = ContextCompat.getColor(context, R.color.kline_up_colors);
        mDownColor = ContextCompat.getColor(context, R.color.kline_down_colors);
        unifiedPadding = dp2px(3);
        unifiedMargin = dp2px(8);

        mTextPaint.setTextSize(textSize);
        // The callback reads mListener each time it is asked, so a listener set later still
        // counts.
        mMainRenderer = new MainChartRenderer(this, mUpColor, mDownColor, new MainChartRenderer.VolumeVisibility() {
            @Override
            public Boolean isVisible() {
                return mListener == null || mListener.needDrawLongPressVolFiled();
            }
        });
        mMainRenderer.setCandleBodyWidth(candleWidth);
        mMainRenderer.setCandleBodyWidthBy(candleLineWidth);
        mMainRenderer.setIndicatorStrokeWidth(lineWidth);
        mMainRenderer.setMaTextSize(textSize);
        mMainRenderer.setInfoTextSize(selectorTextSize);
        mMainRenderer.setMa1Color(ContextCompat.getColor(context, R.color.chart_main_ma_1));
        mMainRenderer.setMa2Color(ContextCompat.getColor(context, R.color.chart_main_ma_2));
        mMainRenderer.setMa3Color(ContextCompat.getColor(context, R.color.chart_main_ma_3));
        mMainRenderer.setMa4Color(ContextCompat.getColor(context, R.color.chart_main_ma_4));
        mMainRenderer.setMa5Color(ContextCompat.getColor(context, R.color.chart_main_ma_5));
        mMainRenderer.setMa6Color(ContextCompat.getColor(context, R.color.chart_main_ma_6));
        mMainRenderer.setMa7Color(ContextCompat.getColor(context, R.color.chart_main_ma_7));
        // These renderer colour setters take resource ids; the paints below take resolved colours.
        mMainRenderer.setMinuteLineColor(R.color.chart_main_ma_6);
        mMainRenderer.setTimeLineColor(R.color.chart_main_ma_6);
        mMainRenderer.setInfoBoxColors(android.R.color.white, R.color.chart_main_ma_6);
        mMainRenderer.setValueColor(android.R.color.black);
        mMainRenderer.setInfoTextColor(android.R.color.darker_gray);

        mVolumeDraw = new VolumeDraw(candleWidth);
        mVolumeDraw.upPaint.setColor(mUpColor);
        mVolumeDraw.downPaint.setColor(mDownColor);
        mVolumeDraw.ma1Paint.setColor(ContextCompat.getColor(context, R.color.chart_main_ma_1));
        mVolumeDraw.ma2Paint.setColor(ContextCompat.getColor(context, R.color.chart_main_ma_2));
        mVolumeDraw.setTextSize(textSize);
        mVolumeDraw.setStrokeWidth(lineWidth);

        mMacdDraw = new MacdDraw(macdWidth);
        mMacdDraw.upPaint.setColor(mUpColor);
        mMacdDraw.downPaint.setColor(mDownColor);
        mMacdDraw.macdPaint.setColor(ContextCompat.getColor(context, R.color.chart_main_ma_3));
        mMacdDraw.difPaint.setColor(ContextCompat.getColor(context, R.color.chart_main_ma_1));
        mMacdDraw.deaPaint.setColor(ContextCompat.getColor(context, R.color.chart_main_ma_2));
        mMacdDraw.setTextSize(textSize);
        mMacdDraw.setStrokeWidth(lineWidth);

        mKdjDraw.setKColor(ContextCompat.getColor(context, R.color.chart_main_ma_1));
        mKdjDraw.setDColor(ContextCompat.getColor(context, R.color.chart_main_ma_2));
        mKdjDraw.setJColor(ContextCompat.getColor(context, R.color.chart_main_ma_3));
        mKdjDraw.setTextSize(textSize);
        mKdjDraw.setStrokeWidth(lineWidth);

        mRsiDraw.setRsi1Color(ContextCompat.getColor(context, R.color.chart_main_ma_1));
        mRsiDraw.setRsi2Color(ContextCompat.getColor(context, R.color.chart_main_ma_2));
        mRsiDraw.setRsi3Color(ContextCompat.getColor(context, R.color.chart_main_ma_3));
        mRsiDraw.setTextSize(textSize);
        mRsiDraw.setStrokeWidth(lineWidth);

        mWrDraw.rPaint.setColor(ContextCompat.getColor(context, R.color.chart_main_ma_1));
        mWrDraw.setTextSize(textSize);
        mWrDraw.setStrokeWidth(lineWidth);

        // Every child the view can show; changeChildDraw picks which ones and in what order.
        mChildRenderers.put(ChildView.VOL, mVolumeDraw);
        mChildRenderers.put(ChildView.MACD, mMacdDraw);
        mChildRenderers.put(ChildView.KDJ, mKdjDraw);
        mChildRenderers.put(ChildView.RSI, mRsiDraw);
        mChildRenderers.put(ChildView.WR, mWrDraw);

        mLinePaint.setStrokeWidth(lineWidth);
        mLongPressLinePaint.setColor(selectedLineColor);
        mLongPressLinePaint.setStrokeWidth(selectedLineWidth);
        mCenterPointPaint.setColor(0xFF000000);
        mCenterPointOuterPaint.setColor(0x33000000);
        mMaxMinPaint.setTextSize(textSize);
        mLongPressPriceTextPaint.setTextSize(textSize);
        mLongPressDateTextPaint.setTextSize(textSize);
        mLongPressPriceBgPaint.setColor(0xFFEEEEEE);
        mLongPressDateBgPaint.setColor(0xFF333333);
        mLongPressDateTextPaint.setColor(0xFFFFFFFF);
        mCurrentPriceLinePaint.setStrokeWidth(lineWidth);
        // 3 dp dashes with 3 dp gaps for the current price; alert and order lines use 4 dp dashes
        // with 2 dp gaps.
        mCurrentPriceLinePaint.setPathEffect(new DashPathEffect(new float[]{dp2px(3), dp2px(3)}, 0));
        mCurrentPriceTextPaint.setTextSize(textSize);
        mCurrentPriceFramePaint.setStyle(Paint.Style.STROKE);
        mCurrentPriceFramePaint.setStrokeWidth(lineWidth);
        mCurrentPriceRectBgPaint.setColor(0xFFFFFFFF);
        mAlertTextPaint.setTextSize(textSize);
        mAlertLinePaint.setStyle(Paint.Style.STROKE);
        mAlertLinePaint.setStrokeWidth(lineWidth);
        mAlertLinePaint.setPathEffect(new DashPathEffect(new float[]{dp2px(4), dp2px(2)}, 0));
        mUpFramePaint.setColor(mUpColor);
        mDownFramePaint.setColor(mDownColor);
        mUpFramePaint.setStyle(Paint.Style.STROKE);
        mDownFramePaint.setStyle(Paint.Style.STROKE);
        mUpFramePaint.setStrokeWidth(lineWidth);
        mDownFramePaint.setStrokeWidth(lineWidth);
        mUpTextPaint.setColor(mUpColor);
        mDownTextPaint.setColor(mDownColor);
        mUpTextPaint.setTextSize(textSize);
        mDownTextPaint.setTextSize(textSize);
        mUpDashPaint.setColor(mUpColor);
        mDownDashPaint.setColor(mDownColor);
        mUpDashPaint.setStrokeWidth(lineWidth);
        mDownDashPaint.setStrokeWidth(lineWidth);
        mUpDashPaint.setPathEffect(new DashPathEffect(new float[]{dp2px(4), dp2px(2)}, 0));
        mDownDashPaint.setPathEffect(new DashPathEffect(new float[]{dp2px(4), dp2px(2)}, 0));
        mNormalPaint.setTextSize(textSize);
        mLoadingPaint.setStyle(Paint.Style.STROKE);
        mLoadingPaint.setStrokeWidth(dp2px(2));
        mLoadingPaint.setColor(0xFF8E8E93);
        // The main chart starts with MA.
        changeMainDrawTypes(java.util.Collections.singletonList(Status.MA));
    }

    // ------------------------------------------------------------------ listener, data options

    public void setKChartDrawListener(KChartDrawListener listener) {
        mListener = listener;
    }

    @Override
    protected void onLoadMore() {
        if (mListener != null) {
            mListener.onLoadMoreBegin(this);
        }
    }

    public void setPrecision(int pricePrecision, int volPrecision, int amountPrecision) {
        mPriceFormatter.setPrecision(pricePrecision);
        mMainRenderer.setDecimalDigits(pricePrecision, volPrecision, amountPrecision);
        mVolumeDraw.formatter.setPrecision(volPrecision);
        // MACD values keep at least two decimals, even when prices have fewer.
        mMacdDraw.formatter.setPrecision(Math.max(pricePrecision, 2));
        invalidate();
    }

    public int getPricePrecision() {
        return mPriceFormatter.getPrecision();
    }

    /**
     * Candle body width; the spacing between candles stays the point width.
     */
    public void setCandleWidth(float candleWidth) {
        mMainRenderer.setCandleBodyWidth(candleWidth);
        invalidate();
    }

    public void changeMainDrawTypes(List<Status> statuses) {
        // A null list shows no main indicators.
        mMainRenderer.setIndicators(statuses == null ? new ArrayList<Status>() : statuses);
        invalidate();
    }

    public List<Status> getMainDrawTypes() {
        return mMainRenderer.getIndicators();
    }

    public void changeChildDraw(List<ChildView> childViews) {
        mChildDraws.clear();
        if (childViews != null) {
            for (ChildView childView : childViews) {
                // Duplicates are dropped at their later position; the list order is the
                // top-to-bottom order of the child charts.
                if (!mChildDraws.contains(childView)) {
                    mChildDraws.add(childView);
                }
            }
        }
        invalidate();
    }

    public List<ChildView> getChildDraws() {
        // The live list, read by calculateRects on every draw.
        return mChildDraws;
    }

    /**
     * True draws the time-share line (the Line period) instead of candles.
     */
    public void setMainDrawLine(boolean drawLine) {
        mMainDrawLine = drawLine;
        // The max/min markers are hidden in this mode.
        mMainRenderer.setTimeMode(drawLine);
        invalidate();
    }

    public boolean isMainDrawLine() {
        return mMainDrawLine;
    }

    public void setCurrentPrice(float price) {
        mCurrentPrice = price;
        invalidate();
    }

    public void setGridRows(int rows) {
        // At least one row and one column, so the spacing never divides by zero.
        mGridRows = Math.max(1, rows);
        invalidate();
    }

    public void setGridColumns(int columns) {
        mGridColumns = Math.max(1, columns);
        invalidate();
    }

    public void setGridLineWidth(int width) {
        mGridPaint.setStrokeWidth(width);
    }

    public void setGridLineColor(int colorRes) {
        mGridPaint.setColor(color(colorRes));
        invalidate();
    }

    public void addEntrustList(List<IEntrustInfo> list) {
        // Replaces the orders; null clears them.
        mEntrustList.clear();
        if (list != null) {
            mEntrustList.addAll(list);
        }
        invalidate();
    }

    public void cleanEntrustOrders() {
        mEntrustList.clear();
        invalidate();
    }

    public void setCurrentEntrustDraw(boolean enableDraw) {
        mCurrentEntrustDraw = enableDraw;
        invalidate();
    }

    /**
     * Buy and sell markers of the user's filled orders on the candles.
     */
    public void setHistoryOrderDraw(boolean enableDraw) {
        mMainRenderer.setShowTradeMarkers(enableDraw);
        invalidate();
    }

    public void addPriceAlertList(List<PriceAlertItemData> list) {
        mPriceAlertList.clear();
        if (list != null) {
            mPriceAlertList.addAll(list);
        }
        invalidate();
    }

    public List<PriceAlertItemData> getPriceAlertList() {
        return mPriceAlertList;
    }

    public void cleanPriceAlerts() {
        mPriceAlertList.clear();
        invalidate();
    }

    public void setPriceAlertDraw(boolean enableDraw) {
        mPriceAlertDraw = enableDraw;
        invalidate();
    }

    public void onlyShowLoading(boolean show) {
        // With no data the spinner replaces the empty message; with data a smaller one turns above
        // the main chart.
        mShowLoading = show;
        invalidate();
    }

    // ------------------------------------------------------------------ colours and icons

    private int color(int colorRes) {
        return ContextCompat.getColor(getContext(), colorRes);
    }

    public void setNormalTextColor(int colorRes) {
        mTextPaint.setColor(color(colorRes));
        mNormalPaint.setColor(color(colorRes));
        invalidate();
    }

    public void setLinePaintColor(int colorRes) {
        mLinePaint.setColor(color(colorRes));
        // The renderer gets the resource id, the paint the resolved colour.
        mMainRenderer.setTimeLineColor(colorRes);
        invalidate();
    }

    public void setLineFillPaintColor(int colorRes) {
        mLineFillPaint.setColor(color(colorRes));
        mMainRenderer.setMinuteLineColor(colorRes);
        invalidate();
    }

    public void setLongPressLineColor(int colorRes) {
        mLongPressLinePaint.setColor(color(colorRes));
    }

    public void setLongPressDialogTextColor(int colorRes) {
        mMainRenderer.setInfoTextColor(colorRes);
    }

    public void setLongPressDialogTextValueColor(int colorRes) {
        mMainRenderer.setValueColor(colorRes);
    }

    public void setLongPressDialogBgColor(int fillColorRes, int strokeColorRes) {
        mMainRenderer.setInfoBoxColors(fillColorRes, strokeColorRes);
    }

    public void setLongPressCenterPointColor(int innerColorRes, int outerColorRes) {
        mCenterPointPaint.setColor(color(innerColorRes));
        mCenterPointOuterPaint.setColor(color(outerColorRes));
    }

    public void setLongPressPriceBgColor(int colorRes) {
        mLongPressPriceBgPaint.setColor(color(colorRes));
    }

    public void setLongPressPriceTextColor(int colorRes) {
        mLongPressPriceTextPaint.setColor(color(colorRes));
    }

    public void setLongPressDateBgColor(int colorRes) {
        mLongPressDateBgPaint.setColor(color(colorRes));
    }

    public void setLongPressDateTextColor(int colorRes) {
        mLongPressDateTextPaint.setColor(color(colorRes));
    }

    public void setMaxAndMinTextColor(int colorRes) {
        mMaxMinPaint.setColor(color(colorRes));
    }

    public void setPriceAlertColor(int textColorRes, int lineColorRes) {
        mAlertTextPaint.setColor(color(textColorRes));
        mAlertLinePaint.setColor(color(lineColorRes));
        invalidate();
    }

    public void setCurrentPriceRectFrameColor(int colorRes) {
        mCurrentPriceFramePaint.setColor(color(colorRes));
    }

    public void setCurrentPriceTextColor(int colorRes) {
        mCurrentPriceTextPaint.setColor(color(colorRes));
    }

    public void setCurrentPriceLineColor(int colorRes) {
        mCurrentPriceLinePaint.setColor(color(colorRes));
    }

    public void setCurrentPriceRectBgColor(int colorRes) {
        mCurrentPriceRectBgPaint.setColor(color(colorRes));
        invalidate();
    }

    public void setVolUpColor(int colorRes) {
        mVolumeDraw.upPaint.setColor(color(colorRes));
        invalidate();
    }

    public void setVolDownColor(int colorRes) {
        mVolumeDraw.downPaint.setColor(color(colorRes));
        invalidate();
    }

    public void setKChartLogo(int res, float widthDp, float heightDp) {
        // Loads at the given size; the callback stores the bitmap and uses postInvalidate, which
        // also works off the main thread.
        new BitmapLoader(dp2px(widthDp), dp2px(heightDp), bitmap -> {
            mLogo = bitmap;
            postInvalidate();
        }, getResources()).loadResource(res);
    }

    public void setKChartEmptyLogo(int res) {
        // Decoded at its natural size, unlike the scaled icons.
        mEmptyLogo = BitmapFactory.decodeResource(getResources(), res);
        invalidate();
    }

    public void setQuickSlideIcon(int res) {
        mQuickSlideIcon = scaledIcon(res, 20);
        invalidate();
    }

    public void setFullScreenIcon(int res) {
        mFullScreenIcon = scaledIcon(res, 20);
        invalidate();
    }

    private Bitmap scaledIcon(int res, float sizeDp) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), res);
        // A resource that does not decode gives null, and the icon is not drawn.
        return bitmap == null ? null : BitmapLoader.scaleBitmap(bitmap, dp2px(sizeDp), dp2px(sizeDp));
    }

    private Bitmap alertIcon(PriceAlertType type) {
        Bitmap icon = mAlertIcons.get(type.localTypeIcon);
        // containsKey separates "not tried yet" from "tried and null", so a failing resource is
        // decoded only once.
        if (icon == null && !mAlertIcons.containsKey(type.localTypeIcon)) {
            icon = scaledIcon(type.localTypeIcon, 14);
            mAlertIcons.put(type.localTypeIcon, icon);
        }
        return icon;
    }

    // ------------------------------------------------------------------ frames the screens draw with

    /**
     * Fill (isFrame false) or border (true) paint of a right-edge frame; isDown picks the fall
     * colour (sell, short, loss), otherwise the rise colour.
     */
    public Paint getRightUnifiedPaint(boolean isDown, boolean border) {
        if (border) {
            return isDown ? mDownFramePaint : mUpFramePaint;
        }
        return isDown ? mDownTextPaint : mUpTextPaint;
    }

    public Paint getDashedLine(boolean isDown) {
        return isDown ? mDownDashPaint : mUpDashPaint;
    }

    public void setNormalPaint2(Paint paint) {
        // Copies this chart's text size onto the caller's paint.
        paint.setTextSize(mTextPaint.getTextSize());
        paint.setAntiAlias(true);
    }

    /**
     * A framed price label at the right edge centred on yAxis: background, border and text in the
     * rise or fall colour. Returns the frame's bounds, so a caller can end its line at the left.
     */
    public RectF drawRightUnifiedFrame(String drawText, boolean isDown, Canvas canvas, float yAxis) {
        Paint textPaint = getRightUnifiedPaint(isDown, false);
        Paint framePaint = getRightUnifiedPaint(isDown, true);
        return drawFrame(drawText, textPaint, framePaint, mCurrentPriceRectBgPaint, canvas, mWidth - unifiedMargin, yAxis);
    }

    private RectF drawFrame(String text, Paint textPaint, Paint framePaint, Paint bgPaint, Canvas canvas, float right, float centerY) {
        // Height comes from the text's ink bounds, width from its advance; padding is added on
        // every side.
        textPaint.getTextBounds(text, 0, text.length(), mTextRect);
        float width = textPaint.measureText(text) + unifiedPadding * 2;
        float height = mTextRect.height() + unifiedPadding * 2;
        // Right-anchored and vertically centred. Example: text 40 px wide, padding 3, right at 992
        // gives a frame from 946 to 992.
        RectF rect = new RectF(right - width, centerY - height / 2, right, centerY + height / 2);
        // Background first, then border, then text, so the frame covers any line behind it.
        canvas.drawRoundRect(rect, unifiedPadding, unifiedPadding, bgPaint);
        canvas.drawRoundRect(rect, unifiedPadding, unifiedPadding, framePaint);
        canvas.drawText(text, rect.left + unifiedPadding, baseline(centerY, textPaint), textPaint);
        return rect;
    }

    private float baseline(float centerY, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres the font's ascent-to-descent box on centerY. Example: ascent -10 and descent 3
        // give a baseline 3.5 px below the centre, so the text spans 6.5 px each way.
        return centerY + (fm.descent - fm.ascent) / 2 - fm.descent;
    }

    // ------------------------------------------------------------------ drawing

    @Override
    protected void drawEmpty(Canvas canvas) {
        // Loading takes priority over the no-data message.
        if (mShowLoading) {
            float r = dp2px(12);
            float cx = mWidth / 2f;
            float cy = mMainRect.centerY();
            // A 270° arc whose start angle the ticker advances, in a 24 dp box at the main chart's
            // centre.
            canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), mLoadingAngle, 270, false, mLoadingPaint);
            return;
        }
        float cy = mMainRect.centerY();
        if (mEmptyLogo != null) {
            // The empty logo sits just above the centre line and the message 16 dp below it.
            canvas.drawBitmap(mEmptyLogo, (mWidth - mEmptyLogo.getWidth()) / 2f, cy - mEmptyLogo.getHeight(), null);
        }
        String text = getContext().getString(R.string.key_kline_no_data_found);
        canvas.drawText(text, (mWidth - mTextPaint.measureText(text)) / 2f, cy + dp2px(16), mTextPaint);
    }

    @Override
    protected void drawAfterItems(Canvas canvas) {
        // Drawn first so every overlay covers the logo; it sits at the main chart's bottom left.
        if (mLogo != null) {
            canvas.drawBitmap(mLogo, dp2px(10), mMainRect.bottom - mLogo.getHeight() - dp2px(8), null);
        }
        drawValueAxis(canvas);
        drawDateAxis(canvas);
        drawMaxAndMin(canvas);
        drawCurrentPrice(canvas);
        if (mCurrentEntrustDraw) {
            drawEntrusts(canvas);
        }
        if (mPriceAlertDraw) {
            drawPriceAlerts(canvas);
        } else {
            // Hidden alerts must not keep tap targets from an earlier frame.
            mAlertDeleteRects.clear();
        }
        if (mListener != null) {
            mListener.drawOther(canvas);
        }
        if (mLongPress) {
            drawLongPress(canvas);
        }
        // The main label ends with the long-press info box, so it comes after the lines.
        drawLabels(canvas);
        drawIcons(canvas);
        if (mShowLoading) {
            // With data shown, a smaller spinner turns near the top of the main chart.
            float r = dp2px(8);
            canvas.drawArc(new RectF(mWidth / 2f - r, mMainRect.top + r, mWidth / 2f + r, mMainRect.top + 3 * r), mLoadingAngle, 270, false, mLoadingPaint);
        }
    }

    private void drawValueAxis(Canvas canvas) {
        float rowSpace = mMainRect.height() / Math.max(1, mGridRows);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        for (int i = 0; i <= mGridRows; i++) {
            // Row lines match drawGrid; each label is the price at its line.
            float y = mMainRect.top + rowSpace * i;
            String text = formatValue(getMainValue(y));
            // The top label hangs below its line and the others sit on theirs, so none leaves the
            // main chart.
            float baseline = i == 0 ? y - fm.ascent : y - fm.descent;
            canvas.drawText(text, mWidth - mTextPaint.measureText(text) - dp2px(2), baseline, mTextPaint);
        }
        for (ChildView childView : mChildDraws) {
            IndicatorBounds bounds = mChildBounds.get(childView);
            float[] range = mChildRange.get(childView);
            IndicatorRenderer renderer = mChildRenderers.get(childView);
            if (bounds == null || range == null || renderer == null) {
                continue;
            }
            // Child charts label only their visible maximum, at the top of the rect.
            String max = renderer.getFormatter().format(range[0]);
            canvas.drawText(max, mWidth - mTextPaint.measureText(max) - dp2px(2), bounds.getRect().top - fm.ascent, mTextPaint);
        }
    }

    private void drawDateAxis(Canvas canvas) {
        float columnSpace = mWidth / (float) Math.max(1, mGridColumns);
        // Baseline that centres the text vertically in the date row.
        float y = mHeight - mBottomPadding / 2 + (mTextPaint.descent() - mTextPaint.ascent()) / 2 - mTextPaint.descent();
        for (int i = 0; i <= mGridColumns; i++) {
            float x = columnSpace * i;
            // The candle under each grid column, the two edges included.
            int index = indexOfTranslateX(xToTranslateX(x));
            // Clamped indexes can point at a candle off screen, such as the last candle when the
            // data does not reach the right edge; those columns get no date.
            if (translateXtoX(getX(index)) < 0 || translateXtoX(getX(index)) > mWidth) {
                continue;
            }
            // mAdapter is set here: drawAfterItems runs only when there is data.
            Long date = mAdapter.getDate(index);
            if (date == null) {
                continue;
            }
            String text = mDateType.getShortFormatPattern(date);
            float w = mTextPaint.measureText(text);
            // Kept inside the view, so the edge labels are not cut in half.
            float left = Math.max(0, Math.min(x - w / 2, mWidth - w));
            canvas.drawText(text, left, y, mTextPaint);
        }
    }

    private void drawMaxAndMin(Canvas canvas) {
        // Markers only for candles, and only when calculateValue found visible candles.
        if (mMainDrawLine || mMainHighIndex < 0 || mMainLowIndex < 0) {
            return;
        }
        KlineData high = (KlineData) getItem(mMainHighIndex);
        KlineData low = (KlineData) getItem(mMainLowIndex);
        // The high label sits above the high point (raised by the descent), the low label below
        // the low (lowered by the ascent).
        drawMarker(canvas, mMainHighIndex, high.getHighPrice(), -mMaxMinPaint.descent());
        drawMarker(canvas, mMainLowIndex, low.getLowPrice(), -mMaxMinPaint.ascent());
    }

    private void drawMarker(Canvas canvas, int index, float value, float dy) {
        float x = translateXtoX(getX(index));
        float y = getMainY(value) + dy;
        String text = formatValue(value);
        // The text goes toward the wider side, with the arrow pointing back at the candle.
        if (x < mWidth / 2f) {
            canvas.drawText("← " + text, x, y, mMaxMinPaint);
        } else {
            String s = text + " →";
            canvas.drawText(s, x - mMaxMinPaint.measureText(s), y, mMaxMinPaint);
        }
    }

    private void drawLabels(Canvas canvas) {
        // The labels show the selected candle during a long press, otherwise the newest visible
        // one.
        int position = mLongPress && mSelectedIndex >= 0 ? mSelectedIndex : mStopIndex;
        float x = dp2px(4);
        // Main label 14 dp above the main chart, in the top padding; child labels 4 dp above their
        // rects, in the label strip.
        mMainRenderer.drawLabel(canvas, this, position, x, mMainRect.top - dp2px(14));
        for (ChildView childView : mChildDraws) {
            IndicatorBounds bounds = mChildBounds.get(childView);
            IndicatorRenderer renderer = mChildRenderers.get(childView);
            if (bounds != null && renderer != null) {
                renderer.drawLabel(canvas, this, position, x, bounds.getRect().top - dp2px(4));
            }
        }
    }

    /**
     * The current price as a dashed line from the newest candle to the right edge with its value;
     * when the newest candle is scrolled out of view, the line crosses the chart and a jump icon
     * leads back. The time left in the current period is shown under the price.
     */
    private void drawCurrentPrice(Canvas canvas) {
        // Cleared first, so a tap hits the quick-slide frame only when this frame drew it.
        mQuickSlideRect.setEmpty();
        int count = getItemCount();
        if (Float.isNaN(mCurrentPrice) || count == 0) {
            return;
        }
        // A price outside the visible range is pinned to the main chart's top or bottom.
        float y = Math.max(mMainRect.top, Math.min(getMainY(mCurrentPrice), mMainRect.bottom));
        float lastX = translateXtoX(getX(count - 1));
        String text = formatValue(mCurrentPrice);
        // The newest candle counts as in view while its centre is no more than half the right
        // space from the edge: width 1000 and right space 60 give 970.
        if (lastX <= mWidth - mRightSpace / 2 || isScrolledToNewest()) {
            canvas.drawLine(lastX, y, mWidth, y, mCurrentPriceLinePaint);
            // Price frame 1 px from the right edge; the countdown box sits right-aligned below it
            // with the same height.
            RectF frame = drawFrame(text, mCurrentPriceTextPaint, mCurrentPriceFramePaint, mCurrentPriceRectBgPaint, canvas, mWidth - dp2px(1), y);
            String countdown = countdownText();
            if (countdown != null) {
                float w = mCurrentPriceTextPaint.measureText(countdown) + unifiedPadding * 2;
                RectF rect = new RectF(frame.right - w, frame.bottom + dp2px(1), frame.right, frame.bottom + dp2px(1) + frame.height());
                canvas.drawRoundRect(rect, unifiedPadding, unifiedPadding, mCurrentPriceRectBgPaint);
                canvas.drawText(countdown, rect.left + unifiedPadding, baseline(rect.centerY(), mCurrentPriceTextPaint), mCurrentPriceTextPaint);
            }
        } else {
            // Newest candle out of view: the line spans the width, and the frame, with an arrow
            // and the optional icon, becomes a tap target at 80% of the width that calls
            // resetPosition.
            canvas.drawLine(0, y, mWidth, y, mCurrentPriceLinePaint);
            RectF frame = drawFrame(text + " ▸", mCurrentPriceTextPaint, mCurrentPriceFramePaint, mCurrentPriceRectBgPaint, canvas, mWidth * 0.8f, y);
            mQuickSlideRect.set(frame);
            if (mQuickSlideIcon != null) {
                canvas.drawBitmap(mQuickSlideIcon, frame.right + dp2px(4), y - mQuickSlideIcon.getHeight() / 2f, null);
                mQuickSlideRect.right = frame.right + dp2px(4) + mQuickSlideIcon.getWidth();
            }
        }
    }

    /**
     * mm:ss (or HH:mm:ss) left until the newest candle's period ends; null for Line and sec, or
     * when the period is already over.
     */
    private String countdownText() {
        if (mDateType == DateType.Line || mDateType == DateType.sec) {
            return null;
        }
        // Called only with data, so the adapter is set and the index valid.
        Long date = mAdapter.getDate(getItemCount() - 1);
        if (date == null) {
            return null;
        }
        // Seconds left: open time plus period length minus now, truncated. Example: a min5 candle
        // opened at 12:00:00 and the time now 12:03:20 leave 100 s, shown as 01:40.
        long left = (date + mDateType.getTotalSeconds() * 1000L - System.currentTimeMillis()) / 1000L;
        // More than one period left means the candle's time is ahead of the device clock.
        if (left <= 0 || left > mDateType.getTotalSeconds()) {
            return null;
        }
        long d = left / 86400;
        long h = left % 86400 / 3600;
        long m = left % 3600 / 60;
        long s = left % 60;
        // From one day up: days with the day label, then HH:mm, so 3 days 4 h 5 min gives 3, the
        // label and 04:05. From one hour up HH:mm:ss, below that mm:ss.
        if (d > 0) {
            return d + getContext().getString(DateCategoryType.Day.getShowRes()) + " " + two(h) + ":" + two(m);
        }
        return h > 0 ? two(h) + ":" + two(m) + ":" + two(s) : two(m) + ":" + two(s);
    }

    private static String two(long value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    private void drawEntrusts(Canvas canvas) {
        for (IEntrustInfo entrust : mEntrustList) {
            // Each order supplies its own texts and colour flags at the current price precision;
            // null skips it.
            UnifiedKLineInfo info = entrust.getInfo(getContext(), getPricePrecision());
            if (info == null) {
                continue;
            }
            // Order lines are pinned inside the main chart, like the current price.
            float y = Math.max(mMainRect.top, Math.min(getMainY(info.getRightStr()), mMainRect.bottom));
            RectF right = drawRightUnifiedFrame(formatValue(info.getRightStr()), info.isRightBorderColor(), canvas, y);
            // Key and value separated by two spaces; a null or empty value leaves the key alone.
            String left = info.getLeftKeyStr() + (info.getLeftValueStr() == null || info.getLeftValueStr().isEmpty() ? "" : "  " + info.getLeftValueStr());
            RectF leftRect = drawFrameAt(left, getRightUnifiedPaint(info.isLeftKeyColor(), false), getRightUnifiedPaint(info.isLeftBorderColor(), true), canvas, unifiedMargin, y);
            // The dashed line joins the left frame to the right frame.
            canvas.drawLine(leftRect.right, y, right.left, y, getDashedLine(info.isLineColor()));
        }
    }

    private RectF drawFrameAt(String text, Paint textPaint, Paint framePaint, Canvas canvas, float left, float centerY) {
        // Measures the width first to turn a left anchor into the right anchor drawFrame takes.
        float width = textPaint.measureText(text) + unifiedPadding * 2;
        return drawFrame(text, textPaint, framePaint, mCurrentPriceRectBgPaint, canvas, left + width, centerY);
    }

    /**
     * Open price alerts as lines at their threshold with the type's icon, the condition and a
     * delete mark; alerts on the 24h change have no price level and are left out.
     */
    private void drawPriceAlerts(Canvas canvas) {
        mAlertDeleteRects.clear();
        for (PriceAlertItemData alert : mPriceAlertList) {
            PriceAlertType type = alert.getAlertConditionType();
            // Only open alerts of the Price indicator type are drawn.
            if (type == null || type.localIndicator != IndicatorType.Price || !alert.getStatusIsOpen()) {
                continue;
            }
            float price;
            try {
                // Thresholds arrive as text; a missing or unparsable one is skipped.
                price = Float.parseFloat(alert.getThreshold());
            } catch (Exception e) {
                continue;
            }
            float y = getMainY(price);
            // Unlike orders, alert levels outside the visible range are not drawn.
            if (y < mMainRect.top || y > mMainRect.bottom) {
                continue;
            }
            // Left to right: icon, condition frame, ×, dashed line, then the price frame at the
            // right edge.
            float x = unifiedMargin;
            Bitmap icon = alertIcon(type);
            if (icon != null) {
                canvas.drawBitmap(icon, x, y - icon.getHeight() / 2f, null);
                x += icon.getWidth() + dp2px(2);
            }
            String text = alert.getAlertConditionInfo(getContext());
            RectF label = drawFrame(text, mAlertTextPaint, mAlertLinePaint, mCurrentPriceRectBgPaint, canvas, x + mAlertTextPaint.measureText(text) + unifiedPadding * 2, y);
            String delete = "×";
            float deleteLeft = label.right + dp2px(4);
            canvas.drawText(delete, deleteLeft, baseline(y, mAlertTextPaint), mAlertTextPaint);
            float deleteRight = deleteLeft + mAlertTextPaint.measureText(delete);
            float hit = dp2px(10);
            // The tap area is 10 dp larger than the × on every side.
            mAlertDeleteRects.put(alert, new RectF(deleteLeft - hit, y - hit, deleteRight + hit, y + hit));
            RectF right = drawFrame(formatValue(price), mAlertTextPaint, mAlertLinePaint, mCurrentPriceRectBgPaint, canvas, mWidth - unifiedMargin, y);
            canvas.drawLine(deleteRight + dp2px(4), y, right.left, y, mAlertLinePaint);
        }
    }

    private void drawLongPress(Canvas canvas) {
        if (mSelectedIndex < 0 || getItem(mSelectedIndex) == null) {
            return;
        }
        // Vertical line through the candle centre from the main top to the date row; horizontal
        // line at the finger's height.
        float x = translateXtoX(getX(mSelectedIndex));
        canvas.drawLine(x, mMainRect.top, x, mHeight - mBottomPadding, mLongPressLinePaint);
        canvas.drawLine(0, mSelectedY, mWidth, mSelectedY, mLongPressLinePaint);
        canvas.drawCircle(x, mSelectedY, dp2px(5), mCenterPointOuterPaint);
        canvas.drawCircle(x, mSelectedY, dp2px(2), mCenterPointPaint);
        // price at the touch height, right edge
        String price = formatValue(getMainValue(mSelectedY));
        // The price shown is the value at the finger's height, not one of the candle's prices.
        float pw = mLongPressPriceTextPaint.measureText(price) + unifiedPadding * 2;
        float ph = mLongPressPriceTextPaint.descent() - mLongPressPriceTextPaint.ascent() + unifiedPadding * 2;
        RectF priceRect = new RectF(mWidth - pw, mSelectedY - ph / 2, mWidth, mSelectedY + ph / 2);
        canvas.drawRoundRect(priceRect, unifiedPadding, unifiedPadding, mLongPressPriceBgPaint);
        canvas.drawText(price, priceRect.left + unifiedPadding, baseline(mSelectedY, mLongPressPriceTextPaint), mLongPressPriceTextPaint);
        // date of the candle, bottom row
        Long date = mAdapter.getDate(mSelectedIndex);
        if (date != null) {
            String text = mDateType.getFullFormatPattern(date);
            float w = mLongPressDateTextPaint.measureText(text) + unifiedPadding * 2;
            // Centred under the candle and kept inside the view.
            float left = Math.max(0, Math.min(x - w / 2, mWidth - w));
            RectF rect = new RectF(left, mHeight - mBottomPadding, left + w, mHeight);
            canvas.drawRect(rect, mLongPressDateBgPaint);
            canvas.drawText(text, left + unifiedPadding, baseline(rect.centerY(), mLongPressDateTextPaint), mLongPressDateTextPaint);
        }
    }

    private void drawIcons(Canvas canvas) {
        mFullScreenRect.setEmpty();
        if (mFullScreenIcon != null) {
            // Left of the right space, 6 dp above the main chart's bottom.
            float left = mWidth - mRightSpace - mFullScreenIcon.getWidth();
            float top = mMainRect.bottom - mFullScreenIcon.getHeight() - dp2px(6);
            canvas.drawBitmap(mFullScreenIcon, left, top, null);
            mFullScreenRect.set(left, top, left + mFullScreenIcon.getWidth(), top + mFullScreenIcon.getHeight());
            // The tap area grows 6 dp beyond the icon on each side.
            mFullScreenRect.inset(-dp2px(6), -dp2px(6));
        }
    }

    // ------------------------------------------------------------------ taps

    @Override
    protected boolean onSingleTap(MotionEvent e) {
        // During a long press only a highlighted region counts; any other tap returns false, and
        // the base view closes the crosshair.
        if (mLongPress) {
            Pair<Long, Long> hit = mMainRenderer.findHighlightAt(e);
            if (hit != null) {
                Object pair = hit;
                Pair<?, ?> region = (Pair<?, ?>) pair;
                TouchRegion touchRegion = (TouchRegion) region.first;
                if (mListener != null) {
                    // The pair's second value is passed on as the buy flag and the region's dates
                    // as the time span.
                    mListener.onLongWindowClick((Boolean) region.second, touchRegion.getStartDate(), touchRegion.getEndDate());
                }
                return true;
            }
            return false;
        }
        // Checked in order: alert delete marks, quick-slide frame, full-screen icon.
        for (Map.Entry<PriceAlertItemData, RectF> entry : mAlertDeleteRects.entrySet()) {
            if (entry.getValue().contains(e.getX(), e.getY())) {
                if (mListener != null) {
                    mListener.clickPriceAlertDelete(entry.getKey());
                }
                return true;
            }
        }
        if (!mQuickSlideRect.isEmpty() && mQuickSlideRect.contains(e.getX(), e.getY())) {
            resetPosition();
            return true;
        }
        if (!mFullScreenRect.isEmpty() && mFullScreenRect.contains(e.getX(), e.getY())) {
            if (mListener != null) {
                mListener.clickFullScreen();
            }
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ timer

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The timer runs only while attached, so a detached view posts nothing.
        startTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled before detaching, so no tick redraws a detached view.
        cancelTimer();
        super.onDetachedFromWindow();
    }

    private void startTimer() {
        if (!mTimerRunning) {
            mTimerRunning = true;
            // The first tick comes a second after attaching.
            mHandler.postDelayed(mTicker, 1000);
        }
    }

    /**
     * Stops the once-a-second redraw of the countdown (when the screen is left).
     */
    public void cancelTimer() {
        // removeCallbacks drops the queued tick; the timer starts again only on the next attach.
        mTimerRunning = false;
        mHandler.removeCallbacks(mTicker);
    }
}
