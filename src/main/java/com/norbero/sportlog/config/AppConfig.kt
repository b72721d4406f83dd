package com.norbero.sportlog.config

/**
 * App 配置中心
 *
 * 所有 App 级别的常量统一维护于此，其他类请只引用此处，不要重复定义。
 */
object AppConfig {
    /** App 名称 */
    const val APP_NAME = "燃动健身里程志"

    /** 包名 */
    const val PACKAGE_NAME = "com.randong.chengzhisporthub"

    /** 启动页倒计时（秒）*/
    const val SPLASH_COUNTDOWN_SECONDS = 3

    /** 隐私协议 URL */
    const val PRIVACY_POLICY_URL = "https://api.sportlog.example/agreement/YOUR_APP_ID/privacy"

    /** 用户协议 URL */
    const val USER_AGREEMENT_URL = "https://api.sportlog.example/agreement/YOUR_APP_ID/user"

    /** 关于我们 URL */
    const val ABOUT_US_URL = "https://api.sportlog.example/about"

    /** 商务合作 URL */
    const val BUSINESS_COOPERATION_URL = "https://api.sportlog.example/business"

    /** 健身动作库接口地址 */
    const val FITNESS_API_BASE_URL = "https://api.sportlog.example/"

    /** 替换接口地址的系统属性（本机运行与测试指向本机的替身服务） */
    const val FITNESS_API_BASE_URL_PROPERTY = "sportlog.api.baseUrl"

    /** 联系邮箱 */
    const val CONTACT_EMAIL = "contact@sportlog.example"
}
