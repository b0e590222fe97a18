/*
 * Subclasses MAPInformationProvider without adding or overriding any members.
 */
package com.amazon.sync.provider.ipc;

import com.amazon.identity.auth.device.api.MAPInformationProvider;

public class CsfProviderMAPInfoProvider extends MAPInformationProvider {
}
