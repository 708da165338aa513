package com.zenbevio.channel.sdk;

/**
 * Implemented by the game: init and login results, with a code from ResultCode.
 */
public interface LoginCallback {
    void onInitFinished(Integer resultCode);

    void onLoginFinished(Integer resultCode, UserInfo userInfo);
}
