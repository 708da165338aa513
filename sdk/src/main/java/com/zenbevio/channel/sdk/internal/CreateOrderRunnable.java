/*
 * Posts an order record as JSON to /order when run, with PostRunnable's retries.
 */
package com.zenbevio.channel.sdk.internal;

import com.zenbevio.channel.sdk.rest.OrderAttempt;

class CreateOrderRunnable extends PostRunnable {
    CreateOrderRunnable(OrderAttempt orderAttempt) {
        super("/order", orderAttempt);
    }
}
