/*
 * Callback given to Aiolos.onExit; it takes no arguments and returns nothing.
 */
package com.jalnoren.aiolos;

/**
 * 退出回调：数据上报完成（或超时）后调用
 */
public interface IOnExitListener {
    void onExit();
}
