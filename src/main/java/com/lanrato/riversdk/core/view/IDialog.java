package com.lanrato.riversdk.core.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.lanrato.riversdk.login2.LoginPresenterBase;

/**
 * A dialog of the login screen: it builds its views when it is made and hands the player's actions
 * to the login presenter.
 */
public abstract class IDialog extends BaseDialog implements TextWatcher, View.OnClickListener {

    protected Context mContext;
    protected LoginPresenterBase presenter;

    public IDialog(Context context, LoginPresenterBase presenter) {
        super(context);
        this.mContext = context;
        this.presenter = presenter;
        initView();
    }

    protected abstract void initView();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onClick(View v) {
    }
}
