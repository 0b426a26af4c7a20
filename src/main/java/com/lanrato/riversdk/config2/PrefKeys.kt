/*
 * Holds the preference key strings as constants on a named companion object of an interface
 * extending PreferenceKeys, so callers can read them without an instance.
 */
package com.lanrato.riversdk.config2

import com.lanrato.riversdk.core.model.PreferenceKeys

/**
 * 项目中的配置key统一管理
 */
interface PrefKeys : PreferenceKeys {

  companion object Keys {
    /** 记录用户信息的key */
    const val recordUserInfoKey = "RECORD_RECORD_USER_INFO"

    /** 用户隐私条款状态的 key */
    const val agreePrivacyKey = "PREF_IS_AGREE_PRIVACY"

    /**是否显示隐私的key */
    const val showPrivacyKey = "PREF_IS_SHOW_PRIVACY"

    /** 悬浮地址的key */
    const val floatViewUrlKey = "PREF_FLOAT_VIEW_URL"

    /** 悬浮的功能的key */
    const val floatViewFunInfoKey = "PREF_FLOAT_VIEW_FUN_INFO"

    /** 首次开屏的key */
    const val firstPlayKey = "PREF_FIRST_PLAY"
  }
}
