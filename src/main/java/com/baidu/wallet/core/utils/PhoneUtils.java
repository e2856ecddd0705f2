package com.baidu.wallet.core.utils;

import android.os.Build;

/**
 * 设备信息。
 */
public final class PhoneUtils {

    /** CPU 信息 */
    public static class CPUInfo {
        private final String cpuPath;

        CPUInfo(String cpuPath) {
            this.cpuPath = cpuPath;
        }

        /** apk 中 lib/ 下的 ABI 目录名，例如 arm64-v8a */
        public String getCpuPath() {
            return cpuPath;
        }
    }

    public static CPUInfo getSystemCPUInfo() {
        return new CPUInfo(Build.SUPPORTED_ABIS[0]);
    }
}
