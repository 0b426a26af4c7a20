/*
 * Sets up host and network handling. It stores the app context, reads the TLD and SLD from the SDK
 * bundle (empty by default) and initializes HostDRManager with them. It then starts network
 * monitoring and DNS, and subscribes DNS to host changes. It extends Task2 directly, so it needs
 * no GM99SDKApi.
 */
package com.lanrato.riversdk.init

import android.content.Context
import com.lanrato.riversdk.config.HostDRManager
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.net.NetworkStateManager
import com.lanrato.riversdk.dns.DnsManager
import com.lanrato.riversdk.dns.DnsManager.DnsHostChangeListener
import com.lanrato.riversdk.host2.HostConfig
import com.lanrato.riversdk.state.Task2

class HostInitTask(private val context: Context) : Task2("HostInitTask") {
    override fun execute() {
        // The context is stored before the sdkBundle reads that follow.
        SDKInformation.getInstance().setAppContext(context)
        val tld: String = SDKInformation.getInstance().sdkBundle.getStringData("RiverSDK.TLD", "")
        val sld: String = SDKInformation.getInstance().sdkBundle.getStringData("RiverSDK.SLD", "")
        HostDRManager.getInstance().init(HostConfig(), sld, tld)
        NetworkStateManager.getInstance().startMonitoring(context)
        DnsManager.getInstance().init(context)
        // Registered after both managers are initialized, so changes raised during
        // HostDRManager.init do not reach this listener.
        HostDRManager.getInstance().addListener(DnsHostChangeListener())
    }
}
