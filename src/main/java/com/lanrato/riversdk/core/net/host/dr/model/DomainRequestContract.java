package com.lanrato.riversdk.core.net.host.dr.model;

import com.lanrato.riversdk.config.HostManager;
import com.lanrato.riversdk.listener.HostChangeListener;

import java.util.List;

/**
 * What the host selection offers: the domains in use, starting it with its host table, taking
 * hosts that the server sends, and telling listeners when the API host changes.
 */
public interface DomainRequestContract {

    List<String> getDomainPrefixes();

    <T> void upgradeHosts(T object);

    void init(HostManager hostManager, String brandSLD, String brandTLD);

    void addListener(HostChangeListener listener);

    void removeListener(HostChangeListener listener);
}
