/*
 * A compound view that inflates its own layout and shows a content text plus an optional action
 * text, both taken from XML attributes. Taps on the action text go to an OnFunClickListener, if
 * one is set. labContent holds the last content set, so getContentStr returns it without reading
 * the TextView. setTheme recolors the rounded background and the content text for light or dark
 * mode.
 */
package com.dravera.ex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dravera.ex.App;
import com.dravera.ex.R;
import com.dravera.ex.tools.utils.ScreenUtil;
import com.valdanix.meet.util.ShapeUtil;

public class LabShowView2 extends LinearLayout {

    private Context mContext;
    private TextView tvContent;
    private TextView tvFun;
    private String labContent = "";
    private LinearLayout llLabShow;
    public LabShowView2(Context context) {
        this(context,null);
    }

    public LabShowView2(Context context, AttributeSet attrs) {
        this(context, attrs,-1);
    }

    public LabShowView2(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,-1);
    }

    public LabShowView2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,attrs);
    }
    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        // These empty defaults apply only when there are no attributes.
        String content = "";
        String fun = "";
        if(attrs!=null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LabShowView2);
            // TypedArray.getString returns null for an attribute that is not set, so content can
            // become null. getContentStr then returns null, while the TextView shows nothing.
            content = typedArray.getString(R.styleable.LabShowView2_lab_content_str);
            fun = typedArray.getString(R.styleable.LabShowView2_lab_fun_str);
            typedArray.recycle();
        }
        // With attachToRoot true, the returned view is this layout itself, so the lookups below
        // search its children.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_labshow_view2, this,true);
        tvContent = view.findViewById(R.id.tv_content);
        tvFun = view.findViewById(R.id.tv_fun);
        llLabShow = view.findViewById(R.id.ll_labshow_parent);
        setContentStr(content);
        // Whether the action text shows is decided once here, and no setter changes it later.
        if(!TextUtils.isEmpty(fun)){
            tvFun.setVisibility(View.VISIBLE);
            tvFun.setText(fun);
            // The lambda reads the field when the tap happens, so a listener set after
            // construction still receives clicks.
            tvFun.setOnClickListener(v -> {
                if(onFunClickListener!=null){
                    onFunClickListener.click();
                }
            });
        }else {
            tvFun.setVisibility(View.GONE);
            tvFun.setOnClickListener(null);
        }
    }

    public void setContentStr(String Content){
        labContent = Content;
        upDateContentUI();
    }
    private void upDateContentUI(){
        tvContent.setText(labContent);
    }
    public String getContentStr(){
        return  labContent;
    }
    /**
     * Passing null throws on unboxing. Only the background and tvContent are recolored, and tvFun
     * keeps its color.
     */
    public void setTheme(Boolean isLight){
        // The fill uses a 6 dp corner radius.
        ShapeUtil.INSTANCE.getInstance().setFillViewRadio(App.getContext(),llLabShow,isLight?R.color.bic_input_bg_color_light:R.color.bic_input_bg_color_dark, ScreenUtil.dpToPx(App.getContext(),6));
        int textColor = ContextCompat.getColor(App.getContext(), isLight ? R.color.bic_text_color_light : R.color.bic_text_color_dark);
        tvContent.setTextColor(textColor);
    }

    /**
     * Stays null until it is set. Taps are then ignored.
     */
    private OnFunClickListener onFunClickListener;

    public void setOnFunClickListener(OnFunClickListener onFunClickListener) {
        this.onFunClickListener = onFunClickListener;
    }

    public interface OnFunClickListener {
        void click();
    }

}
