package org.cocos2dx.lib;

/**
 * Stand-in for Cocos2d-x's GL renderer; nothing is rendered here.
 */
public class Cocos2dxRenderer {
}
