/*
 * Reports whether Build.MODEL is exactly "SO-01B".
 */
package jp.co.ixrivan.util;

import android.os.Build;

/**
 * 端末情報などを取得するためのユーティリティークラス。
 */
public final class Device {
    public static final boolean isXperia() {
        return Build.MODEL.equals("SO-01B");
    }
}
