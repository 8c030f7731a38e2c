package com.gensee.heartbeat;

/**
 * 引擎工作类的公共基类（如 PlayerWork）
 */
public class GSWork {
}
