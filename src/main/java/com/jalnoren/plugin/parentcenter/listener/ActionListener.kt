/*
 * Callback with a single argument-free action for callers to trigger.
 */
package com.jalnoren.plugin.parentcenter.listener

interface ActionListener {
    /**
     * action
     */
    fun onAction()
}
