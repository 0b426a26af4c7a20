/*
 * Singleton of fixed SDK settings on top of SdkConstants: storage paths, name, port, storage keys
 * and view class names.
 */
package com.lanrato.riversdk.config2

import android.os.Environment
import com.lanrato.riversdk.core.constant.SdkConstants

object SdkConfig : SdkConstants() {
  var externalDir: String? = Environment.getExternalStorageDirectory().absolutePath
  /**
   * Built once at initialization from externalDir; reassigning externalDir later leaves it
   * unchanged, and a null externalDir yields the text null.
   */
  var dataDir: String = externalDir + "/Android/data/gm99"
  const val sdkName = "RiverSDK_GM99"
  const val serverPort = 9901
  const val secretKey: String = "YOUR_SECRET_KEY"
  /**
   * Plain strings, so a moved or renamed class goes unnoticed by the compiler.
   */
  const val purchaseViewClass = "com.lanrato.riversdk.gm99.purchase.view.GM99PurchaseView"
  const val loginViewClass = "com.lanrato.riversdk.gm99.login.view.GM99LoginView"
  const val webviewClass = "com.lanrato.riversdk.gm99.webview.GM99SDKWebview"
  const val toolBarClass = "com.lanrato.riversdk.gm99.webview.view.GM99WebviewToolBar"
  const val jsMethodClass = "com.lanrato.riversdk.gm99.webview.js.GM99JSMethod"
  const val presenterClass = "com.lanrato.riversdk.gm99.webview.GM99WebviewActivityPresenter"
  const val loginStorageKey = "RIVERSDK_GM99_LOGIN_SP_STORAGE"
  const val purchaseStorageKey = "RIVERSDK_GM99_PURCHASE_SP_STORAGE"
}
