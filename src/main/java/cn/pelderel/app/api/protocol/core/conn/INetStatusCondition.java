/*
 * Reports four network situations: wifi with a reachable gateway, wifi without one, a non-wifi
 * network, or no network.
 */
package cn.pelderel.app.api.protocol.core.conn;

public interface INetStatusCondition {

    /**
     * wifi连接并且网关存在
     */
    boolean isWifiHasBox();

    /**
     * wifi连接并且网关不存在
     */
    boolean isWifiNoBox();

    /**
     * 有网络连接但不是wifi
     */
    boolean isNotWifi();

    /**
     * 无网络连接
     */
    boolean notNet();

}
