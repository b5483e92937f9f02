/*
 * Feeds the home banner carousel, turning each BannerData into a full-size page that shows its
 * image, title and category. Tapping a page opens its jump URL in WebActivity, or reports an
 * empty-link message through the ShowToastListener. The light flag picks the placeholder and the
 * title color, and setTheme rebinds all pages after changing it.
 */
package com.dravera.ex.index;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravera.ex.App;
import com.dravera.ex.R;
import com.dravera.ex.base.ShowToastListener;
import com.dravera.ex.data.BannerData;
import com.dravera.ex.person_center.others.WebActivity;
import com.bumptech.glide.Glide;
import com.valdanix.meet.util.TextViewUtil;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class MyPagerAdapter extends BannerAdapter<BannerData, MyPagerAdapter.BannerViewHolder> {
    private boolean light;
    private ShowToastListener listener;

    public MyPagerAdapter(Context context, List<BannerData> datas, boolean light, ShowToastListener listener) {
        super(datas);
        //设置数据，也可以调用banner提供的方法，或者自己在adapter中实现
        this.context = context;
        this.listener = listener;
        this.light = light;
    }

    private Context context;

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root drops the layout's own root params, so match-parent params
        // are set by hand to make the page fill the banner.
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_banner, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new BannerViewHolder(view);
    }

    /**
     * 绑定数据
     *
     * @param holder
     * @param data
     * @param position
     * @param size
     */
    @Override
    public void onBindView(BannerViewHolder holder, BannerData data, int position, int size) {
        // The URL is read when the page is tapped, not at bind time, and an empty one stops here
        // before WebActivity is started.
        holder.itemView.setOnClickListener(v -> {
            if (TextUtils.isEmpty(data.getJumpUrlStr())) {
                listener.showToast(App.getApp().getString(R.string.link_empty));
                return;
            }
            WebActivity.startOpen(context, data.getJumpUrlStr());
        });
        // The placeholder matches the current theme and shows until the image has loaded.
        Glide.with(context).load(data.getImageUrl()).placeholder(light ? R.mipmap.bg_home_top_banner_light : R.mipmap.bg_home_top_banner_dark).into(holder.ivLogo);
        holder.tvTitle.setText(data.getTitleStr());
        holder.tvCategory.setText(data.getCategoryStr());
        // Only the title follows the theme; the category keeps the color from its layout.
        TextViewUtil.INSTANCE.getInstance().setTextColor(context, light ? R.color.bic_text_color_light : R.color.bic_text_color_dark, holder.tvTitle);
    }

    /**
     * Call this on a theme switch; rebinding every page applies the placeholder and title color
     * for the new flag.
     */
    public void setTheme(boolean light) {
        this.light = light;
        notifyDataSetChanged();
    }

    static class BannerViewHolder extends RecyclerView.ViewHolder {

        ImageView ivLogo;
        TextView tvCategory;
        TextView tvTitle;

        public BannerViewHolder(@NonNull View view) {
            super(view);

            this.ivLogo = view.findViewById(R.id.iv_banner_logo);
            this.tvCategory = view.findViewById(R.id.tv_banner_category);
            this.tvTitle = view.findViewById(R.id.tv_banner_title);
        }
    }
}
