package com.jalnoren.plugin.uninstallfeedback.activity;

/**
 * 平板上的卸载问卷（横屏，见 manifest）
 */
public class UninstallFeedbackLandscapeActivity extends UninstallFeedbackActivity {
}
