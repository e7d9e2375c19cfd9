package app.request;

/**
 * 调试或开发相关的配置开关。
 *
 */
public interface FeatureFlags {
    // 调试开关
    boolean DEBUG = false;
}
