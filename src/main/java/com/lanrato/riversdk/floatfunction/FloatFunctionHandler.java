package com.lanrato.riversdk.floatfunction;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;

import org.json.JSONException;

/**
 * 悬浮窗事件处理类
 */
public interface FloatFunctionHandler {
    /**
     * 是否能处理该事件
     * @param functionInfo FloatView下发的数据信息
     * @return 确定能处理返回true，确定不能处理返回false
     */
    boolean canHandle(FunctionInfo functionInfo);

    /**
     * 处理点击事件
     * @param activity 当前Activity上下文
     * @param functionInfo FloatView下发的数据信息
     * @return true 代表处理成功
     */
    boolean handleFunction(Activity activity, FunctionInfo functionInfo);


    /**
     * 处理点击二级菜单事件处理
     * @param activity 当前Activity上下文
     * @param functionInfo FloatView下发的数据信息
     * @param menuInfo 当前点击的二级菜单信息
     * @return true 代表处理成功
     */
    boolean handleMenuFunction(Activity activity, FunctionInfo functionInfo, MenuFunctionInfo menuInfo);

    /**
     * 加载功能列表数据
     * @param context 上下文
     * @param callback FloatView功能列表数据回调
     */
    @Deprecated
    void loadFunctionInfo(final Context context, final ResultCallback2<FunctionInfo> callback) throws JSONException;


    /**
     * Handles a command by name and source. Unlike handleFunction and handleMenuFunction it
     * returns nothing, so callers get no signal of whether this handler acted.
     */
    void onAction(Activity ctx, String cmd0, String from, String extra);
}
