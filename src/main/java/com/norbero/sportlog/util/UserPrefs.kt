/*
 * Keeps the nickname and phone number in MMKVStore. Login state is derived from the phone alone,
 * and clear() removes both keys.
 */
package com.norbero.sportlog.util

/** 本机登录信息（MMKV）：保存了手机号即为已登录。 */
object UserPrefs {
    private const val KEY_NICKNAME = "user_nickname"
    private const val KEY_PHONE = "user_phone"

    var nickname: String
        get() = MMKVStore.getString(KEY_NICKNAME)
        set(value) = MMKVStore.putString(KEY_NICKNAME, value)

    var userPhone: String
        get() = MMKVStore.getString(KEY_PHONE)
        set(value) = MMKVStore.putString(KEY_PHONE, value)

    /**
     * An unset key reads as an empty string, so a phone that was never saved, or is blank, means
     * logged out.
     */
    fun isLoggedIn(): Boolean = userPhone.isNotBlank()

    /** 13812341234 → 138****1234. */
    fun maskPhone(phone: String): String = phone.take(3) + "****" + phone.takeLast(4)

    fun clear() {
        MMKVStore.remove(KEY_NICKNAME)
        MMKVStore.remove(KEY_PHONE)
    }
}
