package cn.zendarel.shanpao.pedometerlib.core;

/**
 * 宿主服务：插件加载完成后由ServiceProxyImpl交给宿主
 */
public interface ServiceAttachable {

    /**
     * Receives the plugin only after the plugin's onCreate has run with this host.
     */
    void attach(ServicePlugin service);
}
