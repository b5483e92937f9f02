/*
 * Contract between ForgetActivity and ForgetPresenter: the view supplies the entered name and the
 * mode, and gets toNext to start the account lookup and onVerifyList with the channels the lookup
 * found.
 */
package com.dravera.ex.index.forget;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravera.ex.base.select_country.ISelectView;
import com.dravera.ex.widget.dialog.BicSlideDialog;

import kotlin.Pair;

public interface IForgetView extends ISelectView {
    void toNext(String userName, Boolean isEmail, @Nullable String countryItemId, Pair<? extends BicSlideDialog.VerifyType, String> content, String fingerPrint);

    @NonNull
    @Override
    Context getContext();

    String getUserName();

    Boolean isEmail();

    void onVerifyList(String userName, boolean isEmail, String mobile, int countryId, String email, boolean isOpenGoogle, String token);
}
