/*
 * Thin facade over the RiverRouter singleton: each method passes its arguments through unchanged,
 * so init must come before build or navigation, and RiverRouter's null-return and exception rules
 * apply as they are. The two navigation overloads share one name here but map to navigation3 for
 * services and navigation2 for routed cards.
 */
package com.lanrato.riversdk.router;

import android.content.Context;

import com.lanrato.riversdk.navigation.RoutePostcard;
import com.lanrato.riversdk.router2.RouteListener;

public class Router {
    /**
     * 单例，线程安全
     */
    public static Router getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Return static instance
     */
    private static class SingletonHolder {
        private static final Router INSTANCE = new Router();
    }

    public void init(Context application){
        RiverRouter.getInstance().init2(application);
    }
    public RoutePostcard build(String path) {
       return RiverRouter.getInstance().build(path);
    }

    /**
     * 创建 RoutePostcard 卡片
     */
    public RoutePostcard build(String path, String group) {
        return RiverRouter.getInstance().build(path,group);
    }
    /**
     * 通过服务名获取服务实例
     */
    public  <T> T navigation(Class<? extends T> service) {
        return RiverRouter.getInstance().navigation3(service);
    }

    /**
     * 通过路由卡片跳转
     *
     * @param context     上下文，如果没有，传null即可
     * @param postcard    路由卡片
     * @param requestCode Activity请求码
     * @param callback    跳转回调
     * @return Object
     */
    public Object navigation(final Context context, final RoutePostcard postcard, final int requestCode, final RouteListener callback) {
        return RiverRouter.getInstance().navigation2(context,postcard,requestCode,callback);
    }

    //销毁
    public synchronized void destroy() {
        RiverRouter.getInstance().destroy();
    }
}
