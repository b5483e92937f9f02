/*
 * Shows futures positions as a list that cannot be refreshed or paged, inside the wallet screen;
 * the presenter comes from the CreatePresenter annotation. The adapter is built with the app's
 * current theme flag and a listener that forwards the coupon and hidden-text queries to a listener
 * the host sets. reLoadTheme later applies a theme change to the adapter that already exists, on
 * the UI thread.
 */
package com.dravera.ex.person_center.others.wallet.futures;

import com.dravera.ex.App;
import com.dravera.ex.base.NewBaseListFragment;
import com.dravera.ex.newfutures.list.positions.PositionAdapter;
import com.dravera.ex.newfutures.list.positions.PositionShowData;
import com.dravera.ex.newfutures.list.positions.WalletPositionAdapter;
import com.ice.work.lib.base.CreatePresenter;

@CreatePresenter(FuturesWalletPresenter.class)
public class FuturesWalletFragment extends NewBaseListFragment<IFuturesWalletView, FuturesWalletPresenter,
        PositionShowData, PositionAdapter.ViewHolder, PositionAdapter, NewBaseListFragment.FragmentListener> implements IFuturesWalletView {

    @Override
    protected boolean isMvpEnabled() {
        return true;
    }

    /**
     * Set by the host and may stay null; the adapter's listener then falls back to defaults.
     */
    private WalletPositionAdapter.WalletPositionListener walletPositionListener;

    public void setWalletPositionListener(WalletPositionAdapter.WalletPositionListener walletPositionListener) {
        this.walletPositionListener = walletPositionListener;
    }

    @Override
    public PositionAdapter getListAdapter() {
        // The anonymous listener reads the field on each call instead of capturing its value, so a
        // host listener set after the adapter is created still takes effect.
        return new WalletPositionAdapter(requireContext(), App.getApp().getIsLight(), getListBaseData(), new WalletPositionAdapter.WalletPositionListener() {
            @Override
            public double getCouponAvailable() {
                return walletPositionListener == null ? 0 : walletPositionListener.getCouponAvailable();
            }

            @Override
            public String hideStr() {
                return walletPositionListener == null ? "" : walletPositionListener.hideStr();
            }
        });
    }

    @Override
    public boolean canRefreshAndLoadMore(boolean isRefresh) {
        // Returning false for both refresh and load-more keeps the list to the data it is given.
        return false;
    }

    public void reLoadTheme() {
        // Skips when the fragment is not attached, because requireActivity would throw.
        if (isAdded()) {
            requireActivity().runOnUiThread(() -> {
                Boolean isThemeLight = App.getApp().getIsLight();
                PositionAdapter adapter = getAdapter();
                if (adapter != null)
                    adapter.changeAdapterTheme(isThemeLight);
            });
        }
    }
}
