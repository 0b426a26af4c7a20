/*
 * Resolves route paths to destinations and returns either an Activity launch or a service instance
 * that is created lazily and then reused. Callers must call init2 first, which records the
 * application context and sets the initialized flag; until then build, navigation2 and navigation3
 * log a warning and return null. build makes a RoutePostcard from a path, taking the group from
 * its first segment, or from an explicit group. navigation2 fills the card through loadCardMeta,
 * and dispatchNavigation then either returns the service or starts the Activity on the main
 * thread. Route metadata and service instances are cached in the static maps of RouteRegistry, and
 * destroy clears them.
 */
package com.lanrato.riversdk.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.ConfigReflector;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.support.ClassFinder;
import com.lanrato.riversdk.support.LogWriter;
import com.lanrato.riversdk.navigation.RoutePostcard;
import com.lanrato.riversdk.router.annotation.model.RouteMeta;
import com.lanrato.riversdk.router.template.IRouteGroup;
import com.lanrato.riversdk.router.template.IRouteInfo;
import com.lanrato.riversdk.router.template.IRouteRoot;
import com.lanrato.riversdk.router.template.IServices;
import com.lanrato.riversdk.router.template.IServicesGroup;
import com.lanrato.riversdk.router2.RouteListener;
import com.lanrato.riversdk.router2.RouteRegistry;

import java.util.Set;

/**
 * 路由
 * 1、sdk内部组件化
 * 2、服务的抽象及注入
 * 3、支持服务的单例，全局唯一
 */
public final class RiverRouter {
    /**
     * Set by init2 and used to initialize created services and as the launch context when
     * navigation2 gets a null context; destroy leaves it in place.
     */
    private static volatile Context applicationContext;//应用上下文
    //是否已初始化
    private static volatile boolean initialized = false;
    //主线程
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    //单例，线程安全
    public static RiverRouter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Return static instance
     */
    private static class SingletonHolder {
        /**
         * The holder class is loaded on the first getInstance call, so class initialization
         * creates the one instance without explicit locking.
         */
        private static final RiverRouter INSTANCE = new RiverRouter();
    }

    /**
     * path例如/module/comp/method默认组名-module
     */
    private String getGroupFromPath(String path) {
        //校验path的有效性
        if (TextUtils.isEmpty(path) || !path.startsWith("/")) {
            // This only warns and does not return. A null path then fails in substring with a
            // NullPointerException, and a path with no second '/' makes indexOf return -1; both
            // are caught below and give a null group.
            LogWriter.warn("RiverRouter::", "RiverRouter::Get the default group failed, the path must be start with '/' and contain more than 2 '/'!");
        }
        // Example: for "/module/comp/method", indexOf("/", 1) is 7, so substring(1, 7) gives
        // "module"; "//x" gives an empty group and takes the exception branch.
        try {
            //截取path中的 / 与/之间的内容作为组
            String defaultGroup = path.substring(1, path.indexOf("/", 1));
            //如果组为空，抛异常
            if (TextUtils.isEmpty(defaultGroup)) {
                throw new RuntimeException("RiverRouter::Get the default group failed! There's nothing between 2 '/'!");
            } else {
                return defaultGroup;
            }
        } catch (Exception e) {
            LogWriter.error("RiverRouter::", "Failed to Get default group! " + e.getMessage());
            // build(path) does not reject a null group, so the card is created with it.
            return null;
        }
    }
    /**
     *大致的流程：
     * 寻找指定包名下的所有类，遍历
     * 按类名前缀通过反射得到组的类实例对象，并加载到路由表
     */
    @Deprecated
    private void loadRoutes(Context applicationContext) {
        LogWriter.debug("RiverRouter::", "loadRoutes");
        if (!initialized) {
            LogWriter.warn("RiverRouter::", "Invoke init(context) first!");
        } else {
            // The try wraps the whole loop, so the first class that fails to load or instantiate
            // ends the scan and later classes are skipped.
            try {
                // 路由包下所有类名
                Set<String> groupFileNames = ClassFinder.getClassNames(applicationContext, "com.lanrato.riversdk.router.routes");
                for (String className : groupFileNames) {
                    // Classes are matched by name prefix and created through
                    // getConstructor().newInstance(), so each needs a public no-argument
                    // constructor. Service groups fill deprecatedRoutes, which buildServiceCard
                    // reads by class name, and root classes fill groupClasses for prepareCard.
                    if (className.startsWith("com.lanrato.riversdk.router.routes.RiverRouter$$Serivces")) {
                        // 注册所有实现了IServicesGroup接口的组
                        ((IServicesGroup) (Class.forName(className).getConstructor().newInstance())).loadInto(RouteRegistry.deprecatedRoutes);
                    } else if (className.startsWith("com.lanrato.riversdk.router.routes.RiverRouter$$Root")) {
                        // 查找所有实现IRouteRoot接口的组
                        ((IRouteRoot) (Class.forName(className).getConstructor().newInstance())).loadInto(RouteRegistry.groupClasses);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //初始化
   public synchronized void init2(Context application) {
        LogWriter.debug("RiverRouter::", "init");
        // Only the flag and context are recorded; no route tables are loaded here, because
        // loadCardMeta resolves each path lazily on first use.
        initialized = true;
        applicationContext = application;
    }
    /**
     * 创建 RoutePostcard 卡片
     */
   public RoutePostcard build(String path) {
        LogWriter.debug("RiverRouter::", "build path=" + path);
        // Before init2 this returns null instead of throwing, so callers must null-check the card;
        // an empty path, by contrast, throws.
        if (!initialized) {
            LogWriter.warn("RiverRouter::", "Invoke init(context) first!");
            return null;
        }
        if (TextUtils.isEmpty(path)) {
            throw new RuntimeException("RiverRouter::path is invalid!");
        } else {
            //解析path中的组信息
            return new RoutePostcard(path, getGroupFromPath(path));
        }
    }

    /**
     * 创建 RoutePostcard 卡片
     */
    public RoutePostcard build(String path, String group) {
        LogWriter.debug("RiverRouter::", "build path=" + path + " group=" + group);
        if (!initialized) {
            LogWriter.warn("RiverRouter::", "Invoke init(context) first!");
            return null;
        }
        // Both values must be non-empty, and the path is not checked for a leading '/' here.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(group)) {
            throw new RuntimeException("RiverRouter::path or group is invalid!");
        } else {
            //通过path和组创建卡片
            return new RoutePostcard(path, group);
        }
    }
    /**
     * 通过服务名获取服务实例
     */
     public  <T> T navigation3(Class<? extends T> service) {
        // The null check only guards the log text. A null service still reaches getService, where
        // service.getName() throws inside its try and the result is null.
        LogWriter.debug("RiverRouter::", "navigation service=" + (service == null ? "" : service.getName()));
        if (!initialized) {
            LogWriter.warn("RiverRouter::", "Invoke init(context) first!");
            return null;
        } else {
            return getService(service);
        }
    }

    //生成服务卡片
    private RoutePostcard buildServiceCard(String classFullName){
        if (TextUtils.isEmpty(classFullName)){
            LogWriter.debug("RiverRouter::", "serviceName is empty!!");
            return null;
        }
        // The lookup key is the full class name passed to navigation3; the entry's path and group
        // are copied into a new card, and a missing entry gives null, which getService passes on.
        final RouteMeta routeMeta = RouteRegistry.deprecatedRoutes.get(classFullName);
        if (routeMeta == null){
            return null;
        }
        return new RoutePostcard(routeMeta.getPath(),routeMeta.getGroup());
    }
    //获取服务
    private <T> T getService(Class<? extends T> service) {
        try {
            // The class name is mapped to a card, loadCardMeta resolves the path and creates or
            // reuses the service, and the instance is returned through an unchecked cast to T.
            RoutePostcard postcard = buildServiceCard(service.getName());
            if (postcard == null) {
                return null;
            }
            loadCardMeta(postcard);
            T services = (T) postcard.getServices();
            return services;
        } catch (Exception ex) {
            // Any exception, including a path that loadCardMeta cannot resolve, is logged and
            // turned into null.
            LogWriter.error("RiverRouter::", ex.getMessage());
            return null;
        }
    }

    /**
     * 通过路由匹配类
     */
    @Deprecated
    private synchronized void prepareCard(RoutePostcard card) {
        if (card == null) {
            throw new RuntimeException("RiverRouter::card is null!");
        } else {
            //通过路由路径得到路由元数据
            RouteMeta routeMeta = RouteRegistry.routes.get(card.getPath());
            // Routes are loaded one group at a time on the first miss. The group class is
            // instantiated, loads all its routes into RouteRegistry.routes, and is then removed
            // from groupClasses so it is never loaded twice.
            if (routeMeta == null) {
                // 如果没有查到缓存，就去模块中寻找
                Class<? extends IRouteGroup> groupMeta = RouteRegistry.groupClasses.get(card.getGroup());  // 通过组找到IRouteGroup实现类
                if (groupMeta == null) {
                    throw new RuntimeException("RiverRouter::There is no route match the path [" + card.getPath() + "], in group [" + card.getGroup() + "]");
                } else {
                    // 里面按照规则加载了这个组件下的所有路径
                    try {
                        IRouteGroup routeRoot = groupMeta.getConstructor().newInstance();
                        routeRoot.loadInto(RouteRegistry.routes);
                        RouteRegistry.groupClasses.remove(card.getGroup());// 加载进RouteRegistry.routes 后从组表中移除
                    } catch (Exception e) {
                        throw new RuntimeException("RiverRouter::Fatal exception when loading group meta. [" + e.getMessage() + "]");
                    }

                    // The recursion goes at most one level deep: if the loaded group still lacks
                    // this path, the second pass finds the group removed and throws the no-route
                    // exception.
                    prepareCard(card);// 重新开始准备card
                }
            } else {
                // 匹配到路径的情况下，补充路由信息
                card.setDestination(routeMeta.getDestination());// 设置全类名
                card.setType(routeMeta.getType());// 设置类型
                switch (routeMeta.getType()) {
                    // Each service class gets one instance, initialized with applicationContext
                    // and cached in RouteRegistry.services; if construction or init fails, the
                    // failure is only logged and the card gets a null service.
                    case CUSTOM_SERVICE: // 如果是自定义的IServices，则需要补充实例
                        Class<? extends IServices> applicationServiceClass = (Class<? extends IServices>) routeMeta.getDestination();// 获取RouteMeta中的自定义类，后续需要执行其中的init方法
                        IServices applicationService = RouteRegistry.services.get(applicationServiceClass);
                        if (applicationService == null) {
                            try {
                                IServices newService = applicationServiceClass.getConstructor().newInstance();
                                newService.init(applicationContext);
                                RouteRegistry.services.put(applicationServiceClass, newService);
                                applicationService = newService;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                LogWriter.warn("RiverRouter::", "Init services failed! " + ex.getMessage());
                            }
                        }
                        card.setServices(applicationService);// 在card中补充这个类
                        break;
                }
            }
        }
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
    public Object navigation2(final Context context, final RoutePostcard postcard, final int requestCode, final RouteListener callback) {
        LogWriter.debug("RiverRouter::", "card=" + StringUtils.describe(postcard) + "requestCode=" + requestCode);
        if (!initialized) {
            LogWriter.warn("RiverRouter::", "Invoke init(context) first!");
            return null;
        } else {
            //更新卡片数据,补充类信息
            try {
                // A resolution failure is reported through onRouteFailed with a null return. On
                // success, onRouteUpdated fires before dispatch, so the listener sees the filled
                // card before any launch.
                loadCardMeta(postcard);
            } catch (Exception ex) {
                LogWriter.error("RiverRouter::", ex.getMessage());
                //没有匹配路由,匹配失败
                LogWriter.error("RiverRouter::", "There's no route matched!\n Path = [" + postcard.getPath() + "]\n Group = [" + postcard.getGroup() + "]");
                if (callback != null) {
                    callback.onRouteFailed(postcard);// 回调失败
                }
                return null;
            }
            //匹配成功
            if (callback != null) {
                callback.onRouteUpdated(postcard);
            }
            return dispatchNavigation(context, postcard, requestCode, callback);
        }
    }

    //更新卡片类信息
    private synchronized void loadCardMeta(RoutePostcard card){
        // synchronized makes lookup, lazy loading and service creation run for one caller at a
        // time; the recursive call below re-enters the same monitor, which Java allows.
        if (card == null) {
            throw new RuntimeException("RiverRouter::card is null!");
        }else {
            final RouteMeta routeMeta = RouteRegistry.routes.get(card.getPath());
            if (routeMeta == null){
                // 实现路径服务隔离加载
                /**
                 * 目标服务格式：com.lanrato.riversdk.router.routes.RiverRouter$$Serivces+路由路径（/改为$）
                 *
                 */
                String posfix = card.getPath().replace('/','$');
                // Example: path "/module/comp/method" becomes "$module$comp$method", giving the
                // class
                // com.lanrato.riversdk.router.routes.RiverRouter$$Serivces$module$comp$method.
                String className = "RiverRouter$$Serivces" + posfix;
                String classFullName = "com.lanrato.riversdk.router.routes." + className;
                try{

                    Object instance = ConfigReflector.createInstance(classFullName);
                    // The no-route exception in the else branch is thrown inside the try, so the
                    // caller receives it wrapped in the "Fatal exception when loading services"
                    // message.
                    if (instance instanceof IRouteInfo){
                        IRouteInfo iRouteInfo = (IRouteInfo) instance;
                        // Caching the RouteMeta under the path lets later calls for the same path
                        // skip reflection.
                        RouteRegistry.routes.put(card.getPath(),iRouteInfo.getRouteInto());
                    }else {
                        throw new RuntimeException("RiverRouter::There is no route match the path [" + card.getPath() + "], in group [" + card.getGroup() + "]");
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                    throw new RuntimeException("RiverRouter::Fatal exception when loading services. [" + ex.getMessage() + "]");
                }
                // The second pass finds the cached entry and takes the else branch to fill in the
                // card.
                loadCardMeta(card);
            }else {
                // 匹配到路径的情况下，补充路由信息
                card.setDestination(routeMeta.getDestination());
                card.setType(routeMeta.getType());
                switch (routeMeta.getType()){
                    // This is the same once-per-class creation as in prepareCard: the service is
                    // created, given applicationContext through init and cached, and a failure
                    // leaves the card's service null.
                    case CUSTOM_SERVICE:
                        //如果是服务则填充实例对象
                        Class<? extends IServices> serviceClass = (Class<? extends IServices>) routeMeta.getDestination();
                        IServices services = RouteRegistry.services.get(serviceClass);
                        if (services == null){
                            try {
                                IServices newServices = serviceClass.getConstructor().newInstance();
                                newServices.init(applicationContext);
                                RouteRegistry.services.put(serviceClass,newServices);
                                services = newServices;
                            }catch (Exception ex){
                                ex.printStackTrace();
                                LogWriter.warn("RiverRouter::", "Init services failed! " + ex.getMessage());
                            }
                        }
                        card.setServices(services);
                        break;
                    // Other route types only receive their destination and type.
                    default:break;
                }
            }
        }
    }

    /**
     * 导航分发
     */
    private Object dispatchNavigation(Context currentContext, final RoutePostcard postcard, final int requestCode, final RouteListener callback) {
        // A null context falls back to applicationContext, which createIntent then marks with
        // NEW_TASK because it is not an Activity.
        final Context activeContext = (currentContext == null ? applicationContext : currentContext);// 确定跳转Context
        switch (postcard.getType()) {
            case CUSTOM_SERVICE:
                // A service is returned directly, with no thread switch.
                return postcard.getServices();
            case ACTIVITY:
                // 如果要跳转的是Activity
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(activeContext, postcard, createIntent(activeContext, postcard), requestCode, callback);
                    }
                });
            // The ACTIVITY case runs on into this branch after scheduling the launch, so Activity
            // routes also return null and report their outcome only through the callback.
            default:
                return null;
        }
    }
    // 创建Intent
    private Intent createIntent(Context context, RoutePostcard card) {
        // The explicit component is the destination class that loadCardMeta copied from the
        // RouteMeta.
        Intent intent = new Intent(context, card.getDestination());
        int flags = card.getFlags();
        // -1 means the card set no flags. A non-Activity context always gets NEW_TASK on top of
        // any explicit flags.
        if (-1 != flags) {// 如果标志位存在则加上
            // setFlags replaces all flags on the Intent; the NEW_TASK step below uses addFlags, so
            // the card's flags are kept.
            intent.setFlags(flags);
        }
        if (!(context instanceof Activity)) {// 上下文不是Activity， 则加上标志位
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        String action = card.getAction();// action存在则加上
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        return intent;
    }
    // 跳转活动（具体跳转行为）
    private void startActivity(Context currentContext, RoutePostcard card, Intent intent, int requestCode, RouteListener callback) {
        // Example: requestCode 0 with an Activity starts for result, requestCode 0 with the
        // application context launches nothing, and -1 calls plain startActivity on whichever
        // context was given.
        if (requestCode >= 0) {  // Need start for result
            if (currentContext instanceof Activity) {// 如果requestCode大于等于零需要返回结果，还必须保证上下文是Activity
                ((Activity) currentContext).startActivityForResult(intent, requestCode);
            } else {
                // Nothing is launched in this case, so the route is reported as failed.
                LogWriter.error("RiverRouter::", "Must use [navigation(activity, ...)] to support [startActivityForResult]");
                if (callback != null) {
                    callback.onRouteFailed(card);
                }
                return;
            }
        } else {  // 不需要返回结果 直接跳转
            currentContext.startActivity(intent);
        }

        if (callback != null) { // Navigation over.
            // This fires only after a start call was issued, never on the failure path above.
            callback.onRouteAdded(card);
        }
    }

    // 通过handler发送具体跳转消息
    private void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before navigation2 returns; from any other
        // thread it is queued on the main looper and runs later.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }
    //销毁
    public synchronized void destroy() {
        LogWriter.debug("RiverRouter::", "destroy");
        // After this, build and the navigation calls warn and return null until init2 runs again.
        initialized = false;
        RouteRegistry.clearAll();
    }
}
