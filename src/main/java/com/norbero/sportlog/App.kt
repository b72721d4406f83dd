/*
 * Runs one-time process setup before any screen opens; the order matters because the later steps
 * read settings stored in MMKV.
 */
package com.norbero.sportlog

import android.app.Application
import com.norbero.sportlog.net.http.NetworkManager
import com.norbero.sportlog.util.AppPrefs
import com.tencent.mmkv.MMKV

/**
 * 应用入口
 *
 * 依次初始化 MMKV、明暗模式与网络层。
 */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        MMKV.initialize(this)
        // 恢复上次明暗模式选择（依赖 MMKV 已就绪）
        AppPrefs.applyNightMode()
        // 初始化网络层，第二个参数取默认值
        NetworkManager.init(this, debug = true)
    }
}
