/*
 * Posts the device record built at init as JSON to /device, with PostRunnable's retries.
 */
package com.zenbevio.channel.sdk.internal;

import com.zenbevio.channel.sdk.rest.PostInitRequest;

class PostInitRunnable extends PostRunnable {
    PostInitRunnable(PostInitRequest request) {
        super("/device", request);
    }
}
