package org.belnofen.widget.parse.handler;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.belnofen.widget.parse.config.WidgetApiConfig;
import org.belnofen.widget.parse.model.WidgetRoleInfo;
import org.belnofen.widget.parse.model.log.WidgetLog;
import org.belnofen.widget.parse.provider.UXProvider;

/**
 * Static entry points for the host app. Each call only delegates to WidgetUtil with the given
 * context.
 */
public class WidgetHolder {

    /**
     * 初始化配置
     * 建议在Application中配置该方法
     * @param apiConfig {
     *                  apiDomain:'api地址',
     *                  gameId:'游戏分配的ID',
     *                  token:'游戏分配的加密的token',
     *                  orderId:'广告商的支付系统的订单ID'
     *                  }
     * @param callbackCls 继承 BaseOnWidgetClickCallback
     */
    public static void initConfig(Context context, WidgetApiConfig apiConfig, Class<? extends BaseOnWidgetClickCallback> callbackCls){
        // apiConfig and callbackCls are both dereferenced, so neither may be null. The API fields
        // are stored before the callback class.
        setApiConfig(context,
                apiConfig.getApiDomain(),
                apiConfig.getGameId(),
                apiConfig.getToken(),
                apiConfig.getOrderId());
        setOnWidgetClickCallback(context,callbackCls);
    }

    /**
     * 配置基本信息
     * @param apiDomain api地址
     * @param gameId    游戏分配的ID
     * @param token     游戏分配的加密的token
     * @param orderId   上报日志需要 广告商的支付系统的订单ID
     */
    public static void setApiConfig(Context context, String apiDomain,String gameId,String token,String orderId){
        WidgetUtil.setApiInfo(context,apiDomain,gameId,token,orderId);
    }

    /**
     * 配置回调函数
     * @param callbackCls 继承 BaseOnWidgetClickCallback
     */
    public static void setOnWidgetClickCallback(Context context, Class<? extends BaseOnWidgetClickCallback> callbackCls){
        // Only the class name is stored, and UXWidgetReceiveActivity re-creates the callback with
        // Class.forName and newInstance. The class therefore needs a public no-argument
        // constructor. The binary name (Outer$Inner for a nested class) is what Class.forName
        // reads; anonymous and local classes have no public constructor, so they cannot be
        // restored this way.
        WidgetUtil.setOnWidgetClickCallback(context,callbackCls.getName());
    }

    /**
     * 更新token
     * @param token 游戏分配的加密的token
     */
    public static void refreshToken(Context context, String token){
        WidgetUtil.setToken(context,token);
    }
    /**
     * 设置assets文件下的翻译进json文件名，必须在调用 setRoleInfo 前设置,否则不生效
     */
    public static void setTranslationReferenceAssetsFile(Context context, String fileName){
        WidgetUtil.setTranslationReferenceAssetsFile(context, fileName);
    }

    /**
     * 获取上报过的日志
     */
    public static List<WidgetLog> getWidgetLog(Context context){
        return WidgetUtil.getWidgetLog(context);
    }

    /**
     * 角色信息，在游戏调用登录以及需要更新角色信息时调用此方法
     * @param roleInfo 角色信息对象
     */
    public static void login(Context context, WidgetRoleInfo roleInfo){
        WidgetUtil.setRoleInfo(context,roleInfo);
    }

    /**
     * 当用户退出游戏时可以选择调用以下方法来清除动态组件内的角色信息
     */
    public static void logout(Context context){
        WidgetUtil.exit(context);
    }

    /**
     * 获取角色信息
     */
    public static WidgetRoleInfo getRoleInfo(Context context){
        return WidgetUtil.getRoleInfo(context);
    }

    /**
     * 获取已经生成动态组件的widget的信息
     */
    public static Map<String, String> getWidgetInfo(Context context){
        // Every stored value must be a JSON object. The returned map holds serialized copies, so
        // editing it does not change the stored widget info.
        JSONObject info = WidgetUtil.getWidgetInfo(context);
        Map<String, String> result = new HashMap<>();
        for (String key: info.keySet()) {
            result.put(key,info.getJSONObject(key).toJSONString());
        }
        return result;
    }

    /**
     * 在配置需要更新的widget后（例如通过调用角色信息，登录角色调用）
     * 需要调用该方法，强制刷新对应widget的动态组件
     */
    public static void updateWidget(Context context, Class<? extends UXProvider> providerClass){
        WidgetUtil.update(context,providerClass);
    }

    /**
     * 刷新所有已生成的动态组件
     */
    public static void updateAllWidget(Context context){
        WidgetUtil.updateAll(context);
    }

    /**
     * 游戏开启时，调用该方法，系统检测 UXWidgetConfig.VERSION 变化时
     * 将默认widget添加到用户桌面上
     */
    public static void addWidget2Desktop(Context context, Class<? extends UXProvider> providerClass){
        WidgetUtil.addWidget2Desktop(context,providerClass);
    }

    /**
     * 从调用该方法开始，该组件永久不再生成，永久不再刷新
     * 但已经生成的组件将会正常运行
     */
    public static void banWidget(Context context, Class<? extends UXProvider> providerClass){
        WidgetUtil.banWidget(context,providerClass);
    }

    /**
     * 取消 banWidget 推送的widget 永久不生成的效果
     */
    public static void allowWidget(Context context, Class<? extends UXProvider> providerClass){
        WidgetUtil.allowWidget(context,providerClass);
    }


}
