package com.baidu.wallet.core;

/**
 * 标记接口：实现它的类在混淆时保留名字（反射和 JSON 解析要用）。
 */
public interface NoProguard {
}
