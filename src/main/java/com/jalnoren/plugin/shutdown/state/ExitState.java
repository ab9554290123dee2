/*
 * Process-wide flag, held in a holder-class singleton, saying whether exiting is allowed. It
 * starts true, and exit dialogs set it back to true when dismissed.
 */
package com.jalnoren.plugin.shutdown.state;

/**
 * 描述:退出游戏状态管理
 */
public class ExitState {
    private boolean exitEnabled = true ;

    public static synchronized ExitState getInstance(){
        return ExitState.InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private final static ExitState instance = new ExitState();
    }

    public void setExitEnabled(boolean exitEnabled) {
        this.exitEnabled = exitEnabled;
    }

    public boolean isExitEnabled() {
        return exitEnabled;
    }
}
