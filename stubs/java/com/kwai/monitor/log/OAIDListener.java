/*
 * Stand-in for the attribution SDK TurboAgent (no registry serves it): told the device's OAID.
 */
package com.kwai.monitor.log;

public interface OAIDListener {
    void OnOAIDValid(String oaid);
}
