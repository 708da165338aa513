/*
 * Posts the login record as JSON to /login with PostRunnable's retries, and the answer is dropped.
 */
package com.zenbevio.channel.sdk.internal;

import com.zenbevio.channel.sdk.rest.LoginAttemptRequest;

class PostLoginRunnable extends PostRunnable {
    PostLoginRunnable(LoginAttemptRequest request) {
        super("/login", request);
    }
}
