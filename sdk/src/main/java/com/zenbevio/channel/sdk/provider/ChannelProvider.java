/*
 * Maps each supported channel to one provider service, created once together with its enum
 * constant. XIAOMI is the only entry.
 */
package com.zenbevio.channel.sdk.provider;

public enum ChannelProvider {
    XIAOMI(new XiaomiProviderService());

    private final ChannelProviderService channelProviderService;

    ChannelProvider(ChannelProviderService channelProviderService) {
        this.channelProviderService = channelProviderService;
    }

    public ChannelProviderService getChannelProviderService() {
        return channelProviderService;
    }
}
