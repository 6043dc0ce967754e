/*
 * Holds one static, writable game identifier shared process-wide.
 */
package com.bz.updatedomestic.pluginloader;

/**
 * 额外参数类
 * gameId:游戏对应的gameId（数字字符串）
 *
 * */
public class ExtraParams {
    /**
     * Starts as "00000" until some code reassigns it.
     */
    public static String gameId = "00000";
}
